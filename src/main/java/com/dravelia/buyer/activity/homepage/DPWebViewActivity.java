/*
 * Shows a web page in a WebView, loading the URL passed in the "url" extra, and keeps every link
 * the page follows inside the same view. Page scripts can call back into the app through the
 * object registered as "dpjs". Its method passes the scanned text to the UI thread through the
 * shared Handler. There it reads the query part and opens a shop screen or a goods screen, or
 * shows a toast and closes this activity. The Intent built there is kept in a field so that
 * onActivityResult can start it again.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;

/**
 * web页面
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class DPWebViewActivity extends DPParentActivity {
	private WebView webView;
	// Created while the activity is constructed on the main thread; methods marked
	// @JavascriptInterface are not run on that thread, so the bridge posts its view and activity
	// work through this handler.
	private Handler handler = new Handler();
	// Last Intent built by the bridge; onActivityResult starts it again when request code 5
	// returns RESULT_OK.
	Intent intent = null;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 左上角的回退按钮
		 */
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.app_back_forward));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.activity_dpweb_view);

		url = this.getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 保存表单数据
		webSettings.setSaveFormData(false);
		// 设置是否保存密码
		webSettings.setSavePassword(false);
		// 是否支持缩放
		webSettings.setSupportZoom(false);
		// 提供能够与 JavaScript 交互的 JavaScript 接口
		webView.addJavascriptInterface(new runJavaScript(), "dpjs");
		// Loading the requested URL into the same view and returning true keeps navigation inside
		// this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dpweb_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			DPWebViewActivity.this.finish();
			break;
		case R.id.web_view_refresh_menu:
			webView.reload();
			break;
		default:
			handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK is acted on; any other result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				startActivity(intent);
				break;
			}
		}
	}

	// Object exposed to page JavaScript under the name "dpjs"; pages call runOnAndroidJavaScript
	// with the text a scan produced.
	final class runJavaScript {
		// 需要执行的Java代码，JavaScript代码中将直接调用此处的代码
		@JavascriptInterface
		public void runOnAndroidJavaScript(final String scanResult) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The lower-cased text is split on "?", and only the segment after the first
					// "?" is inspected. For example "x?shopid=42" gives ["x", "shopid=42"], so the
					// shop branch is taken. The goods branch is only tried when that segment has
					// no "shopid".
					if (scanResult.toLowerCase().split("\\?").length > 1
							&& scanResult.toLowerCase().split("\\?")[1]
							.contains("shopid")) {// 扫描出结果为店铺详情
						intent = new Intent(DPWebViewActivity.this,
								DPShopIndexActivity.class);
						if (scanResult.toLowerCase().split("\\?")[1]
								.contains("shopid=")) {
							// The id is what is left of the query segment after quotes and
							// "shopid=" are stripped, so "shopid=42" yields "42".
							intent.putExtra(
									"shopId",
									scanResult
											.toLowerCase()
											.split("\\?")[1]
											.replaceAll(
													"http://wap.dravelia.com/codeinfo.htm?",
													"")
											.replaceAll("\"", "")
											.replaceAll("shopid=", "")
											.replace("\\?", "").replace("？", ""));
						}
						// The same stripping is repeated here, and the screen opens only if the
						// result is not blank. A bare "shopid=" therefore opens nothing.
						if (!scanResult
								.toLowerCase()
								.split("\\?")[1]
								.replaceAll(
										"http://wap.dravelia.com/codeinfo.htm?",
										"").replaceAll("\"", "")
								.replaceAll("shopid=", "").replace("\\?", "")
								.replace("？", "").trim().equals("")) {
							startActivity(intent);
						}
					} else if (scanResult.toLowerCase().split("\\?").length > 1
							&& scanResult.toLowerCase().split("\\?")[1]
							.contains("goodid")) {// 扫描出结果为商品详情
						// 根据source来判断，source=1时进入专区商品详情，把source=1去掉进行数据获取
						if (scanResult.toLowerCase().split("\\?")[1]
								.contains("&source=1")) {
							intent = new Intent(DPWebViewActivity.this,
									DPZoneGoodsDetailsActivity.class);
						} else {
							intent = new Intent(DPWebViewActivity.this,
									DPGoodsDetailActivity.class);
						}
						// The id has "goodid=" and "&source=1" removed and is then trimmed, so
						// "goodid=7&source=1" yields "7".
						intent.putExtra(
								"goodId",
								scanResult
										.toLowerCase()
										.split("\\?")[1]
										.replaceAll(
												"http://wap.dravelia.com/codeinfo.htm?",
												"").replaceAll("\"", "")
										.replaceAll("goodid=", "")
										.replaceAll("&source=1", "")
										.replace("\\?", "").replace("？", "")
										.trim());
						/**
						 * 专区商品需先校验登录状态
						 */
						if (scanResult.toLowerCase().split("\\?")[1]
								.contains("&source=1")) {
							// Zone goods open only when judgeTokenIsNull returns true for the
							// token stored in shared preferences; regular goods open without this
							// check.
							if (judgeTokenIsNull(
									DPWebViewActivity.this,
									DPSharedPreferences.getInstance(
											DPWebViewActivity.this)
											.getStringDefaultValue("token"))) {
								startActivity(intent);
							}
						} else {
							startActivity(intent);
						}
					} else {
						DPUIUtils.getInstance()
								.showToast(
										getApplicationContext(),
										R.string.current_qr_code_scanner_only_support_dravelia_net);
						// The wait runs on a separate thread so the UI thread stays free and the
						// toast stays visible; after two seconds the activity finishes.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000 * 2);
								} catch (InterruptedException e) {
									DPLog.d("QrCodeActivity", e.toString());
								}
								DPWebViewActivity.this.finish();
							}
						}).start();

					}
				}
			});
		}
	}
}
