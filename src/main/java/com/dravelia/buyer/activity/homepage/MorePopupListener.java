/*
 * Turns a menu click into a fake activity result: a view whose tag is a String produces RESULT_OK
 * with that string as the "operate" extra.
 */
package com.dravelia.buyer.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * H5页面“更多”分享菜单(SharePopupWindow)的点击。
 * 选项的tag就是分享方式("wechatFriends"、"wechatFriendsForum"、"sinaWeibo"、"qqFriends"、"qqZone")，
 * 与分享浮层(DPGoodsDetailShareManagerFloatLayer，请求码4117)返回的operate相同，
 * 所以按分享浮层选中后的同一条路交给页面的分享代码处理。
 */
public class MorePopupListener implements View.OnClickListener {

	/** 页面处理分享选择结果的请求码 */
	static final int REQUEST_SHARE = 4117;

	private final DPWebViewActivityForActivity activity;

	public MorePopupListener(DPWebViewActivityForActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Object operate = v.getTag();
		// A view with a null tag or a tag that is not a String does nothing.
		if (!(operate instanceof String)) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("operate", (String) operate);
		// Calls the activity's onActivityResult directly, so the share handling runs at once on
		// the click's thread and not through the framework.
		activity.onActivityResult(REQUEST_SHARE, Activity.RESULT_OK, data);
	}
}
