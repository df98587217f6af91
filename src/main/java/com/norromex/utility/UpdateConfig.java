package com.norromex.utility;

/**
 * Where the app's server is and where downloads go. The server's base address is the one setting:
 * the system property xuan.server (this machine's port 8080 when unset).
 */
public class UpdateConfig {
	public static String updateUrl;
	protected static String downloadDir;

	/** The server's base address, ending in '/'. */
	public static String getServerUrl() {
		return System.getProperty("xuan.server", "http://127.0.0.1:8080/");
	}

	public static String getDownloadDir() {
		return downloadDir;
	}
}
