package com.sysabex.common.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reading and writing shared by the models; an absent or null value reads as null.
 */
public class JSONSerializeHelper {

	/**
	 * A null value is written as JSON null; a JSONObject value stays nested.
	 */
	public static JSONObject serialize(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			try {
				// JSONObject.NULL keeps the key present; putting null itself would drop it.
				json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
			} catch (JSONException e) {
				// A failing entry, such as a NaN double, is skipped and the rest are still
				// written.
				e.printStackTrace();
			}
		}
		return json;
	}

	public static String getString(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getString(key);
	}

	public static Long getLong(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getLong(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getJSONObject(key);
	}
}
