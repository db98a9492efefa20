/*
 * Robolectric tests for the app's WebView screens: an advert page opened from the chief activity's
 * pager, activity pages with the "dpjs" JavaScript interface, H5WebViewClient and the share popup,
 * and notice pages with NoticeWebViewClient. Pages are loaded from server.base(), and the tests
 * check what the WebView shadow records: the last loaded URL, the reload count, the client and the
 * interface. Actions that post to the main thread are followed by idle(), and each opened screen
 * is checked through next() or getNextStartedActivityForResult. The share test resets static
 * fields on the WeChat, Weibo and Tencent classes and then reads the request each choice left
 * there.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailShareManagerFloatLayer;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.activity.homepage.DPWebViewActivity;
import com.dravelia.buyer.activity.homepage.DPWebViewActivityForActivity;
import com.dravelia.buyer.activity.homepage.H5WebViewClient;
import com.dravelia.buyer.activity.homepage.WebJsInterface;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.message.DPNoticeMessageActivity;
import com.dravelia.buyer.activity.message.DPNoticeWebViewActivity;
import com.dravelia.buyer.activity.message.NoticeWebViewClient;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import static com.dravelia.buyer.LoginTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages: advert pages, activity pages with their JS interface and sharing, notice pages. */
public class WebTest extends AppTest {

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.web_view);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so work posted by a click or a JS call is
		// finished before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity activity, Class<?> type) {
		// Takes the next started intent off the shadow's queue and checks that it targets the
		// expected class.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void siteAdvertOpensItsPageAndTheMenuReloads() throws Exception {
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		final ViewPager pager = (ViewPager) chief.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2, false);
		idle();
		Intent intent = null;
		// Each laid-out pager child is clicked until one starts DPWebViewActivity. The inner loop
		// drains every started intent, so intents from other adverts don't stay queued for later
		// checks.
		for (int i = 0; i < pager.getChildCount() && intent == null; i++) {
			pager.getChildAt(i).performClick();
			Intent started;
			while ((started = shadowOf(chief).getNextStartedActivity()) != null) {
				if (DPWebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
					intent = started;
				}
			}
		}
		assertNotNull(intent);
		String url = server.base() + "/page/spring.html";
		assertEquals(url, intent.getStringExtra("url"));

		DPWebViewActivity page = Robolectric.buildActivity(DPWebViewActivity.class, intent).setup().get();
		WebView webView = webView(page);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// A PopupMenu serves only to get a real Menu to pass to onCreateOptionsMenu.
		android.view.Menu menu = new android.widget.PopupMenu(page, webView).getMenu();
		assertTrue(page.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.web_view_refresh_menu));
		page.onOptionsItemSelected(new RoboMenuItem(R.id.web_view_refresh_menu));
		// The refresh item reloads the WebView exactly once.
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// the page's "dpjs" interface opens a shop link
		Object js = shadowOf(webView).getJavascriptInterface("dpjs");
		// The interface object is reached by reflection, with setAccessible in case the method is
		// not public.
		Method run = js.getClass().getDeclaredMethod("runOnAndroidJavaScript", String.class);
		run.setAccessible(true);
		// A codeinfo link with shopid=s2 opens the shop index with shopId s2.
		run.invoke(js, "http://wap.dravelia.com/codeinfo.htm?shopid=s2");
		idle();
		assertEquals("s2", next(page, DPShopIndexActivity.class).getStringExtra("shopId"));

		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(page.isFinishing());
	}

	private DPWebViewActivityForActivity activityPage(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPWebViewActivityForActivity.class);
		intent.putExtra("url", url);
		// The "name" extra is the page title that eachShareChoiceReachesItsSdk expects as the
		// share title.
		intent.putExtra("name", "春季专题");
		return Robolectric.buildActivity(DPWebViewActivityForActivity.class, intent).setup().get();
	}

	@Test
	public void activityPageLoadsWithItsClientAndJsInterface() {
		String url = server.base() + "/page/spring.html";
		DPWebViewActivityForActivity page = activityPage(url);
		WebView webView = webView(page);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient() instanceof H5WebViewClient);
		WebJsInterface js = (WebJsInterface) shadowOf(webView).getJavascriptInterface("dpjs");

		// A codeinfo link with goodid=g3 opens the goods detail for g3.
		js.runOnAndroidJavaScript(server.base() + "/codeinfo.htm?goodid=g3");
		idle();
		assertEquals("g3", next(page, DPGoodsDetailActivity.class).getStringExtra("goodId"));

		// login() starts the login screen for a result, with method "needLoginActivity" and
		// request code 4114.
		js.login();
		idle();
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(DPLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("needLoginActivity", login.intent.getStringExtra("method"));
		assertEquals(4114, login.requestCode);

		// share() starts the share float layer for a result, with request code 4117.
		js.share("分享标题");
		idle();
		ShadowActivity.IntentForResult share = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(DPGoodsDetailShareManagerFloatLayer.class.getName(), share.intent.getComponent().getClassName());
		assertEquals(4117, share.requestCode);

		// a link in the page stays in the WebView
		String link = server.base() + "/page/sale.html";
		// shouldOverrideUrlLoading returns true and loads the link in the same WebView, as the
		// last loaded URL shows.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void eachShareChoiceReachesItsSdk() {
		// These static fields hold the last request sent, and they keep their values across tests,
		// so they are cleared before any share.
		WXAPIFactory.lastSentReq = null;
		WeiboShareSDK.lastRequest = null;
		Tencent.lastShared = null;
		final String url = server.base() + "/page/spring.html";
		DPWebViewActivityForActivity page = activityPage(url);
		// The right button of the custom bar opens the share popup. It is found as the
		// application's latest popup window.
		page.findViewById(R.id.webview_custom_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup menu = (ViewGroup) popup.getContentView();

		choose(menu, "wechatFriends");
		// A chosen item closes the popup.
		assertTrue(!popup.isShowing());
		SendMessageToWX.Req wechat = (SendMessageToWX.Req) WXAPIFactory.lastSentReq;
		// A WeChat friends share is sent to the session scene, with the page URL and the page name
		// as title.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wechat.scene);
		assertEquals(url, ((WXWebpageObject) wechat.message.mediaObject).webpageUrl);
		assertEquals("春季专题", wechat.message.title);

		// the stand-in's WeChat is too old for the timeline: the code's own toast, nothing sent
		WXAPIFactory.lastSentReq = null;
		choose(menu, "wechatFriendsForum");
		assertTrue(toastText().contains(page.getString(R.string.low_version_not_support_webchat_zone)));
		// No request was sent, because lastSentReq is still null after the reset above.
		assertEquals(null, WXAPIFactory.lastSentReq);

		choose(menu, "sinaWeibo");
		// The Weibo request arrives later, so the test waits for it.
		waitFor(() -> WeiboShareSDK.lastRequest != null);
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
		assertEquals(url, weibo.multiMessage.mediaObject.actionUrl);
		assertEquals("春季专题", weibo.multiMessage.textObject.text);

		choose(menu, "qqFriends");
		waitFor(() -> Tencent.lastShared != null);
		assertEquals(url, Tencent.lastShared.getString("targetUrl"));
		// cflag is 0 for a QQ friends share. For QQ Zone it is 1, checked below.
		assertEquals(0, Tencent.lastShared.getInt("cflag"));

		// Cleared so that the wait below can't pass on the QQ friends share left from before.
		Tencent.lastShared = null;
		choose(menu, "qqZone");
		waitFor(() -> Tencent.lastShared != null);
		assertEquals(url, Tencent.lastShared.getString("targetUrl"));
		assertEquals(1, Tencent.lastShared.getInt("cflag"));
	}

	/**
	 * Finds the popup item whose tag equals the choice, clicks it and idles. An unknown choice
	 * throws an AssertionError, so a renamed tag makes the test fail.
	 */
	private static void choose(ViewGroup menu, String operate) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			if (operate.equals(item.getTag())) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no share choice " + operate);
	}

	@Test
	public void noticePageLoadsAndItsClientKeepsLinksAndShowsErrors() {
		String url = server.base() + "/page/notice.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPNoticeWebViewActivity.class);
		intent.putExtra("url", url);
		// The opening activity's simple name is passed as "fromActivity".
		intent.putExtra("fromActivity", DPNoticeMessageActivity.class.getSimpleName());
		DPNoticeWebViewActivity page = Robolectric.buildActivity(DPNoticeWebViewActivity.class, intent).setup().get();
		WebView webView = webView(page);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The notice page's action bar shows the notice detail title.
		assertEquals(page.getString(R.string.notice_detail_title), page.getSupportActionBar().getTitle());

		NoticeWebViewClient client = (NoticeWebViewClient) shadowOf(webView).getWebViewClient();
		String link = server.base() + "/page/sale.html";
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
		// A load error reported to the client shows the network problem toast.
		client.onReceivedError(webView, -2, "host lookup", link);
		assertEquals(page.getString(R.string.yournethasproblem_pleasecheck_the_net), toastText());
	}
}
