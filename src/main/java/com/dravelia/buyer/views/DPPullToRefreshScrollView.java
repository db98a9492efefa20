package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的 ScrollView，内容通过 getRefreshableView().addView(...) 加入
 */
public class DPPullToRefreshScrollView extends DPPullToRefreshBaseForRefreshScrollView<DPMyScrollView> {

	public DPPullToRefreshScrollView(Context context) {
		super(context);
	}

	public DPPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected DPMyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		DPMyScrollView scrollView = new DPMyScrollView(context);
		scrollView.setVerticalFadingEdgeEnabled(false);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}
}
