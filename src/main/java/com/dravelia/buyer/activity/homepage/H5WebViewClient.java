/*
 * Keeps every link inside the activity's WebView, shows a loading dialog while a page loads and
 * closes it when loading ends or fails. A failed load is logged and also shown as a network toast.
 */
package com.dravelia.buyer.activity.homepage;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelia.buyer.R;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.util.ToastUtil;

/**
 * H5活动页的WebViewClient：链接在本页WebView中打开，加载时显示转圈弹窗，加载失败时提示检查网络。
 */
public class H5WebViewClient extends WebViewClient {

	private final DPWebViewActivityForActivity activity;

	public H5WebViewClient(DPWebViewActivityForActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true stops the system from handing the link to an
		// external browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Showing a dialog for a finishing activity can fail because its window is going away, so
		// the dialog is skipped then.
		if (!activity.isFinishing()) {
			activity.showLoadingProgress(activity, R.string.dp_loading_tips);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.cancelLoadingProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.error(H5WebViewClient.class.getSimpleName(), errorCode + " " + description);
		// Closes the dialog here as well, then tells the user to check the network.
		activity.cancelLoadingProgress();
		ToastUtil.getInstance().show(activity, R.string.yournethasproblem_pleasecheck_the_net);
	}
}
