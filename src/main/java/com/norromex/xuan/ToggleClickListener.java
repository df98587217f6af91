/*
 * Each click flips homeView.panelOpen, then calls togglePanel(false) to apply the new state.
 */
package com.norromex.xuan;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	final HomeViewBase homeView;

	ToggleClickListener(HomeViewBase homeView) {
		this.homeView = homeView;
	}

	@Override
	public void onClick(View v) {
		homeView.panelOpen = !homeView.panelOpen;
		homeView.togglePanel(false);
	}
}
