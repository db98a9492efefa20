// Stand-in for the Tencent QQ open SDK: the app's QQ token (app id only; nobody is signed in here).
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
