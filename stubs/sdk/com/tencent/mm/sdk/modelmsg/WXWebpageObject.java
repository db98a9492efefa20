// Stand-in for the WeChat open SDK: a web-page item of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
