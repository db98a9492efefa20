// Stand-in for the Sina Weibo SDK: a text item of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
