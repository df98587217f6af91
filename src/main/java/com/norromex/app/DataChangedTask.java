package com.norromex.app;

/**
 * Runs the fragment transactions still pending, so their views exist, then tells the activity.
 */
class DataChangedTask implements Runnable {
	final AdableFragmentActivity activity;

	DataChangedTask(AdableFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		activity.getFragmentManager().executePendingTransactions();
		activity.onDataChanged();
	}
}
