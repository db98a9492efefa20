/*
 * Builds a three-page guide screen: setupViews inflates three page layouts, hands them to a
 * ViewPager through DPSelectionViewPagerAdapter, and ties the pager to a DPColorAnimationView with
 * a page count of 3. The three person images live in public static fields shared by every
 * instance, and onDestroy clears each one only while it still belongs to this instance. Before any
 * paging, the second and third images are fixed at rotated poses by zero-length rotations that
 * keep their end state. A fragment pager adapter over guideImageResIds is also defined, sized by
 * that array.
 */
package com.dravelia.buyer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelia.buyer.adapter.DPSelectionViewPagerAdapter;
import com.dravelia.buyer.views.DPColorAnimationView;

import java.util.ArrayList;

public class DPGuideLineAnimationActivity extends FragmentActivity {

	private static final String TAG = DPGuideLineAnimationActivity.class.getSimpleName();
	ViewPager viewPager;
	/**
	 * One drawable per fragment page; its length of 3 is MyFragmentStatePager.getCount, and
	 * MyFragment indexes it by position, so positions 0 to 2 are valid.
	 */
	static final int[] guideImageResIds = { R.drawable.yuan1, R.drawable.yuan2, R.drawable.yuan3 };

	public static ImageView person1Image;
	public static ImageView person2Image;
	public static ImageView person3Image;

	DPColorAnimationView colorAnimationView;
	private ArrayList pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_backgroundcolor_main);
		MyFragmentStatePager pagerAdapter = new MyFragmentStatePager(this, getSupportFragmentManager());
		// Found before setupViews, which calls setViewPager and setOnPageChangeListener on it.
		colorAnimationView = (DPColorAnimationView) findViewById(R.id.ColorAnimationView);

		setupViews();
	}

	/**
	 * Comparing getContext to this keeps a newer instance's images when an older instance is
	 * destroyed after the newer one has already stored its own.
	 */
	@Override
	protected void onDestroy() {
		// Only drop the shared references if they still point at this activity's views.
		if (person1Image != null && person1Image.getContext() == this) {
			person1Image = null;
		}
		if (person2Image != null && person2Image.getContext() == this) {
			person2Image = null;
		}
		if (person3Image != null && person3Image.getContext() == this) {
			person3Image = null;
		}
		super.onDestroy();
	}

	private void setupViews() {

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageViews = new ArrayList();
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.viewpage_guideline_one, null);
		View view2 = inflater.inflate(R.layout.viewpage_guideline_two, null);
		View view3 = inflater.inflate(R.layout.viewpage_guideline_three, null);

		person1Image = (ImageView) view1.findViewById(R.id.person1);
		person2Image = (ImageView) view2.findViewById(R.id.person2);
		person3Image = (ImageView) view3.findViewById(R.id.person3);

		// Reassigns the shared fields from the activity's own content view, replacing the
		// references taken from the inflated pages just above.
		person1Image = (ImageView) findViewById(R.id.person1);
		person2Image = (ImageView) findViewById(R.id.person2);
		person3Image = (ImageView) findViewById(R.id.person3);

		// Only the third page reacts to clicks.
		view3.setOnClickListener(new GuideLineClickListener(this));

		RelativeLayout.LayoutParams params = null;
		// Height follows width at 771/640; a 1080-pixel width gives 1080*771 = 832680, and
		// 832680/640 truncates to 1301.
		params = new RelativeLayout.LayoutParams(getScreenWidth(), getScreenWidth() * 771 / 640);

		// 旋转动画 360/3*1（120度） 360/3*2（240度）

		float cx2 = person2Image.getWidth() / 2.0f;
		float cy2 = person2Image.getHeight() / 1.0f;
		// Start and end angles are both 120 degrees, pivoting at the screen's horizontal center
		// and full screen height; with duration 0 and fill-after the image simply shows, and
		// stays, turned 120 degrees.
		RotateAnimation RA2 = new RotateAnimation(60f + 60f, 60f + 60f, Animation.ABSOLUTE, getScreenWidth() / 2, Animation.ABSOLUTE,
				getScreenHeight());
		RA2.setDuration(0);
		RA2.setFillAfter(true);
		person2Image.startAnimation(RA2);

		float cx3 = person3Image.getWidth() / 2.0f;
		float cy3 = person3Image.getHeight() / 2.0f;
		// Same fixed pose at 240 degrees, so with the unrotated first image the three sit a third
		// of a turn apart around one pivot.
		RotateAnimation RA3 = new RotateAnimation(240f, 240f, Animation.ABSOLUTE, getScreenWidth() / 2, Animation.ABSOLUTE,
				getScreenHeight());
		RA3.setDuration(0);
		RA3.setFillAfter(true);
		person3Image.startAnimation(RA3);

		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);
		// Page index follows add order: 0 is view1, 2 is view3.
		viewPager.setAdapter(new DPSelectionViewPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new GuideLinePageChangeListener(this));

		// The count passed here equals the number of pages added above.
		colorAnimationView.setViewPager(viewPager, 3);

		colorAnimationView.setOnPageChangeListener(new ColorAnimationPageChangeListener(this));
	}

	// 得到屏幕宽度
	final int getScreenWidth() {
		// Filled fresh from the default display on each call rather than cached.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	// 得到屏幕高度
	final int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Shows the drawable at guideImageResIds[position]; the lint suppression covers the
	 * constructor that takes arguments.
	 */
	@SuppressLint("ValidFragment")
	public static class MyFragment extends Fragment {

		private int position;
		final DPGuideLineAnimationActivity activity;

		public MyFragment(DPGuideLineAnimationActivity mActivity, int position) {
			activity = mActivity;
			this.position = position;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A new ImageView is built on each call with the hosting activity as context; inflater
			// and container are not used.
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(DPGuideLineAnimationActivity.guideImageResIds[position]);
			return iv;
		}
	}

	public static class MyFragmentStatePager extends FragmentStatePagerAdapter {

		final DPGuideLineAnimationActivity activity;

		public MyFragmentStatePager(DPGuideLineAnimationActivity myActivity,
				FragmentManager fragmentManager) {
			super(fragmentManager);
			activity = myActivity;
		}

		@Override
		public Fragment getItem(int position) {
			// A state pager may discard and re-request fragments, so each page is rebuilt from its
			// position alone.
			return new MyFragment(activity, position);
		}

		@Override
		public int getCount() {
			return DPGuideLineAnimationActivity.guideImageResIds.length;
		}
	}
}
