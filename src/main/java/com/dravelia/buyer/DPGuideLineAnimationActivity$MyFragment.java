package com.dravelia.buyer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The lint check is suppressed because the fragment takes its page data through constructor
 * arguments rather than a Bundle.
 */
@SuppressLint("ValidFragment")
public class DPGuideLineAnimationActivity$MyFragment extends Fragment {

	private int position;
	final DPGuideLineAnimationActivity activity;

	public DPGuideLineAnimationActivity$MyFragment(DPGuideLineAnimationActivity mActivity, int position) {
		activity = mActivity;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView iv = new ImageView(getActivity());
		// position must lie in 0..2, within guideImageResIds, or the lookup throws.
		iv.setImageResource(DPGuideLineAnimationActivity.guideImageResIds[position]);
		return iv;
	}
}
