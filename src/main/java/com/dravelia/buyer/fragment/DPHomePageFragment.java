/*
 * Builds and runs the buyer home screen: an auto-advancing ad banner, a timed special-sale banner
 * with a countdown, three hot-sale tiles, up to eight seasonal category tiles and a two-column
 * "guess you like" goods list, all inside one pull-to-refresh scroll view. Content comes from a
 * cached JSON index file in app-private storage, and the index request is refreshed when that
 * cache is missing or stale. Every successful response is written back to both cache files with a
 * timestamp. A single Handler drives the banner loop, the one-second countdown and the cache
 * display, and onDestroy stops those loops. At view creation the fragment also asks the server for
 * the latest version and can download, signer-check and install an update package.
 */
package com.dravelia.buyer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsListActivity;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.activity.homepage.DPWebViewActivity;
import com.dravelia.buyer.activity.mycenter.DPGoodsCollectionActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSelectCouponsActivity;
import com.dravelia.buyer.adapter.DPGuessGoodsAdapter;
import com.dravelia.buyer.adapter.DPIndexViewPagerAdapter;
import com.dravelia.buyer.datamodel.DPAdvModel;
import com.dravelia.buyer.datamodel.DPIndexSpecialSellAdvModel;
import com.dravelia.buyer.datamodel.DPSelectionItemModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datamodel.DPThirdLevelClassOfGoodsModel;
import com.dravelia.buyer.datamodel.DPTodayHotSaleAdvModel;
import com.dravelia.buyer.datarequest.DPIndexResponse;
import com.dravelia.buyer.datarequest.DPVersionResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.huewu.pla.lib.MultiColumnListViewForNoScroll;
import com.dravelia.buyer.huewu.pla.lib.internal.PLA_AdapterView;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPImageListView;
import com.dravelia.buyer.views.DPMyScrollView;
import com.dravelia.buyer.views.DPMyScrollView.OnScrollListener;
import com.dravelia.buyer.views.DPPullToRefreshBaseForRefreshScrollView.OnRefreshListener;
import com.dravelia.buyer.views.DPPullToRefreshScrollView;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.zxing.CaptureActivity;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.apache.http.util.EncodingUtils;

/**
 * 买家首页
 */
@SuppressLint("HandlerLeak")
public class DPHomePageFragment extends Fragment implements OnClickListener {

	/**
	 * Log tag, also used by the static download helper, which has no instance to log through.
	 */
	private static final String TAG = DPHomePageFragment.class.getName();

	private View fragmentView;

	private LayoutInflater layoutInflater = null;

	/**
	 * Message code posted from the download thread when the update fails; the handler shows a
	 * toast and dismisses the progress dialog.
	 */
	protected static final int DOWN_ERROR = 0;

	private View headview;

	private View allInScrollView;

	/**
	 * Shortcut buttons that open pages needing a signed-in user; each one checks the stored token
	 * first.
	 */
	private TextView draveliaCircleTv, couponsTv, goodsCollectedTv;

	/**
	 * Back-to-top button that lives in the activity's layout, not in this fragment's view. It is
	 * looked up lazily on the first scroll event.
	 */
	private RelativeLayout goBackTopRl;

	private DPPullToRefreshScrollView mPullRefreshScrollView;

	private DPMyScrollView mScrollView;

	/**
	 * Host activity cast at view creation; request callbacks and ad clicks use it as their
	 * context.
	 */
	private DPChiefActivity activity;

	/**
	 * Set when the fragment is recreated from saved state, so the next getIndexData call skips its
	 * request once and then clears the flag.
	 */
	private boolean isIndex = false;

	/**
	 * True until the banner is first filled, so the five-second auto-advance loop is started only
	 * once however often the data is refreshed.
	 */
	private boolean isFirshShowDataInView = true;

	private boolean isNetError = false;

	/**
	 * Progress dialog for the update download, shared between the UI thread and the download
	 * thread.
	 */
	public ProgressDialog pd;

	// 下載的网络链接
	private String version = null;

	private String versionUrl = null;

	private String newVersionName = "";

	/**
	 * Banner page saved before a pull-to-refresh, so the rebuilt banner's progress mark can return
	 * to it. It is reset to 0 when fewer pages come back.
	 */
	private int currentPosition = 0;

	/**
	 * True while a countdown tick is pending, so a refresh does not start a second ticking loop.
	 */
	boolean isContinueNeedTimeDown = false;

	/**
	 * Set in onDestroy and cleared in onResume. A cache-display message that arrives after
	 * destruction is then ignored.
	 */
	private boolean isNeedShowDataInView = false;

	/**
	 * Created with the default constructor, so the handler runs on the looper of the thread that
	 * constructs the fragment. Background threads post their UI work through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWN_ERROR:
				DPUIUtils.getInstance().showToast(
						DPHomePageFragment.this.getActivity(),
						R.string.mycenter_download_fail);
				if (pd != null) {
					pd.dismiss();
				}
				break;
			// Banner auto-advance. It moves one page forward and wraps from the last page back to
			// 0, then reposts itself every 5 s. Once started, the loop keeps running until onDestroy
			// removes its message.
			case 1:
				int index = advesViewPager.getCurrentItem();
				if (index == allAdvesChildPagesList.size() - 1) {
					index = 0;
				} else {
					index++;
				}
				advesViewPager.setCurrentItem(index);
				handler.sendEmptyMessageDelayed(1, 5 * 1000);
				break;
			// Countdown tick. The server time is advanced locally by 1000 ms each second instead
			// of being fetched again, so the display counts from the last loaded systemTime. The
			// tick reposts itself until endTimeL is no longer after systemTimeL, then the section
			// is hidden, or until onDestroy removes its message.
			case 4105: // 更新倒计时时间的页面
				isContinueNeedTimeDown = true;
				if (isNeedShowDownTime()) {
					specialSellingAllLayoutRl.setVisibility(View.VISIBLE);
					specialSellingDownTimeHourTv
							.setText(needShowDownTimeHourValue());
					specialSellingDownTimeMinutesTv
							.setText(needShowDownTimeMinuteValue());
					specialSellingDownTimeSecondTv
							.setText(needShowDownTimeSecondValue());

					systemTimeL = systemTimeL + 1000;
					handler.sendEmptyMessageDelayed(4105, 1000);
				} else {
					specialSellingAllLayoutRl.setVisibility(View.GONE);
					isContinueNeedTimeDown = false;
				}
				break;
			case 4112:
				if (!isNeedShowDataInView) {
					// 把缓存的文件数据显示到界面
					showIndexCacheJsonDataInView();
				}
				break;
			}
			// Each case ends with break, so the base handler also runs for every message.
			super.handleMessage(msg);
		}
	};
	/**
	 * Banner pager inflated inside headview, which is attached as a header to
	 * listviewForViewpager.
	 */
	private ViewPager advesViewPager; // 首页的ViewPager
	private LinearLayout advesProgressMarkLL;// 首页 viewpager 选择的 progressmark
	/**
	 * One dot per banner page, rebuilt on each data load in the same order as
	 * allAdvesChildPagesList.
	 */
	private ArrayList<ImageView> advProgressMarkList;
	private ArrayList<View> allAdvesChildPagesList;
	private ImageView todayHotFirstIv, todayHotSecondIv, todayHotThirdIv;
	/**
	 * Eight seasonal category tiles; the click handler maps each one by view id to an index from 0
	 * to 7 in inseasonHotClassModels.
	 */
	private ImageView hotInseasonFirst, hotInseasonSecond, hotInseasonThird,
			hotInseasonFourth;
	private ImageView hotInseasonFifth, hotInseasonSixth, hotInseasonSeventh,
			hotInseasonEighth;
	private ImageView singlePicIv;
	private ImageView specialSellingIv;
	private DPGuessGoodsAdapter guessGoodsAdapter;
	private MultiColumnListViewForNoScroll guessGoodsListView;
	private RelativeLayout specialSellingAllLayoutRl;
	private TextView specialSellingDownTimeHourTv, specialSellingDownTimeMinutesTv, specialSellingDownTimeSecondTv;
	private LinearLayout specialSellingDownTimeLayoutLl;

	/**
	 * Hosts the banner header; the pager itself is also handed to it through setViewPager.
	 */
	private DPImageListView listviewForViewpager;

	private DPIndexViewPagerAdapter viewPagerAdapter;

	private DPAdvModel singleAdvModel;

	private DPAdvModel advModelForSingleAdv;

	private ArrayList<DPTodayHotSaleAdvModel> todayHotSaleModels;

	private ArrayList<DPShopModel> shopModels;

	private ArrayList<DPAdvModel> dpAdvModels;

	private ArrayList<DPSelectionItemModel> guessGoodsModels;

	private DPIndexSpecialSellAdvModel specialSellAdvModel;

	private Date systemDate;
	private Date discountStartDate;
	private Date discountEndDate;

	private String systemTime;
	private String saleStartTime;
	private String saleEndTime;

	private ArrayList<DPThirdLevelClassOfGoodsModel> inseasonHotClassModels;
	private String description;

	/**
	 * Raw JSON read from one of the two cache files. The 4112 message parses it on the handler
	 * thread.
	 */
	private String cacheJsonStringData;

	/**
	 * Time of the last successful index save, read from shared preferences to decide whether the
	 * cache is older than ten minutes.
	 */
	private Long cacheDataTime;

	private Long currentTime;

	/**
	 * Millisecond forms of the three sale times. systemTimeL is advanced by the countdown tick,
	 * while the other two change only when data is loaded.
	 */
	private long systemTimeL;
	private long startTimeL;
	private long endTimeL;

	private DPIndexResponse indexResponse;

	/**
	 * Running total of guess-list tile heights. It is reset to 0 after each layout so the next
	 * load starts fresh.
	 */
	private int guessHeight;

	/**
	 * Returns null when the server time is not yet after the sale start; setting null text on the
	 * TextView leaves the field blank.
	 */
	private String needShowDownTimeHourValue() {
		String downTimeHour = null;
		if (systemTimeL > startTimeL) {
			downTimeHour = calculateHourTime(endTimeL, systemTimeL);
		}
		return downTimeHour;
	}

	private String needShowDownTimeMinuteValue() {
		String downTimeMinute = null;
		if (systemTimeL > startTimeL) {
			downTimeMinute = calculateMinuteTime(endTimeL, systemTimeL);
		}
		return downTimeMinute;
	}

	private String needShowDownTimeSecondValue() {
		String downTimeSecond = null;
		if (systemTimeL > startTimeL) {
			downTimeSecond = calculateSecondTime(endTimeL, systemTimeL);
		}
		return downTimeSecond;
	}

	/**
	 * Hours are the whole difference divided by 3,600,000 and are not wrapped at 24, so two days
	 * left shows "48". For a difference of 3,725,000 ms this gives 1, shown as "01". Values of 100
	 * hours or more keep all digits.
	 */
	private String calculateHourTime(long bigTime, long smallTime) {
		String hour = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(bigTime - smallTime);

		if (new StringBuilder(String.valueOf((int) ((bigTime - smallTime) / (1000 * 60 * 60)))).toString().length() == 1) {
			hour = "0"
					+ (int) ((bigTime - smallTime) / (1000 * 60 * 60));
		} else {
			hour = new StringBuilder(String.valueOf((int) ((bigTime - smallTime) / (1000 * 60 * 60)))).toString();
		}
		return hour;
	}

	/**
	 * Minutes part of the difference, zero-padded. For a difference of 3,725,000 ms, this gives 2,
	 * shown as "02".
	 */
	private String calculateMinuteTime(long bigTime, long smallTime) {
		String minue = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int minutes = (int) ((bigTime - smallTime) / (1000 * 60) % 60);
		if (new StringBuilder(String.valueOf(minutes)).toString().length() == 1) {
			minue = "0" + minutes;
		} else {
			minue = new StringBuilder(String.valueOf(minutes)).toString();
		}

		return minue;
	}

	/**
	 * Reads the seconds field of a Date built from the difference, then pads single digits with a
	 * leading zero.
	 */
	private String calculateSecondTime(long bigTime, long smallTime) {
		String second = null;
		Date d = new Date(bigTime - smallTime);

		if (new StringBuilder(String.valueOf(d.getSeconds())).toString()
				.length() == 1) {
			second = "0" + d.getSeconds();
		} else {
			second = new StringBuilder(String.valueOf(d.getSeconds()))
					.toString();
		}

		return second;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the views, wires refresh and scroll handling, loads cached or fresh data through
		// initUI, then starts the version check.
		DPLog.d(TAG, "onCreateView……Of……DPHomePageFragment");

		activity = (DPChiefActivity) getActivity();
		// Makes this fragment contribute the scanner menu item declared in onCreateOptionsMenu.
		setHasOptionsMenu(true);

		if (activity != null) {
			activity.showTitleHeadline(null);
		}
		fragmentView = inflater.inflate(R.layout.fragment_index, container,
				false);
		// Holds the whole scrolling content; it is added as the only child of the pull-to-refresh
		// scroll view, and every section's views are found in it.
		allInScrollView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_index_for_freshscrollview, null);
		mPullRefreshScrollView = (DPPullToRefreshScrollView) fragmentView
				.findViewById(R.id.fragment_index_scroll_view);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mScrollView.addView(allInScrollView);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Saves the visible banner page before reloading, so the refreshed
						// banner's selected dot is kept when the page still exists.
						currentPosition = advesViewPager.getCurrentItem();
						getIndexData();
					}
				});

		mScrollView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {

				if (goBackTopRl == null) {
					goBackTopRl = (RelativeLayout) getActivity()
							.findViewById(R.id.fragment_index_goback_top_rl);
					goBackTopRl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							goBackTopRl.setVisibility(View.GONE);
							mScrollView.scrollTo(0, 0);
						}
					});
				}

				// The button shows once the bottom edge of the visible area passes 100 px below
				// the window height. With a 1280 px window and a 1100 px scroll view, it appears
				// after scrolling past 280 px.
				if (mScrollView.getScrollY() + mScrollView.getHeight() > getWindowHeight() + 100) {
					goBackTopRl.setVisibility(View.VISIBLE);
				} else {
					goBackTopRl.setVisibility(View.GONE);
				}

			}
		});
		initUI();
		// The timestamp parameter is the formatted current time, as getIndexData sends.
		getVersionMethod(DPResourceUtil.getDateFormatString(new Date()));
		return fragmentView;
	}

	/**
	 * The init order matters: initViewPagerAdvUI creates headview and the pager before any data is
	 * shown, and listviewForViewpager is found before prepareShowIndexCacheJsonDataInView removes
	 * its header.
	 */
	void initUI() {
		initViewPagerAdvUI();
		initSpecialSellUI();
		initTodayHotUI();
		initSinglePictureUI();
		initInSeasonEightPicUI();
		initGuessGoodUI();

		listviewForViewpager = (DPImageListView) allInScrollView
				.findViewById(R.id.lv_main);

		draveliaCircleTv = (TextView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_dravelia_circle_tv);
		couponsTv = (TextView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_coupons_tv);
		goodsCollectedTv = (TextView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_goods_collected_tv);

		draveliaCircleTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next page opens only when activity.judgeTokenIsNull accepts the stored
				// "token" preference; otherwise nothing starts here.
				if (activity.judgeTokenIsNull(getActivity(),
						DPSharedPreferences.getInstance(getActivity())
								.getStringDefaultValue(
										"token"))) {
					Intent intent = new Intent(getActivity(),
							DPZoneChiefActivity.class);
					startActivity(intent);
				}
			}
		});

		couponsTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity.judgeTokenIsNull(getActivity(),
						DPSharedPreferences.getInstance(getActivity())
								.getStringDefaultValue(
										"token"))) {
					Intent intent = new Intent(getActivity(),
							DPSelectCouponsActivity.class);
					// Tells the coupons page it was opened from the shortcut, under the "mycenter"
					// source value.
					intent.putExtra("wherefrom", "mycenter");
					startActivity(intent);
				}
			}
		});

		goodsCollectedTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity.judgeTokenIsNull(getActivity(),
						DPSharedPreferences.getInstance(getActivity())
								.getStringDefaultValue(
										"token"))) {
					Intent intent = new Intent(getActivity(),
							DPGoodsCollectionActivity.class);
					startActivity(intent);
				}
			}
		});
		prepareShowIndexCacheJsonDataInView();
	}

	/**
	 * Sizes the tiles from screen width. On a 720 px screen the first tile is 360 by 360 and the
	 * other two are 360 by 180, so the two short tiles together match the first one's height.
	 */
	private void initTodayHotUI() {
		todayHotFirstIv = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_today_hot_sale_one_iv);
		LayoutParams paramsForTodayHotFirst = new LayoutParams(
				getWindowWidth() / 2, getWindowWidth() / 2);
		todayHotFirstIv.setLayoutParams(paramsForTodayHotFirst);

		todayHotSecondIv = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_today_hot_sale_two_iv);
		LayoutParams paramsForTodayHotSecond = new LayoutParams(
				getWindowWidth() / 2, getWindowWidth() / 4);
		todayHotSecondIv.setLayoutParams(paramsForTodayHotSecond);

		todayHotThirdIv = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_today_hot_sale_three_iv);
		LayoutParams paramsForTodayHotThird = new LayoutParams(
				getWindowWidth() / 2, getWindowWidth() / 4);
		todayHotThirdIv.setLayoutParams(paramsForTodayHotThird);
	}

	private void initViewPagerAdvUI() {
		// The banner header is inflated separately from the scroll content because it goes into
		// listviewForViewpager as a header view.
		layoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		headview = layoutInflater.inflate(R.layout.head_image, null);
		advesViewPager = (ViewPager) headview
				.findViewById(R.id.viewpager);
		advesProgressMarkLL = (LinearLayout) headview
				.findViewById(R.id.ll_point);

		advesViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the dot row in step with both swipes and the handler's
						// auto-advance.
						updateAdvesViewpagerProgressMark(position);
					}
				});
	}

	private void initGuessGoodUI() {
		guessGoodsListView = (MultiColumnListViewForNoScroll) allInScrollView
				.findViewById(R.id.fragment_index_guess_like_xlv);
		guessGoodsAdapter = new DPGuessGoodsAdapter(getActivity());
		guessGoodsListView.setAdapter(guessGoodsAdapter);
		guessGoodsListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(getActivity(),
								DPGoodsDetailActivity.class);
						// Uses the model list from the last load; the position maps directly to
						// guessGoodsModels because the adapter is filled from that same list.
						intent.putExtra("goodId", guessGoodsModels.get(position)
								.getSelectionGoodId());
						startActivity(intent);
					}
				});
	}

	/**
	 * All eight tiles get the same height, since 80/204 equals 160/408. On a 720 px screen the
	 * first tile is 480 by 282 and each of the others is 240 by 282.
	 */
	private void initInSeasonEightPicUI() {
		LayoutParams paramsForInseasonFirst = new LayoutParams(
				getWindowWidth() * 2 / 3, getWindowWidth() * 160 / 408);
		// One LayoutParams instance is shared by the seven smaller tiles.
		LayoutParams paramsForInseasonOthers = new LayoutParams(
				getWindowWidth() / 3, getWindowWidth() * 80 / 204);

		hotInseasonFirst = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_one_iv);
		hotInseasonFirst.setLayoutParams(paramsForInseasonFirst);

		hotInseasonSecond = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_two_iv);
		hotInseasonSecond.setLayoutParams(paramsForInseasonOthers);

		hotInseasonThird = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_three_iv);
		hotInseasonThird.setLayoutParams(paramsForInseasonOthers);

		hotInseasonFourth = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_four_iv);
		hotInseasonFourth.setLayoutParams(paramsForInseasonOthers);

		hotInseasonFifth = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_five_iv);
		hotInseasonFifth.setLayoutParams(paramsForInseasonOthers);

		hotInseasonSixth = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_six_iv);
		hotInseasonSixth.setLayoutParams(paramsForInseasonOthers);

		hotInseasonSeventh = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_seven_iv);
		hotInseasonSeventh.setLayoutParams(paramsForInseasonOthers);

		hotInseasonEighth = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_inseson_eight_iv);
		hotInseasonEighth.setLayoutParams(paramsForInseasonOthers);

		// The fragment's own onClick routes each tile by view id to its category index.
		hotInseasonFirst.setOnClickListener(this);
		hotInseasonSecond.setOnClickListener(this);
		hotInseasonThird.setOnClickListener(this);
		hotInseasonFourth.setOnClickListener(this);
		hotInseasonFifth.setOnClickListener(this);
		hotInseasonSixth.setOnClickListener(this);
		hotInseasonSeventh.setOnClickListener(this);
		hotInseasonEighth.setOnClickListener(this);
	}

	private void initSinglePictureUI() {
		singlePicIv = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_single_pic_iv);
		// Full width with a 640:180 aspect ratio; a 720 px screen gives a height of 202 px.
		LayoutParams paramsForSpecialSelling = new LayoutParams(
				LayoutParams.FILL_PARENT, getWindowWidth() * 180 / 640);
		singlePicIv.setLayoutParams(paramsForSpecialSelling);
	}

	private void initSpecialSellUI() {
		specialSellingIv = (ImageView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_special_selling_iv);
		RelativeLayout.LayoutParams paramsForSpecialSelling = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, getWindowWidth() * 180 / 640);
		specialSellingIv.setLayoutParams(paramsForSpecialSelling);
		specialSellingAllLayoutRl = (RelativeLayout) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_special_selling_rl);
		specialSellingDownTimeLayoutLl = (LinearLayout) allInScrollView.findViewById(R.id.fragment_index_for_freshscrollview_special_selling_down_time_layout_ll);
		specialSellingDownTimeHourTv = (TextView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_special_selling_down_time_hour_tv);
		specialSellingDownTimeMinutesTv = (TextView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_special_selling_down_time_minute_tv);
		specialSellingDownTimeSecondTv = (TextView) allInScrollView
				.findViewById(R.id.fragment_index_for_freshscrollview_special_selling_down_time_second_tv);
		// A click anywhere on the special-sale block opens the sale URL from the last loaded
		// model.
		specialSellingAllLayoutRl.setOnClickListener(this);
	}

	/**
	 * Loading order: the view pager header is detached first, then "indexcache.txt" is tried. If
	 * that cache has content, it is shown and fresh data is requested only when it is more than
	 * 10 minutes old. Otherwise
	 * "indexcacheforlaunch.txt" is shown if present, and fresh data is always requested.
	 */
	private void prepareShowIndexCacheJsonDataInView() {

		// Detaching the header first means showAdvesDataInViewPager, which adds it only when the
		// header count is zero, attaches it after data arrives.
		if (headview != null) {
			listviewForViewpager.removeHeaderView(headview);
		}
		try {
			cacheJsonStringData = readFile("indexcache.txt");
		} catch (IOException e) {
			DPLog.d(TAG, e.toString());
			DPLog.d(TAG, cacheJsonStringData);
			try {
				cacheJsonStringData = readFile("indexcacheforlaunch.txt");
			} catch (IOException e1) {
				DPLog.d(TAG, e1.toString());
			}
				if (cacheJsonStringData != null && cacheJsonStringData.length() > 0) {
					// The display is posted as message 4112 from a short-lived thread, so parsing
					// and view updates run on the handler's thread after initUI returns.
					new Thread(new Runnable() {

						@Override
						public void run() {
							handler.sendEmptyMessage(4112);
						}
					}).start();
				}
				currentTime = System.currentTimeMillis();
				cacheDataTime = DPSharedPreferences.getInstance(getActivity())
						.getLongValue("index_cache_data_time");

				// Ten minutes is 600,000 ms. A cache saved 11 minutes ago triggers a request; one
				// saved 9 minutes ago is shown as it is.
				if ((currentTime - cacheDataTime) > (10 * 60 * 1000)) {
					getIndexData();
				}
				return;
		}
		if (cacheJsonStringData != null && cacheJsonStringData.length() >= 1) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(4112);
				}
			}).start();
			currentTime = System.currentTimeMillis();
			cacheDataTime = DPSharedPreferences.getInstance(getActivity())
					.getLongValue("index_cache_data_time");
			if ((currentTime - cacheDataTime) > (10 * 60 * 1000)) {
				getIndexData();
			}
		} else {
			
			try {
				cacheJsonStringData = readFile("indexcacheforlaunch.txt");
			} catch (IOException e1) {
				DPLog.d(TAG, e1.toString());
			}
			if (cacheJsonStringData != null && cacheJsonStringData.length() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(4112);
					}
				}).start();
			}
			// The launch cache is only a fallback display, so a request is always made on this
			// path.
			getIndexData();
		}
	}

	/**
	 * Parses cacheJsonStringData and fills every section the same way a successful network
	 * response does, but writes no file.
	 */
	private void showIndexCacheJsonDataInView() {
		indexResponse = new DPIndexResponse(cacheJsonStringData);
		if (indexResponse != null) {

			// Ends any pull-to-refresh indicator before the views are refilled.
			mPullRefreshScrollView.resetHeader();
			dpAdvModels = indexResponse.getDpAdvModels();
			showAdvesDataInViewPager(dpAdvModels);

			todayHotSaleModels = indexResponse.getTodayHotSaleModels();
			showTodayHotSaleDataInImageView(todayHotSaleModels);

			inseasonHotClassModels = indexResponse.getInseasonHotClassModels();
			showInseasonHotClassInGridView(inseasonHotClassModels);

			shopModels = indexResponse.getShopModels();
			showBoutiqueInGridview(shopModels);

			singleAdvModel = indexResponse.getSingleAdvModel();// 单张广告图片
			specialSellAdvModel = indexResponse.getSpecialSellAdvModel();
			guessGoodsModels = indexResponse.getGuessGoodsModels();

			if (guessGoodsModels != null && guessGoodsModels.size() > 0) {
				guessGoodsListView.setVisibility(View.VISIBLE);
			}

			// Starting at 1 avoids dividing by zero when the first item's size fails to parse. A
			// later failure keeps the previous item's value, because both variables live outside
			// the loop.
			int imgWide = 1;
			int imgHeight = 1;

			for (int i = 0; i < guessGoodsModels.size(); i ++) {
				try {
					imgWide = Integer.valueOf(guessGoodsModels.get(i).getSelectionGoodImgWidth());
				} catch (Exception e) {
					DPLog.d(TAG, e.toString());
				}
				try {
					imgHeight = Integer.valueOf(guessGoodsModels.get(i).getSelectionGoodImgHeight());
				} catch (Exception e) {
					DPLog.d(TAG, e.toString());
				}
				// Each tile's height is its image scaled to half the screen width. On a 720 px
				// screen, a 400 by 600 image adds 720 * 600 / 800 = 540.
				guessHeight += getWindowWidth() * imgHeight / (imgWide * 2);
			}
			// Half of the summed heights plus 400 dp of slack sets the list height. Two 540 px
			// items at density 2 give 540 + 800 = 1340 px.
			LayoutParams paramesForGuessList = new LayoutParams(LayoutParams.FILL_PARENT, guessHeight / 2 + dip2px(getActivity(), 400));
			guessGoodsListView.setLayoutParams(paramesForGuessList);

			guessHeight = 0;

			systemTime = specialSellAdvModel.getSystemTime();
			saleStartTime = specialSellAdvModel.getSaleStartTime();
			saleEndTime = specialSellAdvModel.getSaleEndTime();

			// The sale times must be parsed into milliseconds before showHotSingleAdvInView starts
			// the countdown, which reads them.
			initSpecialSellTiem();
			showHotSingleAdvInView();
			showSingleAdvInView();

			showGuessLikeInView();
		}
		// Drops the parsed response once its models are copied into fields.
		indexResponse = null;
	}

	/**
	 * Requests the index with a "buyerIndexNew" command and a formatted timestamp. Without a
	 * network it only shows a toast and closes the refresh header.
	 */
	public void getIndexData() {
		if (!DPHttpUtils.isNet(getActivity())) {
			DPUIUtils.getInstance().showToast(getActivity(),
					R.string.yournethasproblem_pleasecheck_the_net);
			if (mPullRefreshScrollView != null) {
				mPullRefreshScrollView.resetHeader();
			}
		} else {
			// Skipped exactly once after state restore; the flag is cleared below whichever branch
			// runs.
			if (!isIndex) {
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("cmd", "buyerIndexNew");
				ajaxParams.put("timeStamp",
						DPResourceUtil.getDateFormatString(new Date()));

				DPHttpUtils
						.getResponseContent(
								"json", ajaxParams,
								new DPAjaxCallBack<String>(activity) {

									@Override
									public void onFailure(Throwable throwable,
											int errorNo, String strMsg) {
										DPLog.d(TAG, "failer");
										mPullRefreshScrollView.resetHeader();
										if (getActivity() != null) {
											((DPChiefActivity) getActivity())
													.cancelLoadingProgress();
											// The retry toast appears only for error number 0;
											// other failures only close the loading state here.
											if (errorNo == 0) {
												DPUIUtils
														.getInstance()
														.showToast(
																getActivity(),
																"网络连接错误,请重试");
											}
										}
										super.onFailure(throwable, errorNo,
												strMsg);
									}

									@Override
									public void onSuccess(
											String responseEntity) {
										super.onSuccess(responseEntity);
										DPLog.d(TAG, "success");
										DPLog.d(TAG, responseEntity);

										if (getActivity() != null) {
											((DPChiefActivity) getActivity())
													.cancelLoadingProgress();
										}

										indexResponse = new DPIndexResponse(
												responseEntity);

										// The views are refreshed and the caches written only when
										// DPDealBaseResponse.differentResponse accepts the parsed
										// response; otherwise only the refresh header is reset.
										if (indexResponse != null
												&& DPDealBaseResponse
														.differentResponse(
																indexResponse,
																activity)) {
											try {
												// The same response goes to both files. The launch
												// copy is the fallback when the main cache is empty.
												writeFile("indexcache.txt",
														responseEntity);
												writeFile(
														"indexcacheforlaunch.txt",
														responseEntity);

												// Stores the save time that
												// prepareShowIndexCacheJsonDataInView compares with
												// the ten-minute limit.
												DPSharedPreferences
														.getInstance(
																getActivity())
														.putLongValue(
																"index_cache_data_time",
																System.currentTimeMillis());

												DPLog.i(TAG,
														"写indexcache.txt文件成功");
												// Reads the file back only to log what was stored.
												DPLog.i(TAG,
														"读到的文件内容为："
																+ readFile("indexcache.txt"));
											} catch (IOException e) {
												DPLog.d(TAG, e.toString());
											}
											mPullRefreshScrollView
													.resetHeader();
											dpAdvModels = indexResponse
													.getDpAdvModels();
											showAdvesDataInViewPager(dpAdvModels);

											todayHotSaleModels = indexResponse
													.getTodayHotSaleModels();
											showTodayHotSaleDataInImageView(todayHotSaleModels);

											inseasonHotClassModels = indexResponse
													.getInseasonHotClassModels();
											showInseasonHotClassInGridView(inseasonHotClassModels);

											shopModels = indexResponse
													.getShopModels();
											showBoutiqueInGridview(shopModels);

											singleAdvModel = indexResponse
													.getSingleAdvModel();// 单张广告图片
											specialSellAdvModel = indexResponse
													.getSpecialSellAdvModel();
											guessGoodsModels = indexResponse
													.getGuessGoodsModels();
											
											if (guessGoodsModels != null && guessGoodsModels.size() > 0) {
												guessGoodsListView.setVisibility(View.VISIBLE);
											}
											
											int imgWide = 1;
											int imgHeight = 1;
											
											for (int i = 0; i < guessGoodsModels.size(); i ++) {
												try {
													imgWide = Integer.valueOf(guessGoodsModels.get(i).getSelectionGoodImgWidth());
												} catch (Exception e) {
													DPLog.d(TAG, e.toString());
												}
												try {
													imgHeight = Integer.valueOf(guessGoodsModels.get(i).getSelectionGoodImgHeight());
												} catch (Exception e) {
													DPLog.d(TAG, e.toString());
												}
												guessHeight += getWindowWidth() * imgHeight / (imgWide * 2);
											}
											LayoutParams paramesForGuessList = new LayoutParams(
													LayoutParams.FILL_PARENT,
													guessHeight / 2 + dip2px(getActivity(), 400));
											guessGoodsListView
													.setLayoutParams(paramesForGuessList);

											guessHeight = 0;

											systemTime = specialSellAdvModel
													.getSystemTime();

											saleStartTime = specialSellAdvModel
													.getSaleStartTime();

											saleEndTime = specialSellAdvModel
													.getSaleEndTime();

											initSpecialSellTiem();
											showHotSingleAdvInView();
											showSingleAdvInView();

											showGuessLikeInView();
										} else {
											mPullRefreshScrollView.resetHeader();
										}
										indexResponse = null;
									}
								});
			}
			isIndex = false;
		}
	}

	/**
	 * Hands the latest guess list to the adapter and redraws it.
	 */
	protected void showGuessLikeInView() {

		guessGoodsAdapter.setDataList(guessGoodsModels);
		guessGoodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses the three "yyyy-MM-dd HH:mm:ss" strings into milliseconds. A null string keeps the
	 * previous Date and millisecond value, and a parse failure also stops the later fields from
	 * being parsed.
	 */
	protected void initSpecialSellTiem() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			if (systemTime != null) {
				systemDate = df.parse(systemTime);
			}
			if (saleStartTime != null) {
				discountStartDate = df.parse(saleStartTime);
			}
			if (saleEndTime != null) {
				discountEndDate = df.parse(saleEndTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (systemDate != null) {
			systemTimeL = systemDate.getTime();
		}
		if (discountStartDate != null) {
			startTimeL = discountStartDate.getTime();
		}
		if (discountEndDate != null) {
			endTimeL = discountEndDate.getTime();
		}
	}

	/**
	 * Loads the sale image, then starts the countdown loop only if one is not already ticking,
	 * which prevents a second one-second loop on refresh.
	 */
	private void showHotSingleAdvInView() {
		FinalBitmap
				.create(getActivity())
				.configLoadingImage(R.drawable.default_image)
				.configLoadfailImage(R.drawable.default_image)
				.display(specialSellingIv,
						specialSellAdvModel.getSaleImg());

		if (!isContinueNeedTimeDown) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(4105);
				}
			}).start();
		}
	}

	/**
	 * The listener is replaced on every load, so a click always follows the latest single ad.
	 */
	private void showSingleAdvInView() {
		singlePicIv.setOnClickListener(new ImageOnclick(singleAdvModel));
		FinalBitmap
				.create(getActivity())
				.configLoadingImage(R.drawable.default_image)
				.configLoadfailImage(R.drawable.default_image)
				.display(singlePicIv, singleAdvModel.getAdvImg());
	}

	/**
	 * 初始化 ViewPager 显示的 ProtressMark 显示
	 */
	void initAdvesProgressMark() {
		// On a reload the old dots are cleared from both the list and the layout, so the dot count
		// always equals the new ad count.
		if (advProgressMarkList == null) {
			advProgressMarkList = new ArrayList<ImageView>();
		} else {
			advProgressMarkList.clear();
			advesProgressMarkLL.removeAllViews();
		}
		for (int i = 0; i < dpAdvModels.size(); i++) {
			ImageView advprogressMark = new ImageView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
			// With weight 1 and width 10, the dots share the row's width evenly.
			layoutParams.weight = 1;
			layoutParams.width = 10;
			layoutParams.gravity = 0xffffffff;
			advesProgressMarkLL.addView(advprogressMark, layoutParams);
			advProgressMarkList.add(advprogressMark);

		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initChildPagerForAdves() {

		// Builds a new page list for each load; each page is a center-cropped image whose click is
		// routed by ImageOnclick.
		allAdvesChildPagesList = new ArrayList<View>();

		for (DPAdvModel advModel : dpAdvModels) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(imageView, advModel.getAdvImg());
			imageView.setOnClickListener(new ImageOnclick(advModel));
			allAdvesChildPagesList.add(imageView);
		}
		// Dots are rebuilt here so they match the pages just created.
		initAdvesProgressMark();
	}

	/**
	 * adapter展示首页ViewPager的SubPages
	 */
	private void showAdvesDataInViewPager(ArrayList<DPAdvModel> childPages) {
		if (this != null) {
			if (getActivity() != null) {
				initChildPagerForAdves();

				// The adapter is created once; later loads swap its views and notify it instead of
				// resetting the pager's adapter.
				if (viewPagerAdapter == null) {
					viewPagerAdapter = new DPIndexViewPagerAdapter(
							allAdvesChildPagesList);
					advesViewPager.setAdapter(viewPagerAdapter);
				} else {
					viewPagerAdapter.setViews(allAdvesChildPagesList);
					viewPagerAdapter.notifyDataSetChanged();
				}
				// Clamps a saved position that no longer exists. For example, position 4 with only
				// 3 new ads becomes 0.
				if (currentPosition >= allAdvesChildPagesList.size()) {
					currentPosition = 0;
				}
				updateAdvesViewpagerProgressMark(currentPosition);

				if (listviewForViewpager.getHeaderViewsCount() == 0) {
					listviewForViewpager.addHeaderView(headview);
				}

				// An empty adapter is set so the list lays out and shows its header, which carries
				// the banner.
				listviewForViewpager.setAdapter(new ArrayAdapter(
						getActivity(), android.R.layout.simple_list_item_1));
				listviewForViewpager.setViewPager(advesViewPager);
				viewPagerAdapter.notifyDataSetChanged();

				// Only the first load starts the self-reposting auto-advance, which prevents
				// parallel loops that would speed up the banner.
				if (isFirshShowDataInView) {
					isFirshShowDataInView = false;
					handler.sendEmptyMessageDelayed(1, 5 * 1000);
				}
			}
		}
	}

	/**
	 * 首页 viewpager 选中的 PrograssMark
	 */
	private void updateAdvesViewpagerProgressMark(int index) {
		// Paints every dot grey, then the chosen one red. The index must be below the dot count,
		// which the caller's clamp ensures.
		if (advProgressMarkList != null && !advProgressMarkList.isEmpty()) {
			for (int i = 0; i < advProgressMarkList.size(); i++) {
				advProgressMarkList.get(i).setBackgroundResource(R.color.grey);
			}
			advProgressMarkList.get(index).setBackgroundResource(R.color.red);
		}
	}

	/** 广告点击: 按 type 跳转, "goods" 表示商品广告, "shop" 表示店铺广告, "site" 表示网页广告 */
	class ImageOnclick implements OnClickListener {

		/**
		 * Captured when the page is built, so each page keeps its own ad after the field list is
		 * replaced.
		 */
		private DPAdvModel advModel;

		public ImageOnclick(DPAdvModel advModel) {
			this.advModel = advModel;
		}

		@Override
		public void onClick(View v) {
			// Unknown types and a null type do nothing. "goods" and "shop" pass the ad content as
			// an id, and "site" passes it as a URL.
			if (advModel != null && advModel.getAdvType() != null) {
				if (advModel.getAdvType().equals("goods")) {
					Intent it = new Intent(activity,
							DPGoodsDetailActivity.class);
					it.putExtra("goodId", advModel.getAdvContent());
					startActivity(it);
				} else if (advModel.getAdvType().equals("shop")) {
					Intent it = new Intent(activity,
							DPShopIndexActivity.class);
					it.putExtra("shopId", advModel.getAdvContent());
					startActivity(it);
				} else if (advModel.getAdvType().equals("site")) {

					Intent intent = new Intent(getActivity(), DPWebViewActivity.class);
					intent.putExtra("url", advModel.getAdvContent());
					startActivity(intent);

				}
			}
		}
	}

	/**
	 * Fills at most three tiles; models beyond index 2 are ignored. A tile with no model keeps its
	 * old image and listener.
	 */
	private void showTodayHotSaleDataInImageView(
			ArrayList<DPTodayHotSaleAdvModel> todayHotSaleModels) {
		for (int i = 0; i < todayHotSaleModels.size(); i++) {
			if (todayHotSaleModels.size() != 0) {
				if (i == 0) {
					FinalBitmap
							.create(getActivity())
							.configLoadingImage(R.drawable.default_image)
							.configLoadfailImage(R.drawable.default_image)
							.display(todayHotFirstIv,
									todayHotSaleModels.get(0).getTodayHotSaleAdvURL());
					// The index is captured for the click handler, which reads the type and
					// content from the passed list at click time.
					final int j = i;
					todayHotFirstIv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
									.equals("goods")) {
								Intent it = new Intent(activity,
										DPGoodsDetailActivity.class);
								it.putExtra("goodId", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
								startActivity(it);
							} else if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
									.equals("shop")) {
								Intent it = new Intent(activity,
										DPShopIndexActivity.class);
								it.putExtra("shopId", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
								startActivity(it);

							} else if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
									.equals("site")) {
								Intent intent = new Intent(getActivity(), DPWebViewActivity.class);
								intent.putExtra("url", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
								startActivity(intent);
							}
						}
					});
				}
				if (todayHotSaleModels.size() > 1) {
					if (i == 1) {
						FinalBitmap
								.create(getActivity())
								.configLoadingImage(R.drawable.default_image)
								.configLoadfailImage(R.drawable.default_image)
								.display(todayHotSecondIv,
										todayHotSaleModels.get(1).getTodayHotSaleAdvURL());
						final int j = i;
						todayHotSecondIv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
										.equals("goods")) {
									Intent it = new Intent(activity,
											DPGoodsDetailActivity.class);
									it.putExtra("goodId", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
									startActivity(it);
								} else if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
										.equals("shop")) {
									Intent it = new Intent(activity,
											DPShopIndexActivity.class);
									it.putExtra("shopId", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
									startActivity(it);
								} else if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
										.equals("site")) {
									Intent intent = new Intent(getActivity(), DPWebViewActivity.class);
									intent.putExtra("url", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
									startActivity(intent);
								}
							}
						});
					}
				}
				if (todayHotSaleModels.size() > 2) {
					if (i == 2) {
						FinalBitmap
								.create(getActivity())
								.configLoadingImage(R.drawable.default_image)
								.configLoadfailImage(R.drawable.default_image)
								.display(todayHotThirdIv,
										todayHotSaleModels.get(2).getTodayHotSaleAdvURL());
						final int j = i;
						todayHotThirdIv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
										.equals("goods")) {
									Intent it = new Intent(activity,
											DPGoodsDetailActivity.class);
									it.putExtra("goodId", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
									startActivity(it);
								} else if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
										.equals("shop")) {
									Intent it = new Intent(activity,
											DPShopIndexActivity.class);
									it.putExtra("shopId", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
									startActivity(it);
								} else if (todayHotSaleModels.get(j).getTodayHotSaleAdvType()
										.equals("site")) {
									Intent intent = new Intent(getActivity(), DPWebViewActivity.class);
									intent.putExtra("url", todayHotSaleModels.get(j).getTodayHotSaleAdvContent());
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Tiles one to five only get images. Tiles six to eight are also shown or hidden depending on
	 * whether a non-null model exists at their index.
	 */
	private void showInseasonHotClassInGridView(
			ArrayList<DPThirdLevelClassOfGoodsModel> inseasonHotClassModels) {

		if (inseasonHotClassModels.size() > 0 && inseasonHotClassModels.get(0) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonFirst,
							inseasonHotClassModels.get(0).getClassIconURL());
		}
		if (inseasonHotClassModels.size() > 1 && inseasonHotClassModels.get(1) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonSecond,
							inseasonHotClassModels.get(1).getClassIconURL());
		}

		if (inseasonHotClassModels.size() > 2 && inseasonHotClassModels.get(2) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonThird,
							inseasonHotClassModels.get(2).getClassIconURL());
		}
		if (inseasonHotClassModels.size() > 3 && inseasonHotClassModels.get(3) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonFourth,
							inseasonHotClassModels.get(3).getClassIconURL());
		}
		if (inseasonHotClassModels.size() > 4 && inseasonHotClassModels.get(4) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonFifth,
							inseasonHotClassModels.get(4).getClassIconURL());
		}
		if (inseasonHotClassModels.size() > 5 && inseasonHotClassModels.get(5) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonSixth,
							inseasonHotClassModels.get(5).getClassIconURL());
			hotInseasonSixth.setVisibility(View.VISIBLE);
		} else {
			hotInseasonSixth.setVisibility(View.GONE);
		}
		if (inseasonHotClassModels.size() > 6 && inseasonHotClassModels.get(6) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonSeventh,
							inseasonHotClassModels.get(6).getClassIconURL());
			hotInseasonSeventh.setVisibility(View.VISIBLE);
		} else {
			hotInseasonSeventh.setVisibility(View.GONE);
		}
		if (inseasonHotClassModels.size() > 7 && inseasonHotClassModels.get(7) != null) {
			FinalBitmap
					.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(hotInseasonEighth,
							inseasonHotClassModels.get(7).getClassIconURL());
			hotInseasonEighth.setVisibility(View.VISIBLE);
		} else {
			hotInseasonEighth.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DPLog.d(TAG, "onActivityCreated……Of……DPHomePageFragment");

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DPLog.d(TAG, "onActivityResult……Of……DPHomePageFragment");

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onAttach(Activity activity) {
		DPLog.d(TAG, "onAttach……Of……DPHomePageFragment");

		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DPLog.d(TAG, "onConfigurationChanged……Of……DPHomePageFragment");

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreate……Of……DPHomePageFragment");

		super.onCreate(savedInstanceState);
		// A non-null bundle means recreation, so the first getIndexData call after it sends no
		// request.
		if (savedInstanceState != null) {
			isIndex = true;
		}
		// Closes any loading indicator the host activity may be showing as this fragment starts.
		if (getActivity() != null) {
			((DPChiefActivity) getActivity()).cancelLoadingProgress();
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		DPLog.d(TAG, "onCreateContextMenu……Of……DPHomePageFragment");

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroy() {
		// Marks the fragment destroyed before removing the banner and countdown messages, so a
		// cache-display message still queued does nothing.
		isNeedShowDataInView = true;
		handler.removeMessages(1);
		handler.removeMessages(4105);
		DPLog.d(TAG, "onDestroy……Of……DPHomePageFragment");

		super.onDestroy();
	}

	@Override
	public void onDestroyOptionsMenu() {
		DPLog.d(TAG, "onDestroyOptionsMenu()……Of……DPHomePageFragment");

		super.onDestroyOptionsMenu();
	}

	@Override
	public void onDestroyView() {
		DPLog.d(TAG, "onDestroyView()……Of……DPHomePageFragment");

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		DPLog.d(TAG, "onDetach()……Of……DPHomePageFragment");

		super.onDetach();
	}

	@Override
	public void onPause() {
		DPLog.d(TAG, "onPause()……Of……DPHomePageFragment");

		super.onPause();
	}

	@Override
	public void onResume() {
		// Re-enables cache display when the fragment becomes visible again.
		isNeedShowDataInView = false;
		DPLog.d(TAG, "onResume()……Of……DPHomePageFragment");

		super.onResume();
	}

	@Override
	public void onStart() {
		DPLog.d(TAG, "onStart()……Of……DPHomePageFragment");

		super.onStart();
	}

	@Override
	public void onStop() {
		DPLog.d(TAG, "onStop()");

		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_index_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item opens the barcode scanner activity.
		if (item.getItemId() == R.id.index_fragment_set) {
			if (getActivity() != null) {
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
			}
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Writes into the app-private files directory with MODE_PRIVATE, replacing any earlier
	 * content. Errors are only logged, so callers never see the declared IOException from this
	 * body.
	 */
	public void writeFile(String fileName, String writestr) throws IOException {
		FileOutputStream fout = null;
		try {
			fout = getActivity().openFileOutput(fileName,
					Context.MODE_PRIVATE);
			// String.getBytes uses the platform default charset, which is UTF-8 on Android and
			// matches readFile's decoding.
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
		} catch (Exception e) {
			DPLog.d(TAG, e.toString());
		} finally {
			closeQuietly(fout);
		}
	}

	/**
	 * Returns "" when the file is missing or reading fails, since every exception is caught and
	 * logged. Callers therefore test for empty content rather than rely on an exception.
	 */
	public String readFile(String fileName) throws IOException {
		String res = "";
		FileInputStream fin = null;
		try {
			// The File is built only for the log line; the data itself is read through
			// openFileInput from the app's files directory.
			File file = new File(fileName);

			DPLog.i(TAG, "存的文件的路径为：" + file.getAbsoluteFile().toString());

			fin = getActivity().openFileInput(fileName);
			// The buffer is sized from available() and filled by one read call.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			DPLog.d(TAG, e.toString());
		} finally {
			closeQuietly(fin);
		}
		return res;
	}

	/**
	 * Asks for the newest buyer app version. Each request parameter is also added, in the same
	 * order, as a "key=value" string to a list passed to DPHttpUtils with the request.
	 */
	private void getVersionMethod(String timeStamp) {

		if (!DPHttpUtils.isNet(getActivity())) {
			DPUIUtils.getInstance().showToast(getActivity(),
					R.string.yournethasproblem_pleasecheck_the_net);
		} else {

			ArrayList<String> arrayMD5 = new ArrayList<String>();

			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "getVersionNew");
			arrayMD5.add("cmd=getVersionNew");
			ajaxParams.put("userType", "buyer");
			arrayMD5.add("userType=buyer");
			ajaxParams.put("timeStamp", timeStamp);
			arrayMD5.add("timeStamp=" + timeStamp);
			ajaxParams.put("appType", "Android");
			arrayMD5.add("appType=Android");

			DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams,
					new AjaxCallBack<String>() {

						@Override
						public int getRate() {
							return super.getRate();
						}

						@Override
						public boolean isProgress() {
							return super.isProgress();
						}

						@Override
						public void onFailure(Throwable throwable, int errorNo,
								String strMsg) {
							isNetError = true;
							super.onFailure(throwable, errorNo, strMsg);
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String responseEntity) {
							super.onSuccess(responseEntity);
							Log.d(TAG, responseEntity);
							DPVersionResponse versionResponse = new DPVersionResponse(
									responseEntity);
							if (versionResponse != null) {
								if (DPDealBaseResponse.differentResponse(
										versionResponse, getActivity())) {
									isNetError = false;
									// A prompt appears only when the server's flag is greater than
									// the installed versionCode; for example, installed 12 and
									// flag 13 shows it.
									if (getVersionCode() < versionResponse.getFlag()) {
										newVersionName = versionResponse.getLastVersion(); // 版本号
										versionUrl = versionResponse.getDownloadUrl_Android();
										description = versionResponse.getDescription();
										showUpdataDialog(); // 展示更新对话框
									}
								}
							}
						}

						@Override
						public AjaxCallBack<String> progress(boolean progress,
								int rate) {
							return super.progress(progress, rate);
						}
					});
		}

	}
	
	/**
	 * Returns 0 when the package lookup fails, so any positive server flag would then trigger the
	 * update prompt.
	 */
	public int getVersionCode() {
	    int versionCode=0;
	    try {
	        PackageManager manager=getActivity().getPackageManager();
	        PackageInfo info=manager.getPackageInfo(getActivity().getPackageName(),0);
	        versionCode=info.versionCode;
	    } catch (Exception e) {
	    }
	    return versionCode;
	}

	/**
	 * 从服务器端主动获取文件
	 */
	protected void downLoadApk() {
		// Shows a horizontal progress dialog, then downloads, checks and installs on a background
		// thread.
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");

		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// getFileFromServer returns null when external storage is not mounted; the
					// signer check then fails and the error path runs.
					File file = getFileFromServer(versionUrl, pd);
					sleep(3000);
					// The package is installed only when its signer matches this app's; otherwise
					// it is deleted and an IOException routes to the error message.
					if (!hasSameSignerAsThisApp(file)) {
						if (file != null) {
							file.delete();
						}
						throw new IOException("update package signer does not match");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Returns false on any failure. A true result needs a readable archive with at least one
	 * signature, the same package name as this app, and a signature set equal to the installed
	 * one.
	 */
	private boolean hasSameSignerAsThisApp(File file) {
		Activity context = getActivity();
		if (file == null || context == null) {
			return false;
		}
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo archiveInfo = manager.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = manager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so two signers listed in different
			// order still match.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			DPLog.d(TAG, e.toString());
			return false;
		}
	}

	/**
	 * 获取最新文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		Log.i(TAG, path);
		// Returns null unless external storage reports MEDIA_MOUNTED, even though the file is
		// written under the app's internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				conn.setConnectTimeout(5000);
				// 获取到文件的大小
				pd.setMax(conn.getContentLength());
				is = conn.getInputStream();
				// 存在应用自己的目录里，别的应用改不了校验过的安装包
				File file = new File(pd.getContext().getFilesDir(),
						"updata.apk");
				// Overwrites any earlier "updata.apk" in the same directory.
				fos = new FileOutputStream(file);
				bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Copies in 1 KB chunks and reports the running byte total, which the dialog shows
				// against the content length set as its maximum.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
				fos.close();
				bis.close();
				is.close();
				// 安装程序只需读取
				file.setReadable(true, false);
				// The explicit closes above flush the file before it is returned; the finally
				// block closes the streams again quietly and always disconnects.
				return file;
			} finally {
				closeQuietly(fos);
				closeQuietly(bis);
				closeQuietly(is);
				conn.disconnect();
			}
		} else {
			return null;
		}
	}

	/**
	 * Closes a stream if it is present and only logs a failure, so cleanup in finally blocks
	 * cannot throw.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				DPLog.d(TAG, e.toString());
			}
		}
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		// FLAG_ACTIVITY_NEW_TASK is added because this runs from the download thread.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/***
	 * 展示更新的对话框
	 * 
	 */
	protected void showUpdataDialog() {
		// 对话框
		Log.e("HomePage", "" + getActivity());
		// Shows the prompt only while the fragment is attached. The positive button starts the
		// download and the negative one just closes the dialog.
		if (DPUIUtils.getInstance() != null && getActivity() != null) {
			DPUIUtils.getInstance().showConfirmDialogContainDescription(getActivity(), "升级到新版本" + newVersionName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								Log.i(TAG, "versionUrl=" + versionUrl);
								downLoadApk();
								dialog.dismiss();
							}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					}, "暂不更新", "立即更新", description);

		}

	}

	/**
	 * Returns 0 when the fragment is detached, because a new DisplayMetrics starts with zero
	 * fields.
	 */
	private int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm.widthPixels;
	}

	private int getWindowHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm.heightPixels;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation. For 400 dp at density 1.5,
	 * 600.5 becomes 600. Returns 0 with no context.
	 */
	public static int dip2px(Context context, float dpValue) {
		if (context != null) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Handles the special-sale block and the eight seasonal tiles; any other view id is
		// ignored.
		switch (v.getId()) {
		case R.id.fragment_index_for_freshscrollview_special_selling_rl: //专场销售
			Intent intent = new Intent(getActivity(), DPWebViewActivity.class);
			// Opens the sale URL from the last loaded special-sale model.
			intent.putExtra("url", specialSellAdvModel.getSaleUrl());
			startActivity(intent);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_one_iv:
			goToGoodsListActivity(0);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_two_iv:
			goToGoodsListActivity(1);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_three_iv:
			goToGoodsListActivity(2);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_four_iv:
			goToGoodsListActivity(3);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_five_iv:
			goToGoodsListActivity(4);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_six_iv:
			goToGoodsListActivity(5);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_seven_iv:
			goToGoodsListActivity(6);
			break;
		case R.id.fragment_index_for_freshscrollview_inseson_eight_iv:
			goToGoodsListActivity(7);
			break;
		default:
			break;
		}
	}
	
	private void goToGoodsListActivity(int index) {
		// Opens the category list only when a model with a non-null class id exists at that index,
		// so tiles with no data do nothing.
		if (inseasonHotClassModels != null && inseasonHotClassModels.size() > index && inseasonHotClassModels.get(index) != null) {
			if (inseasonHotClassModels.get(index).getClassId() != null) {
				Intent intent = new Intent(getActivity(), DPGoodsListActivity.class);
				intent.putExtra("typeId", inseasonHotClassModels.get(index).getClassId());
				intent.putExtra("whereFrom", "category");
				intent.putExtra("fromIndex", "yes");
				startActivity(intent);
			}
		}
	}
	
	/**
	 * The countdown runs only while all three sale strings are non-empty and the end time is after
	 * the locally advanced server time. The start time is not checked here.
	 */
	private boolean isNeedShowDownTime() {
		if (systemTime == null || systemTime.length() == 0 
				|| saleStartTime == null || saleStartTime.length() == 0
				|| saleEndTime == null || saleEndTime.length() == 0) {
			return false;
		} else {
			if (endTimeL > systemTimeL) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Receives the shop models from each load.
	 */
	private void showBoutiqueInGridview(ArrayList<DPShopModel> shopModels) {
	}

}
