/*
 * Converts recursively in both directions. toJson and wrap turn Lists into JSONArrays and Maps
 * into JSONObjects and leave other values as they are. parseMap, parseList and unwrap go the other
 * way.
 */
package com.norromex.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Between JSON and plain collections: objects are Maps, arrays Lists, whole numbers Integer and
 * decimals Double.
 */
public class JsonUtil {

	public static JSONArray toJson(List list) throws JSONException {
		JSONArray out = new JSONArray();
		for (Object value : list) {
			out.put(wrap(value));
		}
		return out;
	}

	private static Object wrap(Object value) throws JSONException {
		if (value instanceof List) {
			return toJson((List) value);
		}
		if (value instanceof Map) {
			JSONObject out = new JSONObject();
			for (Object entry : ((Map) value).entrySet()) {
				// Map keys are cast to String, so a map with any other key type throws
				// ClassCastException.
				out.put((String) ((Map.Entry) entry).getKey(), wrap(((Map.Entry) entry).getValue()));
			}
			return out;
		}
		return value;
	}

	public static List parseList(JSONArray array) throws JSONException {
		List out = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			out.add(unwrap(array.get(i)));
		}
		return out;
	}

	public static Map parseMap(String text) throws JSONException {
		return (Map) unwrap(new JSONObject(text));
	}

	private static Object unwrap(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map out = new HashMap();
			for (Iterator keys = object.keys(); keys.hasNext(); ) {
				String key = (String) keys.next();
				out.put(key, unwrap(object.get(key)));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			return parseList((JSONArray) value);
		}
		// Any number that isn't a Double is narrowed by intValue. For example, a Long 5000000000
		// wraps to 705032704.
		if (value instanceof Number && !(value instanceof Double)) {
			return ((Number) value).intValue();
		}
		// JSONObject.NULL becomes a Java null, so a null-valued key is still present in the map.
		return value == JSONObject.NULL ? null : value;
	}
}
