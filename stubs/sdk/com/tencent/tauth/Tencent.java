// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): no QQ client and no network here.
// A share call records its parameters in lastShared (for tests) and tells the listener, on the main
// thread, that QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** Error code given to IUiListener.onError when QQ is not there. */
	public static final int ERROR_NOT_INSTALLED = -1;

	/** The parameters of the last QQ / QZone share call (null until one is made). */
	public static volatile Bundle lastShared;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	/** Records the shared item and reports "not installed" to the listener on the main thread. */
	public static void share(Bundle params, final IUiListener listener) {
		lastShared = params;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ 未安装 (QQ not installed)", null));
			}
		});
	}
}
