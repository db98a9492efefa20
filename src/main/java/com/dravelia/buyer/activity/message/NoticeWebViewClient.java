/*
 * Keeps notice links inside the WebView and, on a load error, logs it under the activity's name
 * and shows a network toast.
 */
package com.dravelia.buyer.activity.message;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelia.buyer.R;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.util.LogUtil;

/**
 * 公告详情页的WebViewClient：公告里的链接仍在本页WebView中打开，加载失败时提示检查网络。
 */
public class NoticeWebViewClient extends WebViewClient {

	private final DPNoticeWebViewActivity activity;

	public NoticeWebViewClient(DPNoticeWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here stops the system from opening an external
		// browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.error(DPNoticeWebViewActivity.class.getSimpleName(), errorCode + " " + description);
		// Shows the toast through DPUIUtils instead of cancelling any loading state.
		DPUIUtils.getInstance().showToast(activity, R.string.yournethasproblem_pleasecheck_the_net);
	}
}
