/*
 * Reads one value from an org.json JSONObject without ever throwing. A null object, a null key, a
 * missing key or a value of the wrong type all end in a fixed fallback, null for text and -1 for
 * numbers.
 */
package cn.obtezo.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * The value of key as text, or null when the key is missing or null.
	 */
	public static String getJsonString(JSONObject obj, String key) {
		// A JSON null is turned away here, before getString is reached.
		if (obj == null || key == null || !obj.has(key) || obj.isNull(key))
			return null;
		try {
			return obj.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The value of key as an int (a numeric string is read as its number), or -1 when the key is
	 * missing or not a number.
	 */
	public static int getJsonInt(JSONObject obj, String key) {
		// A JSON null is not checked here: getInt throws on it and the catch returns -1. A stored
		// -1 also comes back as -1, so callers can't tell it apart from a missing key.
		if (obj == null || key == null || !obj.has(key))
			return -1;
		try {
			return obj.getInt(key);
		} catch (JSONException e) {
			return -1;
		}
	}
}
