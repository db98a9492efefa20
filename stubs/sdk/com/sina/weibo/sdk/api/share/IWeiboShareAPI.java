// Stand-in for the Sina Weibo SDK: the app's handle on the Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	/** The API level of the installed Weibo client, -1 when there is none. */
	int getWeiboAppSupportAPI();

	boolean registerApp();

	/** Hands an answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean sendRequest(BaseRequest request);
}
