// Stand-in for the Sina Weibo SDK: the handler interfaces for answers coming back from the Weibo client.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {

		void onResponse(BaseResponse response);
	}
}
