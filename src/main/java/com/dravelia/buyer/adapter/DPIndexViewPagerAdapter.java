package com.dravelia.buyer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页广告轮播ViewPager适配器，刷新时通过setViews换入新的广告页
 */
public class DPIndexViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public DPIndexViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	public void setViews(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 换入新页面后让ViewPager重建所有页
		int index = views == null ? -1 : views.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
