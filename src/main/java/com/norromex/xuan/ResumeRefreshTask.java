package com.norromex.xuan;

/**
 * Runs once the soft keyboard has gone: the panel opens in its place.
 */
class ResumeRefreshTask implements Runnable {
	final HomeViewBase base;

	ResumeRefreshTask(HomeViewBase base) {
		this.base = base;
	}

	@Override
	public void run() {
		base.animating = false;
		base.togglePanel(true);
	}
}
