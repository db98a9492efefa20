/*
 * Lazily created, stateless singleton whose show method passes the context and string resource id
 * straight to DPUIUtils.showToast.
 */
package com.dravelia.buyer.util;

import android.content.Context;

/**
 * Toast提示，样式与DPUIUtils.showToast相同
 */
public class ToastUtil {

	private static ToastUtil mInstance;

	public static synchronized ToastUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ToastUtil();
		}
		return mInstance;
	}

	public void show(Context context, int stringId) {
		DPUIUtils.getInstance().showToast(context, stringId);
	}
}
