/*
 * Automatic update check: doInBackground runs checkVersion, and back on the main thread only
 * result 1 (newer version) shows the update dialog, with any error swallowed. Results 0 and 2 do
 * nothing.
 */
package com.norromex.utility.update;

import android.os.AsyncTask;

class WifiCheckTask extends AsyncTask<Void, Void, Integer> {

	final UpdateChecker updateChecker;

	WifiCheckTask(UpdateChecker updateChecker) {
		this.updateChecker = updateChecker;
	}

	protected Integer check(Void... params) {
		return updateChecker.checkVersion();
	}

	protected void handleResult(Integer flag) {
		if (flag == 1) {
			try {
				updateChecker.showUpdateDialog();
			} catch (Throwable t) {
				// Ignore
			}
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
