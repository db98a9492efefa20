/*
 * Shows a web page or an HTML string in a WebView for a marketplace buyer app, and shares that
 * page to WeChat, Weibo, QQ and QZone. onCreate reads the intent extras "url", "name",
 * "fromActivity" and "whereFrom", sets up the title bar, starts the three share SDKs, configures
 * the WebView and writes session cookies for the page's host. The "more" button opens a share
 * popup, and the chosen target comes back through onActivityResult under REQUEST_SHARE. There it
 * is dispatched on the "operate" extra to the per-platform helpers, which use the shared fields
 * shareTitle, url, shareToTimeline, shareType and qqFlags.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.message.DPNoticeMessageActivity;
import com.dravelia.buyer.util.ImageUtil;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.util.SessionUtil;
import com.dravelia.buyer.util.ToastUtil;
import com.dravelia.buyer.views.SharePopupWindow;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class DPWebViewActivityForActivity extends DPParentActivity implements IWeiboHandler.Response {

	// Page address or raw HTML from the "url" intent extra; it is also the anchor that decides
	// whether back closes the screen or goes back in the WebView.
	public String url;

	public WebView webView;
	// Intent started by REQUEST_LOGIN_THEN_OPEN once login succeeds; it must be set before that
	// result arrives.
	Intent pendingIntent = null;
	// Host that the session cookies are written for; it stays "" when url cannot be parsed as a
	// URL.
	String cookieDomain = "";
	private String fromActivity;
	// Static, so every instance of this screen shares the last QQAuth created in initQQApi.
	public static QQAuth qqAuth;
	Tencent tencentApi;
	QQShare qqShare = null;
	IWXAPI wxApi;
	IWeiboShareAPI weiboApi;
	private int weiboSupportApi;
	private boolean weiboAppInstalled;
	int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;// 分享类型
	// Bit flags sent to QQ; the QZone auto-open bit is set or cleared on each QQ share, so its
	// value carries over between shares.
	private int qqFlags = 0;
	public final int shareMode = 2;// 分享方式
	String shareDescription;
	String shareTitle;
	private String shareImageUrl;
	boolean shareToTimeline;
	private int flag = 2;
	private String pageUrl;
	String logTag = "asdf";
	SharePopupWindow sharePopup;

	// Opens the share popup under moreButton; the popup's listener reports the user's choice back
	// as a REQUEST_SHARE result.
	private void showSharePopup(final Context context) {
		sharePopup = new SharePopupWindow((Activity) context, new MorePopupListener(this));
		sharePopup.showAsDropDown(moreButton);
		ViewGroup menuView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popwindowforh5layout, null);
		menuView.requestFocus();
		menuView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	// QQ sharing runs on a new background thread via QQShareTask, so the UI thread is not blocked.
	private void shareToQQFriends(Bundle bundle) {
		new Thread(new QQShareTask(this, this, bundle)).start();
	}

	/**
	 * 生成唯一的事务(transaction)标识。
	 * 
	 * @param type
	 *            分享的类型，图片类型、文本类型、网页类型、音乐类型、视频类型
	 * @return 唯一的事务标识
	 */
	private String generateTransactionId(String type) {
		// The transaction id is the current time in milliseconds with the type prefixed, so type
		// "webpage" at 1234 ms gives "webpage1234"; with a null type only the digits remain.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	private void shareToQZone(Bundle bundle) {
		new Thread(new QZoneShareTask(this, this, bundle)).start();
	}

	// Only the later calls' results reach onResponse, so the handle must exist before them.
	private void initWeiboApi() {
		// 创建微博分享接口实例
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Cached so callers can check the Weibo client without asking the SDK again.
		weiboAppInstalled = weiboApi.isWeiboAppInstalled();
		weiboSupportApi = weiboApi.getWeiboAppSupportAPI();
		// 注册第三方应用到微博客户端
		weiboApi.registerApp();
		// 处理微博客户端返回的分享结果
		weiboApi.handleWeiboResponse(getIntent(), this);
	}

	// qqShare is built from qqAuth's token, so qqAuth has to be created first.
	private void initQQApi() {
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		qqShare = new QQShare(this, qqAuth.getQQToken());
	}

	private void setMoreIcon() {
		moreButton.setImageDrawable(getResources().getDrawable(R.drawable.h5_more));

	}

	// Without an image URL it builds a WeChat webpage message from url, shareTitle and
	// shareDescription, using the launcher icon as the compressed thumbnail. shareToTimeline picks
	// the timeline scene over a one-to-one chat.
	private void shareWebpageToWeChat() {
		if (shareImageUrl != null) {

			// When shareImageUrl is set, the work is handed to an async task that receives the
			// image URL.
			WeiboWebpageShareTask task = new WeiboWebpageShareTask(this);
			task.execute(shareImageUrl);
		} else {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			Log.d(logTag, "weburl=" + url);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareDescription;

			msg.thumbData = ImageUtil.bitmapToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = generateTransactionId("webpage");
			req.message = msg;
			if (shareToTimeline) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
		}

	}

	// The share runs in an async task; any exception thrown while starting it is only logged.
	private void shareToWeibo() {
		LogUtil.log("SharetoWeibo", "WebPageMessageAndPicToWeibo_END");
		try {
			WeiboShareTask weiboShareTask = new WeiboShareTask(this);
			weiboShareTask.execute();
		} catch (Exception e) {
			LogUtil.log("GoodsSearch", e.toString());
		}
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	final WebpageObject createWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "示例商城店铺商品";

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seller_red_common_btn);
		// 设置缩略图
		mediaObject.setThumbImage(bitmap);
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	final TextObject createTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = shareTitle;
		return textObject;
	}

	// Returns the installed version name, or "" if the package lookup throws; the user agent in
	// onCreate uses it.
	public String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// Handles three request codes: login (refresh cookies and reload), share (dispatch on the
	// "operate" extra) and login-then-open (start pendingIntent). Any result other than RESULT_OK
	// does nothing.
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		switch (requestCode) {
		case WebJsInterface.REQUEST_LOGIN:
			if (resultCode != RESULT_OK) {
				break;
			}
			// Rewrites the same four session cookies as onCreate so the reloaded page sees the
			// user who just logged in.
			CookieManager.getInstance().setCookie(cookieDomain, "username=" + SessionUtil.getInstance(this).getString("userNameForWebView"));
			CookieManager.getInstance().setCookie(cookieDomain, "token=" + URLEncoder.encode(SessionUtil.getInstance(this).getString("token")));
			CookieManager.getInstance().setCookie(cookieDomain, "icon=" + SessionUtil.getInstance(this).getString("icon"));
			CookieManager.getInstance().setCookie(cookieDomain, "userId=" + SessionUtil.getInstance(this).getString("owner"));
			webView.reload();
			break;
		case MorePopupListener.REQUEST_SHARE:
			if (resultCode != RESULT_OK) {
				break;
			}
			// Both WeChat paths use the title as the description and do nothing when the title is
			// null.
			if ("wechatFriends".equals(dataIntent.getStringExtra("operate"))) {
				shareDescription = shareTitle;
				pageUrl = url;
				if (shareDescription != null) {
					shareToTimeline = false;
					shareWebpageToWeChat();
				}
			} else if ("wechatFriendsForum".equals(dataIntent.getStringExtra("operate"))) {
				shareDescription = shareTitle;
				pageUrl = url;
				// The timeline share runs only when the client's reported support level reaches
				// the constant below; otherwise a toast is shown.
				int wxSdkVersion = wxApi.getWXAppSupportAPI();
				// 朋友圈分享需要的最低微信版本
				if (wxSdkVersion >= 553779201) {
					if (shareDescription != null) {
						shareToTimeline = true;
						shareWebpageToWeChat();
					}
				} else {
					Toast.makeText(this, "wxSdkVersion = " + ImageUtil.getResourceString(this, R.string.low_version_not_support_webchat_zone), Toast.LENGTH_LONG).show();
				}

			} else if ("sinaWeibo".equals(dataIntent.getStringExtra("operate"))) {
				shareToWeibo();
			} else if ("qqFriends".equals(dataIntent.getStringExtra("operate"))) {
				Log.d("goodsDetail", "qqfriends....");
				Bundle bundle = new Bundle();
				bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
				bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
				bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareTitle);
				// Clears the QZone auto-open bit, which a previous "qqZone" share may have left
				// set in the shared field.
				qqFlags &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
				bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://pp.myapp.com/ma_icon/0/icon_10927005_20260132_1421430916/96");
				bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
				bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
				bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, qqFlags);
				LogUtil.log("GOODSFRAGMENT", bundle.toString());
				shareToQQFriends(bundle);
			} else if ("qqZone".equals(dataIntent.getStringExtra("operate"))) {
				Log.d("goodsDetail", "qqZone....");
				Bundle bundle = new Bundle();
				// Resets shareType to the default type before building the QZone bundle, which
				// uses raw string keys rather than the QQShare constants.
				shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
				bundle.putInt("req_type", shareType);
				bundle.putString("title", shareTitle);
				bundle.putString("summary", shareTitle);
				bundle.putString("targetUrl", url);

				// Sets the auto-open bit so this QQ share opens QZone; the bit stays set until a
				// "qqFriends" share clears it.
				qqFlags |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add("http://pp.myapp.com/ma_icon/0/icon_10927005_20260132_1421430916/96");
				bundle.putStringArrayList("imageUrl", imageUrls);
				bundle.putString("appName", shareTitle);
				bundle.putInt("cflag", qqFlags);

				LogUtil.log("GOODSFRAGMENT", bundle.toString());
				shareToQZone(bundle);
			}
			break;
		case WebJsInterface.REQUEST_LOGIN_THEN_OPEN:
			if (resultCode != RESULT_OK) {
				break;
			}
			// Starts whatever intent was stored in pendingIntent before login was requested.
			startActivity(pendingIntent);
			break;
		}
	}

	// Order matters: the WebView can only be found after setContentView, and the JS bridge and
	// clients are attached before the first load.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromActivity = getIntent().getStringExtra("fromActivity");
		shareTitle = getIntent().getStringExtra("name");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// A notice-message caller gets the notice title; every other caller gets the generic
			// back title.
			if (fromActivity != null && fromActivity.equals(DPNoticeMessageActivity.class.getSimpleName())) {
				getSupportActionBar().setTitle(getResources().getString(R.string.notice_detail_title));
			} else {
				getSupportActionBar().setTitle(getResources().getString(R.string.app_back_forward));

			}
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			// The "SetMain" entry shows a fixed title and hides the more button and the extra
			// title view, so this page has no share entry.
			if ("SetMain".equals(getIntent().getStringExtra("whereFrom"))) {
				setTitleText("关于我们", false);
				moreButton.setVisibility(View.GONE);
				titleBarExtraView.setVisibility(View.GONE);
			} else {
				if (shareTitle == null) {
					// A blank title keeps the title bar's space when no "name" extra was passed.
					setTitleText("\t   ", false);
				} else {
					setTitleText(shareTitle, false);
				}
			}
		}
		setContentView(R.layout.activity_dpweb_view);
		setMoreIcon();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		initWeiboApi();
		initQQApi();
		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true); // 设置WebViw支持javascript脚本
		websettings.setSaveFormData(false); // 设置WebViw不保存数据
		websettings.setSavePassword(false); // 设置不保存密码
		websettings.setSupportZoom(false); // 设置不支持缩放
		websettings.setDomStorageEnabled(true); // 设置启用DOM storage API功能
		String useragent = webView.getSettings().getUserAgentString();
		// Appends " dpAndroid/" and the version name so pages can detect this app; with an empty
		// version name, only " dpAndroid/" is added.
		webView.getSettings().setUserAgentString(useragent + " dpAndroid/" + getAppVersionName()

		);
		// Exposes WebJsInterface to page scripts under the name "dpjs"; its login request codes
		// come back through onActivityResult.
		webView.addJavascriptInterface(new WebJsInterface(this), "dpjs");
		webView.setWebViewClient(new H5WebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		if (url != null && (url.contains("http://") || url.contains("https://"))) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
		try {
			// new URL fails with MalformedURLException on null or raw HTML, and cookieDomain then
			// keeps "".
			cookieDomain = new URL(url).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		CookieManager.getInstance().setCookie(cookieDomain, "username=" + SessionUtil.getInstance(this).getString("userNameForWebView"));
		// Only the token is URL-encoded; the other three values are written as they are stored.
		CookieManager.getInstance().setCookie(cookieDomain, "token=" + URLEncoder.encode(SessionUtil.getInstance(this).getString("token")));
		CookieManager.getInstance().setCookie(cookieDomain, "icon=" + SessionUtil.getInstance(this).getString("icon"));
		CookieManager.getInstance().setCookie(cookieDomain, "userId=" + SessionUtil.getInstance(this).getString("owner"));
	}

	private Handler handler = new Handler();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.web_view_refresh_menu:
			break;
		case android.R.id.home:
			if (url == null || url.trim().length() == 0 || (url + "/").equals(webView.getUrl()) || url.equals(webView.getUrl()) || !(url.contains("http://") || url.contains("https://"))
					|| url.contains("codeinfo.htm")) {
				finish();
			} else {
				webView.goBack();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResponse(BaseResponse response) {
		// Maps Weibo result codes 0, 1 and 2 to the success, cancel and failure toasts; any other
		// code is ignored.
		switch (response.errCode) {
		case 0:
			ToastUtil.getInstance().show(this, R.string.weibosdk_demo_toast_share_success);
			break;
		case 1:
			ToastUtil.getInstance().show(this, R.string.weibosdk_demo_toast_share_canceled);
			break;
		case 2:
			ToastUtil.getInstance().show(this, R.string.weibosdk_demo_toast_share_failed);
			break;
		}
	}

	@Override
	public void onSelectBtnClick(View v) {
		int res_id = v.getId();
		switch (res_id) {
		// Uses the same close-or-go-back rule as the action bar home button.
		case R.id.webview_custom_title:
			if (url == null || url.trim().length() == 0 || (url + "/").equals(webView.getUrl()) || url.equals(webView.getUrl()) || !(url.contains("http://") || url.contains("https://"))
					|| url.contains("codeinfo.htm")) {
				finish();
			} else {
				webView.goBack();
			}
			break;
		case R.id.webview_custom_right:
			showSharePopup(this);
			break;
		// The share view id closes the screen rather than sharing; sharing is reached through
		// webview_custom_right.
		case R.id.webview_custom_share:
			finish();
			break;
		default:
			super.onSelectBtnClick(v);
		}
	}

}
