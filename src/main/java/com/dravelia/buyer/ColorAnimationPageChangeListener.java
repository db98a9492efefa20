/*
 * Rotates the three person images of the guide screen in step with the ViewPager's scroll
 * position. The activity supplies the images through its static fields and the screen size for the
 * pivot.
 */
package com.dravelia.buyer;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 引导页颜色动画的翻页监听：三个人物围绕屏幕底部中心各相隔 120 度，
 * 随翻页进度一起转动，当前页的人物转到正上方。
 */
public class ColorAnimationPageChangeListener implements ViewPager.OnPageChangeListener {

	private final DPGuideLineAnimationActivity activity;

	public ColorAnimationPageChangeListener(DPGuideLineAnimationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// A full page turn adds 120 degrees. For example, position 1 with offset 0.5 gives turned
		// = 180, so the images stand at -180, -60 and 60 degrees.
		float turned = (position + positionOffset) * 120f;
		rotate(DPGuideLineAnimationActivity.person1Image, 0f - turned);
		rotate(DPGuideLineAnimationActivity.person2Image, 120f - turned);
		rotate(DPGuideLineAnimationActivity.person3Image, 240f - turned);
	}

	private void rotate(ImageView person, float degrees) {
		// Start and end angles are equal and the duration is 0, so the animation only sets a fixed
		// pose; fillAfter keeps that pose after the animation ends.
		RotateAnimation ra = new RotateAnimation(degrees, degrees, Animation.ABSOLUTE, activity.getScreenWidth() / 2,
				Animation.ABSOLUTE, activity.getScreenHeight());
		ra.setDuration(0);
		ra.setFillAfter(true);
		person.startAnimation(ra);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
