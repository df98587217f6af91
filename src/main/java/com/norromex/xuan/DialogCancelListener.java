package com.norromex.xuan;

import android.content.DialogInterface;

/**
 * The offered-app dialog has gone, so another may show.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final HomeViewFloat activity;

	DialogCancelListener(HomeViewFloat activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialog = null;
	}
}
