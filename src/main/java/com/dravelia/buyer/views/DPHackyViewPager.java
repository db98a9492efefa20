/*
 * ViewPager whose intercept step catches IllegalArgumentException from the parent implementation
 * and then declines to intercept. The event then goes on to the child and the exception does not
 * propagate.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点触控缩放图片时 ViewPager 会抛 IllegalArgumentException（pointerIndex out of range），
 * 这里吞掉该异常，不拦截这次事件。
 */
public class DPHackyViewPager extends ViewPager {

	public DPHackyViewPager(Context context) {
		super(context);
	}

	public DPHackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
