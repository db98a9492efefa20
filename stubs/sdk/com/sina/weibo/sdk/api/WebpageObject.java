// Stand-in for the Sina Weibo SDK: a web-page item of a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
