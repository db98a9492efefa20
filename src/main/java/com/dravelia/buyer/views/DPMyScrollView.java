/*
 * ScrollView that reports its new vertical offset to one listener on each scroll change, and
 * exposes computeVerticalScrollRange publicly.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class DPMyScrollView extends ScrollView {

	/**
	 * 每次滚动位置变化时回调，scrollY 为当前纵向滚动距离
	 */
	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public DPMyScrollView(Context context) {
		super(context);
	}

	public DPMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset t is passed on; the horizontal and old values are dropped.
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 内容总高度，供判断是否滚动到底部
	 */
	@Override
	public int computeVerticalScrollRange() {
		// The method is widened from protected to public, and the value comes from ScrollView
		// unchanged.
		return super.computeVerticalScrollRange();
	}
}
