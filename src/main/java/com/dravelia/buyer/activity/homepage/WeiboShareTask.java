/*
 * Shares the page to Sina Weibo. The message is built in the background from the activity's text
 * and webpage objects, and it is sent on the main thread in onPostExecute. Only a failed send is
 * handled here.
 */
package com.dravelia.buyer.activity.homepage;

import android.os.AsyncTask;

import com.dravelia.buyer.R;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.util.ToastUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

/**
 * 把H5页面分享到新浪微博：文字为页面标题，附带页面链接。
 * 消息在后台生成(缩略图要解码)，在主线程发给微博客户端；发不出去时提示分享失败，
 * 发出后的结果由页面的onResponse提示。
 */
public class WeiboShareTask extends AsyncTask<Void, Void, SendMultiMessageToWeiboRequest> {

	private final DPWebViewActivityForActivity activity;

	public WeiboShareTask(DPWebViewActivityForActivity activity) {
		this.activity = activity;
	}

	@Override
	protected SendMultiMessageToWeiboRequest doInBackground(Void... params) {
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = activity.createTextObject();
		WebpageObject webpage = activity.createWebpageObject();
		// The share opens the activity's current url.
		webpage.actionUrl = activity.url;
		message.mediaObject = webpage;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The millisecond time gives each request its own transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		return request;
	}

	@Override
	protected void onPostExecute(SendMultiMessageToWeiboRequest request) {
		// sendRequest returning false means the request never reached Weibo, so a failure toast is
		// shown here; later results come back to the activity.
		if (!activity.weiboApi.sendRequest(request)) {
			LogUtil.log(WeiboShareTask.class.getSimpleName(), "weibo request not sent");
			ToastUtil.getInstance().show(activity, R.string.weibosdk_demo_toast_share_failed);
		}
	}
}
