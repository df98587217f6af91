package com.norromex.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norromex.utility.JsonUtil;
import com.norromex.xuan.font.MapHelper;

import java.util.Map;

/**
 * The float window's config from the server (float.json): the apps it may offer, by type, each
 * with a title and a download URL, and under "offer" the type to offer now. The last one fetched
 * is kept in SharedPreferences.
 */
public class FloatConfig {
	public static final String finishAction = "com.norromex.xuan.action.FLOAT_FINISH";
	public static final String notifyAction = "com.norromex.xuan.action.FLOAT_NOTIFY";
	static final String PREFS = "FLOAT_CONFIG";
	static Map config = null;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Loads the cached config. */
	public static void init(Context context) {
		if (config == null) {
			apply(prefs(context).getString("json", null));
		}
	}

	/** Fetches the config from the server, then offers its app, if it names one. */
	public static void refresh(Context context) {
		new FloatConfigTask(context.getApplicationContext()).execute();
	}

	/** Takes a fetched config; false when it cannot be read. */
	static boolean apply(String json) {
		if (json == null) {
			return false;
		}
		try {
			config = JsonUtil.parseMap(json);
			return true;
		} catch (Exception e) {
			Log.e("FloatConfig", "bad config", e);
			return false;
		}
	}

	static String getOffer() {
		return config == null ? null : MapHelper.getString(config, "offer");
	}

	private static String getAppValue(String type, String key) {
		if (config == null || type == null) {
			return null;
		}
		Object apps = config.get("apps");
		Object app = apps instanceof Map ? ((Map) apps).get(type) : null;
		return app instanceof Map ? MapHelper.getString((Map) app, key) : null;
	}

	public static String getTitle(String type) {
		return getAppValue(type, "title");
	}

	/** Null when the type is unknown. */
	public static String getDownloadUrl(String type) {
		return getAppValue(type, "url");
	}
}
