package com.norromex.xuan;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final HomeViewBase homeView;

	KeyboardLayoutListener(HomeViewBase homeView) {
		this.homeView = homeView;
	}

	// A height gap over 150 dp is taken as the soft keyboard showing.
	boolean keyboardShown() {
		return (int)((homeView.rootLayout.getRootView().getHeight()
				- homeView.rootLayout.getHeight()) / AppDelegate.getInstance().density) > 150;
	}

	@Override
	public void onGlobalLayout() {
		// With the keyboard showing, an open panel is marked closed and togglePanel(true) is called.
		if (keyboardShown()) {
			if (homeView.panelOpen) {
				homeView.panelOpen = false;
				homeView.togglePanel(true);
			}
		}
	}
}
