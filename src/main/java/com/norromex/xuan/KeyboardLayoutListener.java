package com.norromex.xuan;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final HomeView homeView;

	KeyboardLayoutListener(HomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public void onGlobalLayout() {
		// A height gap over 150 dp is taken as the soft keyboard showing. An open panel is then
		// marked closed and togglePanel(true) is called.
		if ((int)((homeView.rootLayout.getRootView().getHeight()
				- homeView.rootLayout.getHeight()) / AppDelegate.getInstance().density) > 150) {
			if (homeView.panelOpen) {
				homeView.panelOpen = false;
				homeView.togglePanel(true);
			}
		}
	}
}
