// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK): there is no Weibo client
// here. registerApp answers true, isWeiboAppInstalled false, getWeiboAppSupportAPI -1; no answer ever comes
// back (handleWeiboResponse false); sendRequest records the request in lastRequest (for tests) and answers
// false (not sent).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	/** The request of the last sendRequest call (null until one is made). */
	public static volatile BaseRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				lastRequest = request;
				return false;
			}
		};
	}
}
