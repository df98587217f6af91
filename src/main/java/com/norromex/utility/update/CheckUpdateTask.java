/*
 * Runs the version check off the main thread and reports the result on the main thread:
 * doInBackground calls checkVersion, and onPostExecute maps the returned code to the callback.
 * Codes 0 (no newer version) and 1 (newer version) store the checker's currentDate under the
 * last-checked key and then report success. Code 2 (no usable reply) reports failure and stores
 * nothing.
 */
package com.norromex.utility.update;

import android.content.SharedPreferences;
import android.os.AsyncTask;

class CheckUpdateTask extends AsyncTask<Void, Void, Integer> {

	final UpdateChecker updateChecker;
	final SharedPreferences preferences;
	final UpdateCallback callback;

	CheckUpdateTask(UpdateChecker updateChecker,
			SharedPreferences preferences, UpdateCallback callback) {
		this.updateChecker = updateChecker;
		this.preferences = preferences;
		this.callback = callback;

	}

	protected Integer check(Void... params) {
		return updateChecker.checkVersion();
	}

	protected void handleResult(Integer flag) {
		// The callback is optional; each branch checks it for null before calling.
		if (flag == 0) {
			preferences.edit()
					.putString(UpdateChecker.lastCheckedDateKey,
							updateChecker.currentDate).commit();
			if (callback != null)
				callback.onCheckFinished(true, false);
		} else if (flag == 1) {
			preferences
					.edit()
					.putString(UpdateChecker.lastCheckedDateKey,
							updateChecker.currentDate).commit();
			if (callback != null)
				callback.onCheckFinished(true, true);
		} else if (flag == 2) {
			if (callback != null)
				callback.onCheckFinished(false, false);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return check(params);
	}

	@Override
	protected void onPostExecute(Integer flag) {
		handleResult(flag);
	}

}
