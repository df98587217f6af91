/*
 * One object is both the Runnable that decides whether to fetch and the AsyncTask that fetches.
 * run() calls execute(), so it has to be called on the main thread. The task's date is fixed when
 * the task is built.
 */
package com.norromex.xuan;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.norromex.utility.UpdateConfig;
import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

import java.util.Date;

/**
 * Once a day fetches the catalogue online.json into AppConfig.getDataDir(), then reloads the packs
 * and fonts and the list.
 */
class InitFontTask extends AsyncTask<Void, Void, Boolean> implements Runnable {
	final HomeViewBase base;
	final SharedPreferences prefs;
	/**
	 * Formatted once at construction, so a task built before midnight compares against, and
	 * stores, the earlier day.
	 */
	final String today = FontStorage.dateFormat.format(new Date());

	InitFontTask(HomeViewBase base) {
		this.base = base;
		prefs = PreferenceManager.getDefaultSharedPreferences(base.getApplicationContext());
	}

	@Override
	public void run() {
		// A missing key reads as null, so the first run always fetches.
		if (!base.isFinishing() && !today.equals(prefs.getString("lastCheckOnlineDate", null))) {
			// An AsyncTask executes only once, so a second pass that gets this far on the same
			// instance throws.
			execute();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return DownloadUtil.downloadFile(UpdateConfig.getServerUrl() + "online.json",
				AppConfig.getDataDir() + "online.json", null, "online.json");
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// On failure the date is not stored, so the next run() tries again.
		if (!ok) {
			return;
		}
		prefs.edit().putString("lastCheckOnlineDate", today).commit();
		// Both storages are freed before reloadFonts so the list picks up the catalogue that was
		// just written.
		XuanStorage.freeInstance();
		FontStorage.freeInstance();
		base.fontListFragment.reloadFonts();
	}
}
