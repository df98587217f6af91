/*
 * Cancels HomeViewFloat's open dialog when the attached view is tapped, and does nothing when no
 * dialog is open.
 */
package com.norromex.xuan;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
	final HomeViewFloat activity;

	CancelDialogClickListener(HomeViewFloat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.dialog != null) {
			activity.dialog.cancel();
		}
	}
}
