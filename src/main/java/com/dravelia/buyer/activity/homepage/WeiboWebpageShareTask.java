/*
 * Sends the page link to WeChat, to a friend or to Moments. The first URL is downloaded in the
 * background and scaled into a thumbnail, with the app icon as fallback. The request is built and
 * sent on the main thread from the activity's url, title, description and shareToTimeline flag.
 */
package com.dravelia.buyer.activity.homepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dravelia.buyer.R;
import com.dravelia.buyer.util.ImageUtil;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 页面给出分享图片时的网页分享(由shareWebpageToWeChat调用，发往微信好友或朋友圈)：
 * 先在后台下载分享图片做缩略图，取不到时用应用图标，再把页面链接发给微信。
 */
public class WeiboWebpageShareTask extends AsyncTask<String, Void, Bitmap> {

	/** 微信缩略图边长(像素) */
	private static final int THUMB_SIZE = 120;

	private final DPWebViewActivityForActivity activity;

	public WeiboWebpageShareTask(DPWebViewActivityForActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... imageUrls) {
		HttpURLConnection connection = null;
		try {
			// Only the first URL passed to execute is used.
			connection = (HttpURLConnection) new URL(imageUrls[0]).openConnection();
			// 10-second connect and read timeouts keep a slow image host from holding up the share
			// for long.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream input = connection.getInputStream();
			// decodeStream returns null for data that is not an image, which falls back to the app
			// icon.
			Bitmap image = BitmapFactory.decodeStream(input);
			input.close();
			if (image == null) {
				return null;
			}
			// The image is scaled to exactly 120 by 120 pixels, without keeping its aspect ratio.
			Bitmap thumb = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);
			// createScaledBitmap can return the same bitmap when the size already matches, so the
			// original is recycled only when a new one was made.
			if (thumb != image) {
				image.recycle();
			}
			return thumb;
		} catch (Exception e) {
			LogUtil.error(WeiboWebpageShareTask.class.getSimpleName(), e.toString());
			return null;
		} finally {
			// Runs on every path, including early return and exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap thumb) {
		if (thumb == null) {
			thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = activity.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = activity.shareTitle;
		msg.description = activity.shareDescription;
		// The thumbnail is converted to bytes for the message; ImageUtil's second argument is
		// passed as true.
		msg.thumbData = ImageUtil.bitmapToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "webpage" prefix plus the time gives a distinct transaction id.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// shareToTimeline picks Moments; otherwise the link goes to a chat session.
		req.scene = activity.shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// false means WeChat did not take the request, so only then a failure toast is shown.
		if (!activity.wxApi.sendReq(req)) {
			ToastUtil.getInstance().show(activity, R.string.weibosdk_demo_toast_share_failed);
		}
	}
}
