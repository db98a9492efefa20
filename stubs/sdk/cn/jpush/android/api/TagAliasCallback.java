// Stand-in for the JPush push SDK: the callback that reports the result of setting alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 means success; the real SDK reports 6002 on a timeout. */
	void gotResult(int code, String alias, Set<String> tags);
}
