package com.norromex.xuan;

import android.os.Environment;

import com.norromex.utility.UpdateConfig;

/**
 * The app's folders, all under xuan/ on external storage, and the server's update address.
 */
public class AppConfig extends UpdateConfig {

	public static void initConfig() {
		updateUrl = getServerUrl() + "update.json";
		downloadDir = getBasePath() + "download";
	}

	/** Ends in '/'. */
	public static String getBasePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xuan/";
	}

	public static String getFilePath(String relative) {
		return getBasePath() + relative;
	}

	public static String resolvePath(String relative) {
		return getFilePath(relative);
	}

	/** The folder of the catalogue online.json; ends in '/'. */
	public static String getDataDir() {
		return getBasePath() + "data/";
	}
}
