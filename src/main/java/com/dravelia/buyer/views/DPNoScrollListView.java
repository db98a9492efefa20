/*
 * ListView whose onMeasure replaces the parent's height spec and keeps only the width spec.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：按全部内容测量高度，用于嵌在 ScrollView 里。
 */
public class DPNoScrollListView extends ListView {

	public DPNoScrollListView(Context context) {
		super(context);
	}

	public DPNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 leaves room for the mode bits at the top of a MeasureSpec, giving
		// the largest legal size. AT_MOST lets the list measure all its items.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
