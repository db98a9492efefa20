// Stand-in for the Sina Weibo SDK: a Weibo message made of a text item and a media item.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
