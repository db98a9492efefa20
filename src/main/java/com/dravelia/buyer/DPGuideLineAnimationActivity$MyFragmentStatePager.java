package com.dravelia.buyer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Builds a new fragment for every page requested; the page count comes from guideImageResIds.
 */
public class DPGuideLineAnimationActivity$MyFragmentStatePager extends FragmentStatePagerAdapter {

	final DPGuideLineAnimationActivity activity;

	public DPGuideLineAnimationActivity$MyFragmentStatePager(DPGuideLineAnimationActivity myActivity,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		activity = myActivity;
	}

	@Override
	public Fragment getItem(int position) {
		return new DPGuideLineAnimationActivity$MyFragment(activity, position);
	}

	@Override
	public int getCount() {
		// Tying the count to the drawable array keeps getItem within valid indices.
		return DPGuideLineAnimationActivity.guideImageResIds.length;
	}
}
