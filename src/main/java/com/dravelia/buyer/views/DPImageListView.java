/*
 * ListView that records where each gesture starts. If the gesture starts inside the visible area
 * of the ViewPager given to setViewPager, the list stops intercepting once the finger moves more
 * sideways than vertically. With no ViewPager, or for any other gesture, ListView's own intercept
 * logic runs.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * 头部放图片 ViewPager 的 ListView。手指按在 ViewPager 上横向滑动时，
 * 不让自己和外层（如 ScrollView）拦截事件，使图片能左右翻页。
 */
public class DPImageListView extends ListView {

	private ViewPager mViewPager;
	private float downX;
	private float downY;
	private boolean onPager;
	private final Rect pagerRect = new Rect();

	public DPImageListView(Context context) {
		super(context);
	}

	public DPImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 指定头部中的图片 ViewPager
	 */
	public void setViewPager(ViewPager viewPager) {
		this.mViewPager = viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			onPager = false;
			if (mViewPager != null && mViewPager.isShown()
					&& mViewPager.getGlobalVisibleRect(pagerRect)) {
				// Raw screen coordinates are truncated to ints and tested against the pager's
				// visible rectangle.
				onPager = pagerRect.contains((int) downX, (int) downY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (onPager) {
				float dx = Math.abs(ev.getRawX() - downX);
				float dy = Math.abs(ev.getRawY() - downY);
				if (dx > dy) {
					// 横向滑动交给 ViewPager
					ViewParent parent = getParent();
					if (parent != null) {
						// This request stays in force for the parents until the gesture ends.
						parent.requestDisallowInterceptTouchEvent(true);
					}
					// Returning false lets this move reach the ViewPager.
					return false;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
