/*
 * Opens the main screen and then finishes the guide activity, so Back from the main screen does
 * not return to the guide.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.view.View;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;

/**
 * 引导页最后一页的点击：进入主界面并关闭引导页
 */
public class GuideLineClickListener implements View.OnClickListener {

	private final DPGuideLineAnimationActivity activity;

	public GuideLineClickListener(DPGuideLineAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DPChiefActivity.class));
		activity.finish();
	}
}
