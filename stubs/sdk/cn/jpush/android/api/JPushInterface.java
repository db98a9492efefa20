// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no network, no push service.
// init/onResume/onPause do nothing; setAliasAndTags remembers the alias in a static field that tests can
// read and answers the callback with code 0 (success) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	/** The alias given to the last setAliasAndTags call (null until one is made). */
	public static volatile String alias;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
