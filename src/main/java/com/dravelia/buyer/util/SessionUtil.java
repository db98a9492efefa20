/*
 * Singleton bound to the application context. getString reads each key straight from
 * DPSharedPreferences, so there is no cache here and the latest stored value is always seen.
 */
package com.dravelia.buyer.util;

import android.content.Context;

/**
 * 当前登录会话的数据(token、owner、icon等)，供H5页面写入cookie。
 * 数据就是登录时存入DPSharedPreferences的那些值。
 */
public class SessionUtil {

	private static SessionUtil mInstance;

	private final Context mContext;

	private SessionUtil(Context context) {
		mContext = context;
	}

	public static synchronized SessionUtil getInstance(Context context) {
		// A null context is not accepted here, unlike DPSharedPreferences, because
		// getApplicationContext is called on it directly.
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new SessionUtil(appContext);
		}
		return mInstance;
	}

	/**
	 * 取会话中的值，没有时为""(不会是null，调用方直接拼进cookie或URLEncoder.encode)
	 */
	public String getString(String key) {
		return DPSharedPreferences.getInstance(mContext).getStringDefaultValue(key);
	}
}
