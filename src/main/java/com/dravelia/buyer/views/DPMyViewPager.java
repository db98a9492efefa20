package com.dravelia.buyer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 精选页的 ViewPager（新品/热销/特卖三页），布局中使用
 */
public class DPMyViewPager extends ViewPager {

	public DPMyViewPager(Context context) {
		super(context);
	}

	public DPMyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
