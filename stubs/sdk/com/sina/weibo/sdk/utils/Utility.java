// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils.Utility): the one helper the app calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/** A fresh unique id (32 hex digits) for a shared item. */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
