package com.norromex.xuan;

/**
 * HomeViewFloat's keyboard watch: while the soft keyboard is up the panel is expanded (and, as on
 * HomeView, an open pack panel closes); when it goes down the panel collapses again.
 */
class KeyboardVisibilityListener extends KeyboardLayoutListener {
	final HomeViewFloat activity;
	boolean keyboardUp = false;

	KeyboardVisibilityListener(HomeViewFloat activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		boolean up = keyboardShown();
		if (up != keyboardUp) {
			keyboardUp = up;
			if (up) {
				activity.expandPanel();
			} else {
				activity.collapsePanel();
			}
		}
		super.onGlobalLayout();
	}
}
