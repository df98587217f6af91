package com.norromex.utility.update;

import com.norromex.utility.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the server's update info, a JSON object (version, title, message, ok, cancel, url), into
 * a map of strings.
 */
class UpdateInfoParser {

	HashMap parse(InputStream in) throws IOException, JSONException {
		JSONObject json = new JSONObject(new String(FileUtil.readStream(in), "UTF-8"));
		HashMap info = new HashMap();
		for (Iterator keys = json.keys(); keys.hasNext(); ) {
			String key = (String) keys.next();
			info.put(key, json.getString(key));
		}
		return info;
	}
}
