/*
 * Adapts a list of ready-made Views to a PagerAdapter. Each page's key object is the View itself,
 * so instantiateItem attaches views.get(position) and returns it, and destroyItem detaches it
 * again. The list is protected so subclasses can read or replace it.
 */
package com.dravelia.buyer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 精选页/引导页的ViewPager适配器：每一页就是传入列表中对应位置的View。
 * 商品图片、首页广告、批发专区的页面适配器都以它为基础。
 */
public class DPSelectionViewPagerAdapter extends PagerAdapter {
	protected List<View> views;

	public DPSelectionViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// 同一个View不能同时挂在两个父容器上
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
