/*
 * Logs each guide page index as it becomes selected and ignores scroll progress and scroll state
 * changes.
 */
package com.dravelia.buyer;

import android.support.v4.view.ViewPager;

import com.dravelia.buyer.util.DPLog;

/**
 * 引导页翻页监听：记录当前页
 */
public class GuideLinePageChangeListener implements ViewPager.OnPageChangeListener {

	private static final String TAG = GuideLinePageChangeListener.class.getSimpleName();
	private final DPGuideLineAnimationActivity activity;

	public GuideLinePageChangeListener(DPGuideLineAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs when a new page becomes selected, which can happen before the scroll settles. The
		// position is zero-based.
		DPLog.d(TAG, "guide page " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
