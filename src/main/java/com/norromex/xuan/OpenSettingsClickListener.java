/*
 * Starts SettingsActivity from whichever activity owns the tapped view; the activity is kept only
 * for that.
 */
package com.norromex.xuan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {
	final Activity activity;

	OpenSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}
}
