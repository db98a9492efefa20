// Stand-in for the WeChat open SDK: the app's handle on the WeChat client.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat client, 0 when there is none. */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
