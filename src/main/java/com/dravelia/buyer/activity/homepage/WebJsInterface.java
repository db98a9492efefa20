/*
 * Methods exposed to page JavaScript that open shop or goods pages, start login or open the share
 * layer. Each entry point hands its work to the UI thread. openLink reads the link's query through
 * parseQuery. Goods marked as zone goods are stored in the activity's pendingIntent before the
 * login check, so the login flow can open them later.
 */
package com.dravelia.buyer.activity.homepage;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * H5活动页可调用的本地方法(页面中以window.dpjs调用)：
 * 打开店铺/商品、登录、分享。JavaScript在后台线程调用这些方法，界面操作都转到主线程执行。
 */
public class WebJsInterface {

	/** 登录后刷新页面cookie的请求码 */
	static final int REQUEST_LOGIN = 4114;
	/** 专区商品需先登录，登录成功后打开pendingIntent的请求码(见DPParentActivity.judgeTokenIsNull) */
	static final int REQUEST_LOGIN_THEN_OPEN = 5;

	private final DPWebViewActivityForActivity activity;

	public WebJsInterface(DPWebViewActivityForActivity activity) {
		this.activity = activity;
	}

	/**
	 * 打开页面中的店铺或商品链接(如 .../codeinfo.htm?shopid=xx 或 ?goodid=xx，专区商品带 &source=1)
	 */
	@JavascriptInterface
	public void runOnAndroidJavaScript(final String link) {
		// JavaScript interface methods run on a WebView background thread, so starting activities
		// is moved to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openLink(link);
			}
		});
	}

	/**
	 * 页面要求登录：登录成功后页面带上新的cookie重新加载
	 */
	@JavascriptInterface
	public void login() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent loginIntent = new Intent(activity, DPLoginActivity.class);
				loginIntent.putExtra("method", "needLoginActivity");
				// The page handles REQUEST_LOGIN when login returns, and the result arrives in the
				// activity's onActivityResult.
				activity.startActivityForResult(loginIntent, REQUEST_LOGIN);
			}
		});
	}

	/**
	 * 页面要求分享当前页：弹出分享浮层，选中的分享方式由页面按请求码4117处理
	 * 
	 * @param title
	 *            分享的标题，为空时沿用页面标题
	 */
	@JavascriptInterface
	public void share(final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null or blank title keeps the previous shareTitle.
				if (title != null && title.trim().length() > 0) {
					activity.shareTitle = title;
				}
				Intent shareIntent = new Intent(activity, DPGoodsDetailShareManagerFloatLayer.class);
				// Reuses request code 4117, so the layer's choice reaches the same handler as
				// MorePopupListener.
				activity.startActivityForResult(shareIntent, MorePopupListener.REQUEST_SHARE);
				// 打开浮层时不播放动画效果
				activity.overridePendingTransition(0, 0);
			}
		});
	}

	private void openLink(String link) {
		Map<String, String> params = parseQuery(link);
		String shopId = params.get("shopid");
		String goodId = params.get("goodid");
		// When a link has both shopid and goodid, the shop page wins.
		if (shopId != null && shopId.length() > 0) {// 店铺详情
			Intent intent = new Intent(activity, DPShopIndexActivity.class);
			intent.putExtra("shopId", shopId);
			activity.startActivity(intent);
		} else if (goodId != null && goodId.length() > 0) {// 商品详情
			// Only the exact value "1" counts as a zone product; any other or missing source opens
			// the normal goods page.
			if ("1".equals(params.get("source"))) {
				// 专区商品需先校验登录状态，未登录时登录成功后再打开
				Intent intent = new Intent(activity, DPZoneGoodsDetailsActivity.class);
				intent.putExtra("goodId", goodId);
				// Stored before the check so that it is ready if judgeTokenIsNull starts login.
				activity.pendingIntent = intent;
				// The goods page opens now only when judgeTokenIsNull returns true for the stored
				// token.
				if (activity.judgeTokenIsNull(activity, DPSharedPreferences.getInstance(activity).getStringDefaultValue("token"))) {
					activity.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(activity, DPGoodsDetailActivity.class);
				intent.putExtra("goodId", goodId);
				activity.startActivity(intent);
			}
		} else {
			// Links with neither id are only logged.
			LogUtil.log(WebJsInterface.class.getSimpleName(), "not a shop or goods link: " + link);
		}
	}

	/**
	 * 取链接?后面的参数，参数名转为小写；引号与全角问号去掉
	 */
	private static Map<String, String> parseQuery(String link) {
		Map<String, String> params = new HashMap<String, String>();
		if (link == null) {
			return params;
		}
		// Only the first '?' starts the query, so a later '?' stays inside a value.
		int start = link.indexOf('?');
		if (start < 0) {
			return params;
		}
		// For example, "codeinfo.htm?ShopId=12&source=1" yields shopid=12 and source=1. Values are
		// trimmed but not URL-decoded.
		String query = link.substring(start + 1).replace("\"", "").replace("？", "");
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// A pair without '=' or with an empty name, such as "=5", is skipped.
			if (eq > 0) {
				// Keys are lower-cased, so "GoodId" and "goodid" match; a repeated key keeps its
				// last value.
				params.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
			}
		}
		return params;
	}
}
