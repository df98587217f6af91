/*
 * Typed accessors for untyped maps parsed from JSON. getValue returns null when the stored value
 * is not of the requested class, and getInt, getString and getList cast that result, so a value of
 * the wrong type reads as absent.
 */
package com.norromex.xuan.font;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MapHelper {

	public static int getInt(Map map, String key, int defaultValue) {
		Integer out = (Integer)MapHelper.getValue(map, key, Integer.class);
		return out != null ? out :defaultValue;
	}

	public static Object getValue(Map map, String key, Class clazz) {
		Object out = map.get(key);
		// Dates are read as seconds and turned into milliseconds; for example, "1.5" becomes 1500
		// ms.
		if (clazz == Date.class) {
			String str_val = out.toString();
			Date date = new Date();
			date.setTime((long)(1000 * Double.parseDouble(str_val)));
			out = date;
		}
		else if (out != null && !clazz.isInstance(out)) out = null;
		return out;
	}

	public static String getString(Map map, String key) {
		return (String)MapHelper.getValue(map, key, String.class);
	}

	/**
	 * A null value stores nothing; a Date is stored as seconds, so 1500 ms becomes 1.5; any
	 * unlisted type is logged and dropped.
	 */
	public static void putValue(Map map, String key, Object value) {
        if (value != null) {
        	if (value instanceof java.util.Date) {
                Date aDate=(Date) value;
                map.put(key, (double)aDate.getTime() / 1000.0);
        	}
        	else if ((value instanceof Integer) || (value instanceof Double) || (value instanceof Float) || 
        		(value instanceof String) || (value instanceof Map) || (value instanceof List)) {
        		map.put(key, value);
        	}
        	else {
        		Log.i("ERROR!!!", "MapHelper.putValue(): invalid type");
        	}
        }
	}

    public static List getList(Map map, String key) {
        return (List)MapHelper.getValue(map, key, List.class);
    }

}
