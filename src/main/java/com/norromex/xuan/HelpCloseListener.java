/*
 * Holds the activity given at construction and calls its finish() whenever the view it is set on
 * is clicked.
 */
package com.norromex.xuan;

import android.app.Activity;
import android.view.View;

/**
 * Closes the activity on any click.
 */
class HelpCloseListener implements View.OnClickListener {
	final Activity activity;

	HelpCloseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
