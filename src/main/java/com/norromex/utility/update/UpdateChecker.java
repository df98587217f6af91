/*
 * Decides whether a newer build of the app exists and offers it to the user. checkOncePerDay
 * throttles automatic checks with a saved timestamp and, if Wi-Fi is enabled, runs WifiCheckTask,
 * which shows showUpdateDialog when an update exists. checkUpdate runs CheckUpdateTask and reports
 * to a callback instead. Both tasks call checkVersion on a background thread; it fills the shared
 * updateInfo map that the dialog and UpdateConfirmListener read later.
 */
package com.norromex.utility.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norromex.utility.R;
import com.norromex.utility.UpdateConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UpdateChecker {
	/**
	 * Today as yyyyMMdd, set by checkUpdate; CheckUpdateTask saves it as the last-checked date
	 * after a successful check.
	 */
	String currentDate;
	String lastCheckedDate;

	String message = "";
	/**
	 * Parsed server reply, written by checkVersion; the keys read from it are version, title,
	 * message, ok, cancel and url.
	 */
	HashMap updateInfo;
	String appName;
	Context context;
	String channel;
	String packageName;
	int versionCode;
	private boolean enabled = true;
	static UpdateChecker instance = null;
	/**
	 * Minimum number of whole days between automatic checks in checkOncePerDay.
	 */
	static int checkIntervalDays = 1;
	static String checkUpdateArrayKey = "kCheckUpdateArray";
	/**
	 * Key in the default preferences that holds the last successful check date.
	 */
	static String lastCheckedDateKey = "kLastCheckedDate";

	public UpdateChecker(Context context) {
		this.context = context;
	}

	private void checkOnWifi() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiCheckTask task = new WifiCheckTask(this);
			task.execute();
		}
	}

	/**
	 * Returns 1 when the server's version is greater than the installed versionCode, 0 when it is
	 * equal or lower, and 2 when there is no reply map or no version key. Example: installed 12
	 * with server "13" gives 1, and server "12" gives 0. Network and parse exceptions are caught
	 * and printed. A non-numeric version string throws from Integer.valueOf, which sits outside
	 * the try. This does network I/O, so it is called from the background tasks.
	 */
	final int checkVersion() {
		int ret = 0;
		int currentVersion = loadVersionCode();

		UpdateInfoParser parser = new UpdateInfoParser();
		HttpURLConnection conn = null;
		try {
			// packageName is filled in by loadVersionCode above, so that call has to come first.
			String url = UpdateConfig.updateUrl + "?p=" + packageName + "&pt=android&f="
					+ "upgrade";

			URL getUrl = new URL(url);
			conn = (HttpURLConnection) getUrl
					.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			updateInfo = parser.parse(is);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		if (updateInfo == null) {
			ret = 2;
		} else {

			String version = (String) updateInfo.get("version");
			if (version == null) {
				ret = 2;
			} else {
				int webVer = Integer.valueOf(version);
				if (webVer > currentVersion) {
					ret = 1;
				}
			}
		}
		return ret;
	}

	/**
	 * Resets versionCode to 0, then reads packageName, the UMENG_CHANNEL meta-data and versionCode
	 * from the package manager. If the lookup fails it returns 0, so any server version above 0
	 * counts as an update.
	 */
	private int loadVersionCode() {
		versionCode = 0;
		try {
			packageName = context.getPackageName();
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			channel = appinfo.metaData.getString("UMENG_CHANNEL");
			Log.w(channel, "UMENG_CHANNEL");

			PackageInfo packinfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packinfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	/**
	 * Starts an automatic check at most once per checkIntervalDays, using a yyyyMMddHHmmss
	 * timestamp stored under last_update_time. The age is cut to whole days: with interval 1, a
	 * timestamp 30 hours old gives 108000000 / 86400000 = 1 and a check runs, while 20 hours gives
	 * 0 and the check is skipped.
	 */
	public void checkOncePerDay() {

		appName = context.getString(R.string.app_name);
		Context c = context.getApplicationContext();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		boolean shouldCheck = true;
		// With no saved timestamp the check always runs.
		if (settings.contains("last_update_time")) {
			String date = settings.getString("last_update_time", "20120101");
			try {
				Date d = formatter.parse(date);
				if (d != null) {
					shouldCheck = (now.getTime() - d.getTime()) / 86400000 >= checkIntervalDays;
				} else {
					shouldCheck = false;
				}
			} catch (ParseException e) {
				// A timestamp that cannot be parsed skips the check.
				shouldCheck = false;
			}

		}
		if (shouldCheck) {
			checkOnWifi();
			// The timestamp is saved whenever a check is due, even if Wi-Fi is off and no task
			// ran, so the next attempt waits a full interval.
			settings.edit().putString("last_update_time", formatter.format(now))
					.commit();
		}
	}

	/**
	 * User-triggered check with no throttle; the callback may be null.
	 */
	public void checkUpdate(UpdateCallback callback) {
		appName = context.getString(R.string.app_name);
		Context c = context.getApplicationContext();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		// currentDate has to be set before the task runs, because CheckUpdateTask stores it after
		// a successful check.
		currentDate = formatter.format(now);
		lastCheckedDate = settings.getString(lastCheckedDateKey, null);

		CheckUpdateTask checkTask = new CheckUpdateTask(this, settings,
				callback);
		checkTask.execute();
	}

	/**
	 * Builds the dialog from updateInfo's title, message, ok and cancel strings. It needs a
	 * non-null updateInfo from an earlier checkVersion and a context that can host a dialog.
	 * WifiCheckTask swallows anything thrown here.
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle((CharSequence) updateInfo.get("title"));
		builder.setMessage((CharSequence) updateInfo.get("message"));
		builder.setPositiveButton((CharSequence) updateInfo.get("ok"),
				new UpdateConfirmListener(this));
		builder.setNegativeButton((CharSequence) updateInfo.get("cancel"),
				new CancelClickListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
