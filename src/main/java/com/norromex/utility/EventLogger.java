/*
 * Logs one analytics event through MobclickAgent, carrying a single key-value attribute in a fresh
 * map on each call.
 */
package com.norromex.utility;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventLogger {

	public static void log(Context context, String event, String key, String value) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		MobclickAgent.onEvent(context, event, values);
	}
}
