/*
 * Static getters that read typed values from a JSONObject and return defaults instead of throwing;
 * jsonToDate builds on jsonToString.
 */
package com.dravelia.buyer.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Json取值工具：json为null、字段不存在或为null时返回默认值，不抛异常
 */
public class DPJsonHelper {

	private static final String TAG = DPJsonHelper.class.getSimpleName();

	/**
	 * 取字符串，缺省为""
	 */
	public static String jsonToString(JSONObject json, String key) {
		// Checking isNull first makes a JSON null come back as "" rather than the text "null" that
		// optString gives.
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 取整数(也接受数字字符串)，缺省为0
	 */
	public static int jsonToInt(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}
		// optInt also converts numeric strings and truncates doubles; any other value gives 0.
		return json.optInt(key, 0);
	}

	/**
	 * 取小数(也接受数字字符串)，缺省为0
	 */
	public static double jsonToDouble(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}
		return json.optDouble(key, 0);
	}

	/**
	 * 取布尔值(也接受"true"/"false")，缺省为false
	 */
	public static boolean jsonToBoolean(JSONObject json, String key) {
		if (json == null) {
			return false;
		}
		return json.optBoolean(key, false);
	}

	/**
	 * 取时间：毫秒数，或"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd"格式的字符串；缺省或无法解析时为null
	 */
	public static Date jsonToDate(JSONObject json, String key) {
		// trim lets surrounding spaces through; an absent, null or blank value gives null.
		String value = jsonToString(json, key).trim();
		if (value.length() == 0) {
			return null;
		}
		// An all-digit value is read as milliseconds since the epoch.
		if (value.matches("\\d+")) {
			return new Date(Long.parseLong(value));
		}
		// Length picks the pattern: a value longer than 10 chars uses the date-time pattern, 10 or
		// fewer the date-only one. Parsing uses the default locale and time zone.
		String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			DPLog.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * 取子对象，不存在或不是对象时为null
	 */
	public static JSONObject getSubObject(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		return json.optJSONObject(key);
	}

	/**
	 * 取子数组，不存在或不是数组时为null
	 */
	public static JSONArray getSubArrayObject(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		return json.optJSONArray(key);
	}
}
