/*
 * Adds nothing to DPSelectionViewPagerAdapter: its constructor takes an ArrayList of page views
 * and passes it unchanged to the superclass.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.view.View;

import com.dravelia.buyer.adapter.DPSelectionViewPagerAdapter;

import java.util.ArrayList;

/**
 * 批发专区商品详情头部的图片ViewPager适配器
 */
public class DPZoneViewPagerAdapter extends DPSelectionViewPagerAdapter {

	public DPZoneViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
