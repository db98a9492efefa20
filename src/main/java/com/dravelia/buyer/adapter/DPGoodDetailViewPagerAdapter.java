package com.dravelia.buyer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 商品详情/商品大图的图片ViewPager适配器，每页是一个已经加载图片的View
 */
public class DPGoodDetailViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> childPages;

	public DPGoodDetailViewPagerAdapter(ArrayList<View> childPages) {
		this.childPages = childPages;
	}

	@Override
	public int getCount() {
		return childPages == null ? 0 : childPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = childPages.get(position);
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
