/*
 * Wraps one private SharedPreferences file as an application-wide singleton tied to the
 * application context. Callers fetch it through getInstance, then read or write strings and longs;
 * each write is applied asynchronously with apply().
 */
package com.dravelia.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储(token、用户信息、缓存时间等)，基于SharedPreferences
 */
public class DPSharedPreferences {

	private static final String PREFERENCES_NAME = "dravelia_buyer";

	private static DPSharedPreferences mInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	private DPSharedPreferences(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null context returns whatever instance exists, which is null if no caller has yet passed a
	 * real context.
	 */
	public static synchronized DPSharedPreferences getInstance(Context context) {
		// 整个应用一份：已离开界面的回调(context为null)仍取到同一份存储
		if (context == null) {
			return mInstance;
		}
		// The application context is stored instead of the caller's, so the singleton never holds
		// an Activity.
		Context appContext = context.getApplicationContext();
		// A new application (for example after a restart) gets a fresh instance.
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new DPSharedPreferences(appContext);
		}
		return mInstance;
	}

	/**
	 * 取字符串，没有时为""
	 */
	public String getStringDefaultValue(String key) {
		return mPreferences.getString(key, "");
	}

	/**
	 * 保存字符串，value为null时删除该项
	 */
	public void putStringValue(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	/**
	 * 取长整数，没有时为0
	 */
	public long getLongValue(String key) {
		return mPreferences.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}
}
