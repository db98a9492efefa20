/*
 * Runs one QQ share with the bundled params and shows a toast for success, failure or cancel.
 * share is the hook that subclasses override to target another destination, while the result
 * handling stays the same.
 */
package com.dravelia.buyer.activity.homepage;

import android.content.Context;
import android.os.Bundle;

import com.dravelia.buyer.R;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 把H5页面分享给QQ好友(在子线程中执行)，分享结果以Toast提示；QZoneShareTask只换掉分享的调用
 */
public class QQShareTask implements Runnable {

	private final Context context;
	/**
	 * Protected so that a subclass's share override can reach the activity's SDK objects and the
	 * params.
	 */
	protected final DPWebViewActivityForActivity activity;
	protected final Bundle params;

	public QQShareTask(Context context, DPWebViewActivityForActivity activity, Bundle params) {
		this.context = context;
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		// The same listener serves every subclass; only the call made by share changes.
		share(new IUiListener() {

			@Override
			public void onComplete(Object response) {
				ToastUtil.getInstance().show(context, R.string.weibosdk_demo_toast_share_success);
			}

			@Override
			public void onError(UiError error) {
				// getClass logs the runtime class, so a QZoneShareTask failure is logged under
				// that name.
				LogUtil.error(QQShareTask.this.getClass().getSimpleName(), error.errorCode + " " + error.errorMessage);
				ToastUtil.getInstance().show(context, R.string.weibosdk_demo_toast_share_failed);
			}

			@Override
			public void onCancel() {
				ToastUtil.getInstance().show(context, R.string.weibosdk_demo_toast_share_canceled);
			}
		});
	}

	/**
	 * Sends the page through the activity's qqShare object.
	 */
	protected void share(IUiListener listener) {
		activity.qqShare.shareToQQ(activity, params, listener);
	}
}
