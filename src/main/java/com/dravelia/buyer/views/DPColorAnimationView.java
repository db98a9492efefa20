/*
 * Fades this view's background between per-page colors as a ViewPager scrolls, and forwards every
 * page event to an optional listener. setViewPager must supply the page count before scrolling
 * starts, because onPageScrolled uses it to decide whether a next color exists.
 */
package com.dravelia.buyer.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页背景：背景色跟随 ViewPager 的滑动位置在各页颜色之间渐变。
 * setViewPager 后本控件成为 ViewPager 的页面监听（替换 ViewPager 原有的 setOnPageChangeListener 监听），
 * 页面事件再转给 setOnPageChangeListener 设置的监听。
 */
public class DPColorAnimationView extends View implements ViewPager.OnPageChangeListener {

	/** 各页的背景色，页数多于颜色数时循环使用 */
	private static final int[] PAGE_COLORS = { 0xFFFF7A6B, 0xFF5CC4E8, 0xFF8ED06A };

	private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private int mPageCount;

	public DPColorAnimationView(Context context) {
		super(context);
	}

	public DPColorAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 绑定 ViewPager，count 为页数
	 */
	public void setViewPager(ViewPager viewPager, int count) {
		mPageCount = count;
		viewPager.setOnPageChangeListener(this);
		// Paints the current page's color at once, so the background is right before any scroll
		// event arrives.
		setBackgroundColor(colorOf(viewPager.getCurrentItem()));
	}

	/**
	 * 设置接收 ViewPager 页面事件的监听
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	private int colorOf(int page) {
		// The index is the page modulo 3, so page 4 takes the second color.
		return PAGE_COLORS[page % PAGE_COLORS.length];
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int color;
		// Position 0 with offset 0.25 is a quarter of the way from page 0's color to page 1's. The
		// last page has no neighbour, so its own color is used as is.
		if (position + 1 < mPageCount) {
			color = (Integer) mArgbEvaluator.evaluate(positionOffset, colorOf(position), colorOf(position + 1));
		} else {
			color = colorOf(position);
		}
		setBackgroundColor(color);
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
