/*
 * Finishes the activity it was built with on any click, which dismisses the overlay and shows the
 * screen beneath it again.
 */
package com.dravelia.buyer.activity.homepage;

import android.app.Activity;
import android.view.View;

/**
 * 首页引导浮层的点击：点一下浮层即关闭，露出下面的首页
 */
public class CoverClickListener implements View.OnClickListener {

	private final Activity activity;

	public CoverClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		// 关闭浮层时不播放动画效果
		activity.overridePendingTransition(0, 0);
	}
}
