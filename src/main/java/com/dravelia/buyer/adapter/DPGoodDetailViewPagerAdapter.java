/*
 * Reuses the base pager adapter unchanged; each page is the view at its position in the given
 * list.
 */
package com.dravelia.buyer.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 商品详情/商品大图的图片ViewPager适配器，每页是一个已经加载图片的View
 */
public class DPGoodDetailViewPagerAdapter extends DPSelectionViewPagerAdapter {

	public DPGoodDetailViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
