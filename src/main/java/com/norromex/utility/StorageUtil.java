package com.norromex.utility;

import com.norromex.xuan.AppConfig;

import java.io.File;

public class StorageUtil {

	/** The temp folder for exported GIFs, made when missing; no trailing '/'. */
	public static String getTempDir() {
		String dir = AppConfig.getBasePath() + "tmp";
		new File(dir).mkdirs();
		return dir;
	}
}
