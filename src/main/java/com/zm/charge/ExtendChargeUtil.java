package com.zm.charge;

import android.content.Context;

import org.json.JSONObject;

public class ExtendChargeUtil {
	public static String getAppName(Context ctx) {
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
	}

	/**
	 * key 的值；不是 JSON 或没有 key 时返回 null
	 */
	public static String getJsonValueString(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			return obj.has(key) ? obj.getString(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the object under key. Returns null when json is not JSON, lacks the key, or holds a
	 * non-object value there.
	 */
	public static JSONObject getJsonValueObject(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			return obj.has(key) ? obj.getJSONObject(key) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
