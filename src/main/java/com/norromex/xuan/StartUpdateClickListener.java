/*
 * Passes the URL, the title FloatConfig gives for type and this app's package name to
 * UpdateService as intent extras. It then cancels the dialog if one is open.
 */
package com.norromex.xuan;

import android.content.Intent;
import android.view.View;

import com.norromex.floatwindow.FloatConfig;
import com.norromex.utility.update.UpdateService;

/**
 * Downloads the offered app with UpdateService, then closes the dialog.
 */
class StartUpdateClickListener implements View.OnClickListener {
	final HomeViewFloat activity;
	final String url;
	/**
	 * type only chooses the title through FloatConfig.getTitle; url is sent as given.
	 */
	final String type;

	StartUpdateClickListener(HomeViewFloat activity, String url, String type) {
		this.activity = activity;
		this.url = url;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UpdateService.class);
		intent.putExtra("appName", FloatConfig.getTitle(type));
		intent.putExtra("url", url);
		intent.putExtra("packageName", activity.getPackageName());
		activity.startService(intent);
		// The dialog field may already be null, so it is checked before cancelling.
		if (activity.dialog != null) {
			activity.dialog.cancel();
		}
	}
}
