/*
 * Declares a page indicator that listens for page changes, binds to a DPHackyViewPager (optionally
 * at a start page), and supports refresh, page selection and listener forwarding.
 */
package com.dravelia.buyer.views;

import android.support.v4.view.ViewPager;

public interface DPPageIndicatorForHackyViewPager extends ViewPager.OnPageChangeListener {

	public void setViewPager(DPHackyViewPager viewPager);

	public void setViewPager(DPHackyViewPager viewPager, int initialPosition);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
