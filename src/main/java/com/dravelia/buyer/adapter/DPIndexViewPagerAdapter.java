/*
 * Banner pager adapter whose page list can be swapped through setViews.
 */
package com.dravelia.buyer.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 首页广告轮播ViewPager适配器，刷新时通过setViews换入新的广告页
 */
public class DPIndexViewPagerAdapter extends DPSelectionViewPagerAdapter {

	public DPIndexViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}

	public void setViews(ArrayList<View> views) {
		// Only the reference changes; notifyDataSetChanged still has to be called before the
		// ViewPager asks getItemPosition again.
		this.views = views;
	}

	@Override
	public int getItemPosition(Object object) {
		// 换入新页面后让ViewPager重建所有页
		int index = views == null ? -1 : views.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
