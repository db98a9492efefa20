/*
 * Adds nothing to DPSelectionViewPagerAdapter: its constructor only hands the list of page views
 * to the superclass.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.view.View;

import com.dravelia.buyer.adapter.DPSelectionViewPagerAdapter;

import java.util.List;

/**
 * 批发店铺页（在售/预订）的ViewPager适配器
 */
public class DPReservationPagerAdapter extends DPSelectionViewPagerAdapter {

	public DPReservationPagerAdapter(List<View> views) {
		super(views);
	}
}
