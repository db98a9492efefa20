/*
 * Keeps a handler that sets the JPush alias when another part of the app posts a login message and
 * clears it on a logout message. Each outcome reported by the push SDK is logged.
 */
package com.dravelia.buyer;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravelia.buyer.util.DPLog;

/**
 * 应用入口：handler 处理登录(11001，obj 为推送别名)与退出登录(11002)时的推送别名设置
 */
public class DPApplication extends Application {

	private static final String TAG = DPApplication.class.getSimpleName();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the Application, which
	 * is the main thread, so posted messages run there.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11001:
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
				break;
			case 11002:
				// Logout makes the same call with an empty alias in place of the login alias.
				JPushInterface.setAliasAndTags(getApplicationContext(), "", null, aliasCallback);
				break;
			default:
				break;
			}
		}
	};

	private final TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			DPLog.d(TAG, "set alias " + alias + " result " + code);
		}
	};
}
