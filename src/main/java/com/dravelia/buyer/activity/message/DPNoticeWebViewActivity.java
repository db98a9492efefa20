/*
 * Shows a notice page in a WebView, loading the address from the launching intent's "url" extra.
 * onCreate does all setup in one pass: it titles the action bar from the "fromActivity" extra,
 * configures the WebView, appends the app version to the user agent, starts loading, derives the
 * host from the URL, and then writes session values from SessionUtil as cookies for that host. The
 * home icon closes the screen.
 */
package com.dravelia.buyer.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.util.LogUtil;
import com.dravelia.buyer.util.SessionUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class DPNoticeWebViewActivity extends DPParentActivity {

	private String webUrl;

	private WebView webView;
	
	private String fromActivity;

	Intent intent = null;

	String host = "";

	/**
	 * Any failure here is logged and yields an empty string, so the user-agent suffix built in
	 * onCreate then ends right after the slash.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtil.error(DPNoticeWebViewActivity.class.getSimpleName(),
					e.toString());
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromActivity = getIntent().getStringExtra("fromActivity");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// The null check comes first, so a launch without the extra gets the empty title
			// instead of throwing.
			if(fromActivity!=null&&fromActivity.equals(DPNoticeMessageActivity.class.getSimpleName())){
				getSupportActionBar().setTitle(getResources().getString(R.string.notice_detail_title));
			}else{
				getSupportActionBar().setTitle("");
			}
			
       	    getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		
		setContentView(R.layout.activity_dpweb_view);

		this.webUrl = getIntent().getStringExtra("url");
		this.webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		String str = this.webView.getSettings().getUserAgentString();
		webSettings.setUserAgentString(str + " dpAndroid/"
				+ getVersionName());
		// Cookie syncing starts before any cookie calls, and session cookies (those with no
		// expiry) from earlier pages are removed before fresh values are written below.
		CookieSyncManager.createInstance(this).startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeSessionCookie();
		this.webView.setWebViewClient(new NoticeWebViewClient(this));
		this.webView.loadUrl(this.webUrl);
		try {
			URL url = new URL(this.webUrl);
			this.host = url.getHost();
		} catch (MalformedURLException e) {
			LogUtil.error(
					DPNoticeWebViewActivity.class.getSimpleName(),
					e.toString());
		}
		this.webView.setWebChromeClient(new WebChromeClient());
		CookieManager.getInstance().setCookie(this.host,"name="+SessionUtil.getInstance(this).getString("owner"));
		// The token is URL-encoded so characters such as ';' or '=' cannot split the cookie
		// string.
		CookieManager.getInstance().setCookie(this.host,"token="+URLEncoder.encode(SessionUtil.getInstance(this).getString("token")));
		CookieManager.getInstance().setCookie(this.host,"icon="+SessionUtil.getInstance(this).getString("icon"));
		CookieManager.getInstance().setCookie(this.host,"userId="+SessionUtil.getInstance(this).getString("owner"));
		
		// cookies hold the session token, so only the host is logged
		LogUtil.debug("webviewForPreview",this.host+"");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the home icon is handled here: it finishes the activity and reports the event as
		// consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
