/*
 * Reuses QQShareTask's result toasts but sends the params to QQ Zone through the activity's
 * tencentApi.
 */
package com.dravelia.buyer.activity.homepage;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;

/**
 * 把H5页面分享到QQ空间(在子线程中执行)，分享结果以Toast提示
 */
public class QZoneShareTask extends QQShareTask {

	public QZoneShareTask(Context context, DPWebViewActivityForActivity activity, Bundle params) {
		super(context, activity, params);
	}

	@Override
	protected void share(IUiListener listener) {
		activity.tencentApi.shareToQzone(activity, params, listener);
	}
}
