// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): there is no WeChat client
// here. registerApp answers true, getWXAppSupportAPI 0; sendReq records the
// request in lastSentReq (for tests) and answers false (not sent).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** The request of the last sendReq call (null until one is made). */
	public static volatile BaseReq lastSentReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastSentReq = req;
				return false;
			}
		};
	}
}
