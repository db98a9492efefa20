/*
 * Shows a three-tab goods selection screen (new, hot, sale) in a view pager, where each tab is a
 * paged pull-to-refresh list filled 12 items at a time from the server or from a cached first
 * page. selectionType names the active tab, and the loading, paging and display steps branch on
 * it, so it must be set before getSelectionData or showSelectionModelsInView runs. A fetch sends
 * the tab's page counter. The success callback appends the reply to the tab's model list or
 * replaces it, and showSelectionModelsInView advances the counter and hands the list to the
 * adapter. A first page that fills an empty list is also written to a private file with a
 * timestamp in shared preferences, and that file or the list in memory is reused while the stamp
 * is under five minutes old; first visits to hot and sale read the file without checking the
 * stamp. isLoading blocks pull-to-refresh and load-more while a request is in flight.
 */
package com.dravelia.buyer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.adapter.DPSelectionHotAdapter;
import com.dravelia.buyer.adapter.DPSelectionNewAdapter;
import com.dravelia.buyer.adapter.DPSelectionSaleAdapter;
import com.dravelia.buyer.adapter.DPSelectionViewPagerAdapter;
import com.dravelia.buyer.datamodel.DPSelectionItemModel;
import com.dravelia.buyer.datarequest.DPSelectionResponse;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.huewu.pla.lib.internal.PLA_AdapterView;
import com.dravelia.buyer.huewu.pla.view.XListView;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPMyViewPager;
import com.dravelia.zxing.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/**
 * Owns all three tab lists and is the pull listener for each of them, so onRefresh and onLoadMore
 * act on whichever tab selectionType names.
 */
@SuppressLint("HandlerLeak")
public class DPSelectionFragment extends Fragment implements XListView.IXListViewListener {

	private static final String TAG = DPSelectionFragment.class.getName();
	/**
	 * Cast once in onCreateView and passed to DPAjaxCallBack and DPDealBaseResponse, so the host
	 * must be a DPChiefActivity or the cast throws ClassCastException.
	 */
	private DPChiefActivity activity;

	private View fragmentView;
	/**
	 * Each counter starts at 1 and is sent as the page parameter. It rises by one each time a page
	 * is shown with isNeedPagePlus set, and goes back to 1 on refresh or when a stale cache is
	 * found.
	 */
	private int currentNewPage = 1;// 选品推荐商品列表当前页
	private int currentHotPage = 1;// 选品热销商品列表当前页
	private int currentSalePage = 1;// 选品特供商品列表当前页
	/**
	 * Scratch copy of the active tab's total, filled by onLoadMore just before it compares it with
	 * the number of items held.
	 */
	private int totalSelections;
	/**
	 * Totals come from the server's total field and drive the footer and load-more rules; 0 means
	 * no response yet or a reset.
	 */
	private int totalNewSelections;// 新品 选品推荐商品总数
	private int totalHotSelections;// 热销 选品推荐商品总数
	private int totalSaleSelections;// 特供 选品推荐商品总数
	/**
	 * Active tab key, "new", "hot" or "sale". It is sent as the request type, picks the cache file
	 * and the preference key, and selects which counter, list and adapter each method touches; any
	 * other value makes those branches do nothing.
	 */
	private String selectionType = "new";

	private XListView selectionNewXLv;
	/**
	 * Null until the first response. An empty list is handled like null, so the next response
	 * replaces it instead of being appended.
	 */
	public ArrayList<DPSelectionItemModel> selectionNewModels;
	private DPSelectionNewAdapter newListAdapter;

	private XListView selectionHotXLv;
	public ArrayList<DPSelectionItemModel> selectionHotModels;
	private DPSelectionHotAdapter hotListAdapter;

	private XListView selectionSaleXLv;
	public ArrayList<DPSelectionItemModel> selectionSaleModels;
	private DPSelectionSaleAdapter saleListAdapter;

	/**
	 * Set in onCreate when the fragment is restored from saved state; the next getSelectionData
	 * call that finds a network sends no request, only stops the spinners, and then clears the
	 * flag.
	 */
	private boolean isSelection = false;

	/**
	 * 选品
	 */
	private ArrayList<View> childViews; // viewpager 容器
	/**
	 * Pages are the three inflated tab layouts in the order new, hot, sale, so pager index 0, 1
	 * and 2 match the cases of updateHeadIndicate.
	 */
	private DPMyViewPager showSelectionViewPager; // viewpager 界面
	private TextView newTv, hotTv, couponTv;
	private ImageView newIv, hotIv, couponIv;
	/**
	 * corlorRed marks the selected tab header and corlorGray the other two; initUI loads them
	 * before its first updateHeadIndicate call.
	 */
	private ColorStateList corlorWhite = null;
	private ColorStateList corlorGray = null;
	private ColorStateList corlorRed = null;

	/**
	 * Stamps are epoch milliseconds read from DPSharedPreferences; a cache counts as fresh while
	 * currentTime minus the stamp is at most 300000 ms (5*60*1000).
	 */
	private Long cacheNewDataTime, cacheHotDataTime, cacheSaleDataTime,currentTime;// 缓存
	/**
	 * Holds the text read from the active tab's cache file; showSelectionCacheJsonDataInView
	 * parses this field, so readFile must fill it first.
	 */
	private String cacheString;
	/**
	 * True from the start of getSelectionData until the request ends or is skipped; onRefresh and
	 * onLoadMore do nothing while it is set.
	 */
	private boolean isLoading = false;
	
	/**
	 * Tells showSelectionModelsInView whether to advance the active tab's page counter: true after
	 * a response or cache file has delivered items, false when a list already in memory is only
	 * shown again.
	 */
	private boolean isNeedPagePlus = false;
	/**
	 * These flags route each tab's first selection: the new tab skips loading because onCreateView
	 * already loaded it, and hot and sale go to their cache file before any age check.
	 */
	private boolean isFirstClickNew = true;// 判断点击是否是第一次点击
	private boolean isFirstClickHot = true;
	private boolean isFirstClickSale = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreateView……Of……DPHomePageFragment");

		setHasOptionsMenu(false);
		activity = (DPChiefActivity) getActivity();
		
		fragmentView = inflater.inflate(R.layout.fragment_selection, container, false);

		// initUI must run before any loading, because every load path uses the list views and
		// adapters it creates.
		initUI(); // 初始化UI
		
		// Only the new tab's stamp is checked, since initUI's updateHeadIndicate(0) has left
		// selectionType at "new". Example: a stamp 200000 ms old is fresh, so the cache file is
		// shown; one 400000 ms old sends a network request.
		currentTime = System.currentTimeMillis();
		cacheNewDataTime =DPSharedPreferences.getInstance(getActivity()).getLongValue("selection_new_cache_data_time");
	    if(currentTime - cacheNewDataTime > 5*60*1000){// 缓存失效超过5分钟则直接请求网络取数据
	    	getSelectionData(); 
	    }else{// 缓存没失效则去取缓存数据，没有网络
	    	prepareShowIndexCacheJsonDataInView();
	    }

		return fragmentView;
	}
	
	/**
	 * 显示缓存数据（如果缓存没有数据，直接请求网络，如果有数据则直接显示在页面上）
	 */
	private void prepareShowIndexCacheJsonDataInView() {
		// Reads the active tab's file (selection_new.txt, selection_hot.txt or selection_sale.txt)
		// into cacheString. readFile returns an empty string when the file is missing or
		// unreadable, so that case falls through to the network request at the end.
		if("new".equals(selectionType)){
			try {
				cacheString = readFile("selection_new.txt");
			} catch (IOException e) {
				DPLog.d("SELECTIONFRAGMENT", e.toString());
			}
			if(cacheString != null && cacheString.length() != 0){
				showSelectionCacheJsonDataInView();
				return;
			} 
		}else if("hot".equals(selectionType)){
			try {
				cacheString = readFile("selection_hot.txt");
			} catch (IOException e) {
				DPLog.d("SELECTIONFRAGMENT", e.toString());
			}
			if(cacheString != null && cacheString.length() != 0){
				showSelectionCacheJsonDataInView();
				return;
			}
		}else if("sale".equals(selectionType)){
			try {
				cacheString = readFile("selection_sale.txt");
			} catch (IOException e) {
				DPLog.d("SELECTIONFRAGMENT", e.toString());
			}
			if(cacheString != null && cacheString.length() != 0){
				showSelectionCacheJsonDataInView();
				return;
			}
		}
		getSelectionData(); //如果无缓存 则  请求网络
	}
	
	/**
	 * 显示选品缓存数据在View中
	 */
	private void showSelectionCacheJsonDataInView() {
		// Parses the cached JSON the same way as a live reply, and goes on only if
		// DPDealBaseResponse.differentResponse accepts it.
		DPSelectionResponse selectionResponse = new DPSelectionResponse(cacheString);
		if(null != selectionResponse && DPDealBaseResponse.differentResponse(selectionResponse,activity)){
			if("new".equals(selectionType)){
				totalNewSelections = selectionResponse.getTotal();	
				// The footer shows only when the total is a positive multiple of the page size 12:
				// a total of 24 shows it, while 30 or 0 hides it.
				if (totalNewSelections >= 12
						&& totalNewSelections % 12 == 0) {
					selectionNewXLv.mFooterView.show();
				} else {
					selectionNewXLv.mFooterView.hide();
				}
			}else if("hot".equals(selectionType)){
				totalHotSelections = selectionResponse.getTotal();	
				if (totalHotSelections >= 12
						&& totalHotSelections % 12 == 0) {
					selectionHotXLv.mFooterView.show();
				} else {
					selectionHotXLv.mFooterView.hide();
				}
			}else if("sale".equals(selectionType)){
				totalSaleSelections = selectionResponse.getTotal();	
				if (totalSaleSelections >= 12
						&& totalSaleSelections % 12 == 0) {
					selectionSaleXLv.mFooterView.show();
				} else {
					selectionSaleXLv.mFooterView.hide();
				}
			}

			if ("new".equals(selectionType)) {
				// A null or empty list takes the parsed list as it is; a non-empty list gets the
				// cached items appended after those already held.
				if (selectionNewModels != null && !selectionNewModels.isEmpty()) {
					selectionNewModels.addAll(selectionResponse.getSelectionItemModels());
				} else {
					selectionNewModels = new ArrayList<DPSelectionItemModel>();
					selectionNewModels = selectionResponse.getSelectionItemModels();
				}
			}else if ("hot".equals(selectionType)) {
				if (selectionHotModels!= null && !selectionHotModels.isEmpty()) {
					selectionHotModels.addAll(selectionResponse.getSelectionItemModels());
				} else {
					selectionHotModels= new ArrayList<DPSelectionItemModel>();
					selectionHotModels= selectionResponse.getSelectionItemModels();
				}
			}else if ("sale".equals(selectionType)) {
				if (selectionSaleModels != null && !selectionSaleModels.isEmpty()) {
					selectionSaleModels.addAll(selectionResponse.getSelectionItemModels());
				} else {
					selectionSaleModels = new ArrayList<DPSelectionItemModel>();
					selectionSaleModels = selectionResponse.getSelectionItemModels();
					
					try {
						writeFile("selection_sale.txt", cacheString);
					} catch (IOException e) {
						DPLog.d("SELECTIONFRAGMENT", e.toString());
					}
				}
			}
			
			// Setting isNeedPagePlus makes the display step advance the page counter, so after
			// cached page 1 is shown the next load-more asks for page 2.
			if (selectionResponse.getSelectionItemModels() != null && !selectionResponse.getSelectionItemModels().isEmpty()) {

				isNeedPagePlus = true;
				if ("new".equals(selectionType)) {
					if (selectionNewModels != null && !selectionNewModels.isEmpty()) {
						showSelectionModelsInView(selectionNewModels);
					} 
				}else if ("hot".equals(selectionType)) {
					if (selectionHotModels!= null && !selectionHotModels.isEmpty()) {
						showSelectionModelsInView(selectionHotModels);
					} 
				}else if ("sale".equals(selectionType)) {
					if (selectionSaleModels != null && !selectionSaleModels.isEmpty()) {
						showSelectionModelsInView(selectionSaleModels);
					} 
				}
			}
		}
	}

	/**
	 * 获取UI
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	void initUI() {
		// Builds the pager, the three list views and the tab headers, then selects the first tab.
		// The header views and colors must be assigned before updateHeadIndicate(0), which writes
		// to all of them.
		showSelectionViewPager = (DPMyViewPager) fragmentView
				.findViewById(R.id.fragment_selection_show_selection_vp);
		childViews = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View newView = mInflater.inflate(R.layout.viewpage_selection_new, null);
		View hotView = mInflater.inflate(R.layout.viewpage_selection_hot, null);
		View saleView = mInflater.inflate(R.layout.viewpage_selection_sale, null);
		
		childViews.add(newView);
		childViews.add(hotView);
		childViews.add(saleView);

		showSelectionViewPager
				.setAdapter(new DPSelectionViewPagerAdapter(childViews));
		showSelectionViewPager.setCurrentItem(0);
		// onPageSelected sends every page change to updateHeadIndicate, which restyles the headers
		// and decides whether the tab now shown needs to load.
		showSelectionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Swiping between pages and tapping a tab header (through setCurrentItem) both come here.
				updateHeadIndicate(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Each list gets its adapter, this fragment as pull listener, a footer kept hidden until a
		// response sets a total, and both pull-to-refresh and pull-to-load turned on.
		selectionNewXLv = (XListView) newView.findViewById(R.id.fragment_selection_new_xlist);
		newListAdapter = new DPSelectionNewAdapter(getActivity());
		selectionNewXLv.setAdapter(newListAdapter);
		selectionNewXLv.setXListViewListener(this);
		selectionNewXLv.mFooterView.hide();
		selectionNewXLv.setPullRefreshEnable(true);
		selectionNewXLv.setPullLoadEnable(true);
		
		selectionHotXLv = (XListView) hotView.findViewById(R.id.fragment_selection_hot_xlist);
		hotListAdapter = new DPSelectionHotAdapter(getActivity());
		selectionHotXLv.setAdapter(hotListAdapter);
		selectionHotXLv.setXListViewListener(this);
		selectionHotXLv.mFooterView.hide();
		selectionHotXLv.setPullRefreshEnable(true);
		selectionHotXLv.setPullLoadEnable(true);
		
		selectionSaleXLv = (XListView) saleView.findViewById(R.id.fragment_selection_sale_xlist);
		saleListAdapter = new DPSelectionSaleAdapter(getActivity());
		selectionSaleXLv.setAdapter(saleListAdapter);
		selectionSaleXLv.setXListViewListener(this);
		selectionSaleXLv.mFooterView.hide();
		selectionSaleXLv.setPullRefreshEnable(true);
		selectionSaleXLv.setPullLoadEnable(true);
		
		// Row positions run one ahead of the model index, so tapping position 1 opens the goods id
		// of selectionNewModels index 0 in DPGoodsDetailActivity.
		selectionNewXLv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent goodsDetail = new Intent(getActivity(),
						DPGoodsDetailActivity.class);
				goodsDetail.putExtra("goodId", selectionNewModels
						.get(position - 1).getSelectionGoodId());
				startActivity(goodsDetail);
			}
		});
		
		// Same position-to-index mapping as the new list, reading from selectionHotModels.
		selectionHotXLv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent goodsDetail = new Intent(getActivity(),
						DPGoodsDetailActivity.class);
				goodsDetail.putExtra("goodId", selectionHotModels
						.get(position - 1).getSelectionGoodId());
				startActivity(goodsDetail);
			}
		});
		
		// Same mapping again, reading from selectionSaleModels.
		selectionSaleXLv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent goodsDetail = new Intent(getActivity(),
						DPGoodsDetailActivity.class);
				goodsDetail.putExtra("goodId", selectionSaleModels
						.get(position - 1).getSelectionGoodId());
				startActivity(goodsDetail);
			}
		});

		// Read through the single-argument Resources.getColorStateList, which is deprecated, hence
		// the deprecation suppression on this method.
		corlorWhite = getActivity().getResources().getColorStateList(R.color.white);
		corlorGray = getActivity().getResources().getColorStateList(R.color.black_half);
		corlorRed = getActivity().getResources().getColorStateList(R.color.red);

		newTv = (TextView) fragmentView
				.findViewById(R.id.fragment_selection_new_tv);
		newIv = (ImageView) fragmentView
				.findViewById(R.id.fragment_selection_new_iv);
		hotTv = (TextView) fragmentView
				.findViewById(R.id.fragment_selection_hot_tv);
		hotIv = (ImageView) fragmentView
				.findViewById(R.id.fragment_selection_hot_iv);
		couponTv = (TextView) fragmentView
				.findViewById(R.id.fragment_selection_coupon_tv);
		couponIv = (ImageView) fragmentView
				.findViewById(R.id.fragment_selection_coupon_iv);

		updateHeadIndicate(0);// 刚进来默认显示新品

		// 新品
		newTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectionType is set before the page switch, so it is already correct when the
				// pager reports the change to onPageSelected, which sets it again.
				selectionType = "new";
				showSelectionViewPager.setCurrentItem(0);
			}
		});
		
		// 热销
		hotTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectionType = "hot";
				showSelectionViewPager.setCurrentItem(1);
			}
		});

		// 特供
		couponTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectionType = "sale";
				showSelectionViewPager.setCurrentItem(2);
			}
		});
	}

	/**
	 * 更新 点击切换时的效果（新品、热销、特供）
	 */
	private void updateHeadIndicate(int position) {
		// position must be 0, 1 or 2 to match childViews; any other value changes nothing.
		switch (position) {
		case 0: // 新品
			// Set first, because every load path below branches on selectionType.
			selectionType = "new";
			newTv.setTextColor(corlorRed);
			hotTv.setTextColor(corlorGray);
			couponTv.setTextColor(corlorGray);

			newIv.setVisibility(View.VISIBLE);
			hotIv.setVisibility(View.GONE);
			couponIv.setVisibility(View.GONE);
			
			// 第一次显示时数据由onCreateView加载
			if (isFirstClickNew) {
				isFirstClickNew = false;
				break;
			}

			// On later visits the cache age decides. Stale data resets the tab to page 1 with an
			// empty list and fetches again, so the reply replaces the list and rewrites the cache
			// file and stamp.
			currentTime = System.currentTimeMillis();
			cacheNewDataTime = DPSharedPreferences.getInstance(
					getActivity()).getLongValue(
							"selection_new_cache_data_time");
			if (currentTime - cacheNewDataTime > 5 * 60 * 1000) {// 缓存失效超过5分钟则直接请求网络取数据
				currentNewPage = 1;
				totalNewSelections = 0;
				if (null != selectionNewModels) {
					selectionNewModels.clear();
				}
				selectionNewXLv.setPullLoadEnable(true);
				selectionNewXLv.mFooterView.show();
				getSelectionData();
			} else {// 缓存没失效则去取缓存数据，没有网络
				// With a fresh stamp and items in memory, they are shown again with isNeedPagePlus
				// false, so the page counter, already past the loaded pages, does not move. With
				// no items, the loading dialog is shown and a fetch is sent.
				if (null != selectionNewModels
						&& !selectionNewModels.isEmpty()) {
					isNeedPagePlus = false;
					showSelectionModelsInView(selectionNewModels);
				} else {
					if(getActivity() != null){
						((DPChiefActivity)getActivity()).showLoadingProgress(getActivity(),R.string.dp_loading_tips);
					}
					getSelectionData();
				}
			}
			 
			break;

		case 1: // 热销
			selectionType = "hot";
			newTv.setTextColor(corlorGray);
			hotTv.setTextColor(corlorRed);
			couponTv.setTextColor(corlorGray);

			newIv.setVisibility(View.GONE);
			hotIv.setVisibility(View.VISIBLE);
			couponIv.setVisibility(View.GONE);

			// The first hot visit reads selection_hot.txt without checking its age, and falls back
			// to the network when the file is empty.
			if (isFirstClickHot) {
				isFirstClickHot = false;
				prepareShowIndexCacheJsonDataInView();
				break;
			}
			
			// Same stale-or-fresh rule as the new tab, applied to the hot counter, list and stamp.
			currentTime = System.currentTimeMillis();
			cacheHotDataTime = DPSharedPreferences.getInstance(getActivity()).getLongValue(
					"selection_hot_cache_data_time");
			if (currentTime
					- cacheHotDataTime > 5 * 60 * 1000) {// 缓存失效超过5分钟则直接请求网络取数据
				currentHotPage = 1;
				totalHotSelections = 0;
				if (null != selectionHotModels) {
					selectionHotModels.clear();
				}
				selectionHotXLv.setPullLoadEnable(true);
				selectionHotXLv.mFooterView.show();
				getSelectionData();
			} else {// 缓存没失效则去取缓存数据，没有网络
				if (null != selectionHotModels
						&& !selectionHotModels.isEmpty()) {
					isNeedPagePlus = false;
					showSelectionModelsInView(selectionHotModels);
				} else {
					if(getActivity() != null){
						((DPChiefActivity)getActivity()).showLoadingProgress(getActivity(),R.string.dp_loading_tips);
					}
					getSelectionData();
				}
			}
			
			break;

		case 2: // 特供
			selectionType = "sale";
			newTv.setTextColor(corlorGray);
			hotTv.setTextColor(corlorGray);
			couponTv.setTextColor(corlorRed);

			newIv.setVisibility(View.GONE);
			hotIv.setVisibility(View.GONE);
			couponIv.setVisibility(View.VISIBLE);
			
			// The sale tab follows the same first-visit and later-visit rules with its own file,
			// stamp and counter.
			if (isFirstClickSale) {
				isFirstClickSale = false;
				prepareShowIndexCacheJsonDataInView();
				break;
			}

			currentTime = System.currentTimeMillis();
			cacheSaleDataTime = DPSharedPreferences.getInstance(getActivity()).getLongValue(
					"selection_sale_cache_data_time");
			if (currentTime
					- cacheSaleDataTime > 5 * 60 * 1000) {// 缓存失效超过5分钟则直接请求网络取数据
				currentSalePage = 1;
				totalSaleSelections = 0;
				if (null != selectionSaleModels) {
					selectionSaleModels.clear();
				}
				selectionSaleXLv.setPullLoadEnable(true);
				selectionSaleXLv.mFooterView.show();
				getSelectionData();
			} else {// 缓存没失效则去取缓存数据，没有网络
				if (null != selectionSaleModels
						&& !selectionSaleModels.isEmpty()) {
					isNeedPagePlus = false;
					showSelectionModelsInView(selectionSaleModels);
				} else {
					if(getActivity() != null){
						((DPChiefActivity)getActivity()).showLoadingProgress(getActivity(),R.string.dp_loading_tips);
					}
					getSelectionData();
				}
			}

			break;
		}
	}
	
	/**
	 * 获取选品数据
	 */
	public void getSelectionData() {
		// isLoading is cleared and the lists stop refreshing in the request callbacks, or here
		// when no request is sent, so onRefresh and onLoadMore ignore pulls only while a request
		// is pending.
		isLoading = true;
		// Without a network the request is skipped, the spinners on all three lists stop, and
		// isSelection keeps its value.
		if (!DPHttpUtils.isNet(getActivity())) {
			isLoading = false;
			selectionNewXLv.stopRefresh();
			selectionHotXLv.stopRefresh();
			selectionSaleXLv.stopRefresh();
			DPUIUtils.getInstance().showToast(getActivity(),R.string.yournethasproblem_pleasecheck_the_net);
		} else {
			// After a state restore, the first call that has a network skips the request;
			// isSelection is cleared at the end in both cases.
			if (!isSelection) {

				AjaxParams ajaxParams = new AjaxParams();
				
				// The page parameter is the active tab's counter, and pageSize is fixed at 12, the
				// same 12 that the footer and load-more rules use.
				if ("new".equals(selectionType)) {
					ajaxParams.put("page", currentNewPage + "");
				} else if ("hot".equals(selectionType)) {
					ajaxParams.put("page", currentHotPage + "");
				} else if ("sale".equals(selectionType)) {
					ajaxParams.put("page", currentSalePage + "");
				}
				ajaxParams.put("cmd", "selectionGoods");
				ajaxParams.put("pageSize", "12");
				ajaxParams.put("type", selectionType);
				// The current time, formatted by DPResourceUtil.
				ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
				// Records the tab at send time; the success handler compares it with selectionType
				// and drops the reply if the user has switched tabs since.
				final String requestType = selectionType;

				DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(activity) {
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {

						DPLog.d(TAG, "failer");
						// Failure clears isLoading and stops all spinners before the attached
						// check, so pulls work again even when the fragment has been detached.
						isLoading = false;
						selectionNewXLv.stopRefresh();
						selectionHotXLv.stopRefresh();
						selectionSaleXLv.stopRefresh();
						
						if(getActivity() != null){
							((DPChiefActivity)getActivity()).cancelLoadingProgress();
							// An errorNo of 0 gets a retry toast here; the base class's onFailure
							// runs after it.
							if(errorNo == 0){
								DPUIUtils.getInstance().showToast(getActivity(),"网络连接错误,请重试");
							}
						}
						
						
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(final String response) {
						
						// The base class sees the response first. Loading then ends and the dialog
						// closes before the tab check, so a dropped reply still ends the loading
						// state.
						super.onSuccess(response);

						isLoading = false;
						selectionNewXLv.stopRefresh();
						selectionHotXLv.stopRefresh();
						selectionSaleXLv.stopRefresh();
						DPLog.d(TAG, "success");
						DPLog.d(TAG, response);

						if(getActivity() != null){
							((DPChiefActivity)getActivity()).cancelLoadingProgress();
						}
						
						if (!requestType.equals(selectionType)) {
							return;
						}
						DPSelectionResponse selectionResponse = new DPSelectionResponse(
								response);

						// A reply for a tab the user has left was dropped above, so selectionType
						// still names the tab that sent the request.
						if (null != selectionResponse && DPDealBaseResponse.differentResponse(selectionResponse,activity)) {

							// Same footer rule as the cache path, now using the server's fresh
							// total: 36 shows the footer, 35 hides it.
							if ("new".equals(selectionType)) {
								totalNewSelections = selectionResponse.getTotal();	
								if (totalNewSelections >= 12
										&& totalNewSelections % 12 == 0) {
									selectionNewXLv.mFooterView.show();
								} else {
									selectionNewXLv.mFooterView.hide();
								}
							}else if ("hot".equals(selectionType)) {
								totalHotSelections = selectionResponse.getTotal();	
								if (totalHotSelections >= 12
										&& totalHotSelections % 12 == 0) {
									selectionHotXLv.mFooterView.show();
								} else {
									selectionHotXLv.mFooterView.hide();
								}
							}else if ("sale".equals(selectionType)) {
								totalSaleSelections = selectionResponse.getTotal();	
								if (totalSaleSelections >= 12
										&& totalSaleSelections % 12 == 0) {
									selectionSaleXLv.mFooterView.show();
								} else {
									selectionSaleXLv.mFooterView.hide();
								}
							}
							
							// 将解析到的内容展示在界面上
							if ("new".equals(selectionType)) {
								// A non-empty list means this is a further page, which is
								// appended. A null or empty list means page 1 after a first load,
								// a refresh or a stale reset; it replaces the list, and only in
								// this case is it saved as the tab's cache file with a new stamp.
								if (null != selectionNewModels && !selectionNewModels.isEmpty()) {
									selectionNewModels.addAll(selectionResponse.getSelectionItemModels());
								} else {
									selectionNewModels = new ArrayList<DPSelectionItemModel>();
									selectionNewModels = selectionResponse.getSelectionItemModels();
									
									try {
										writeFile("selection_new.txt", response);
									} catch (IOException e) {
										DPLog.d("SELECTIONFRAGMENT", e.toString());
									}
									DPSharedPreferences.getInstance(getActivity()).putLongValue("selection_new_cache_data_time", System.currentTimeMillis());
								}
							}else if ("hot".equals(selectionType)) {
								if (null != selectionHotModels&& !selectionHotModels.isEmpty()) {
									selectionHotModels.addAll(selectionResponse.getSelectionItemModels());
								} else {
									selectionHotModels= new ArrayList<DPSelectionItemModel>();
									selectionHotModels= selectionResponse.getSelectionItemModels();
									
									try {
										writeFile("selection_hot.txt", response);
									} catch (IOException e) {
										DPLog.d("SELECTIONFRAGMENT", e.toString());
									}
									DPSharedPreferences.getInstance(getActivity()).putLongValue("selection_hot_cache_data_time", System.currentTimeMillis());
								}
							}else if ("sale".equals(selectionType)) {
								if (null != selectionSaleModels	&& !selectionSaleModels.isEmpty()) {
									selectionSaleModels.addAll(selectionResponse.getSelectionItemModels());
								} else {
									selectionSaleModels = new ArrayList<DPSelectionItemModel>();
									selectionSaleModels = selectionResponse.getSelectionItemModels();
									
									try {
										writeFile("selection_sale.txt", response);
									} catch (IOException e) {
										DPLog.d("SELECTIONFRAGMENT", e.toString());
									}
									DPSharedPreferences.getInstance(getActivity()).putLongValue("selection_sale_cache_data_time", System.currentTimeMillis());
								}
							}
						}
						
						// Only a reply that holds items advances the page counter and updates the
						// adapter; an empty page leaves the counter and the list as they were.
						if (selectionResponse.getSelectionItemModels() != null && !selectionResponse.getSelectionItemModels().isEmpty()) {

							isNeedPagePlus = true;
							if ("new".equals(selectionType)) {
								if (null != selectionNewModels && !selectionNewModels.isEmpty()) {
									showSelectionModelsInView(selectionNewModels);
								} 
							}else if ("hot".equals(selectionType)) {
								if (null != selectionHotModels&& !selectionHotModels.isEmpty()) {
									showSelectionModelsInView(selectionHotModels);
								} 
							}else if ("sale".equals(selectionType)) {
								if (null != selectionSaleModels	&& !selectionSaleModels.isEmpty()) {
									showSelectionModelsInView(selectionSaleModels);
								} 
							}
						}
					}
				});
			} else {
				isLoading = false;
				selectionNewXLv.stopRefresh();
				selectionHotXLv.stopRefresh();
				selectionSaleXLv.stopRefresh();
			}
			isSelection = false;
		}
	}
	
	

	/**
	 * 将获取到的内容展示在界面上
	 */
	private void showSelectionModelsInView(ArrayList<DPSelectionItemModel> selectionModels) {
		
		// Advancing here makes the counter name the page after the one just shown: once page 1 is
		// displayed it becomes 2.
		if (isNeedPagePlus) {
			if ("new".equals(selectionType)) {
				currentNewPage++;
			} else if ("hot".equals(selectionType)) {
				currentHotPage++;
			} else if ("sale".equals(selectionType)) {
				currentSalePage++;
			}
		}
		
		// The argument is replaced by the active tab's own list, so the adapter gets that field
		// whatever the caller passed.
		if ("new".equals(selectionType)) {
			selectionModels = selectionNewModels;
		} else if ("hot".equals(selectionType)) {
			selectionModels = selectionHotModels;
		} else if ("sale".equals(selectionType)) {
			selectionModels = selectionSaleModels;
		}

		if ("new".equals(selectionType)) {
			newListAdapter.setDataList(selectionModels);
			newListAdapter.notifyDataSetChanged();
		} else if ("hot".equals(selectionType)) {
			hotListAdapter.setDataList(selectionModels);
			hotListAdapter.notifyDataSetChanged();
		} else if ("sale".equals(selectionType)) {
			saleListAdapter.setDataList(selectionModels);
			saleListAdapter.notifyDataSetChanged();
		}
		
		// Checks the footer again against the stored total, with the same positive-multiple-of-12
		// rule.
		if ("new".equals(selectionType)) {
			if (totalNewSelections > 0 && totalNewSelections % 12 == 0) {// 显示loading的view
				selectionNewXLv.mFooterView.show();
			} else {// 隐藏loading的view
				selectionNewXLv.mFooterView.hide();
			}
		}else if ("hot".equals(selectionType)) {
			if (totalHotSelections > 0 && totalHotSelections % 12 == 0) {// 显示loading的view
				selectionHotXLv.mFooterView.show();
			} else {// 隐藏loading的view
				selectionHotXLv.mFooterView.hide();
			}
		}else if ("sale".equals(selectionType)) {
			if (totalSaleSelections > 0
					&& totalSaleSelections % 12 == 0) {// 显示loading的view
				selectionSaleXLv.mFooterView.show();
			} else {// 隐藏loading的view
				selectionSaleXLv.mFooterView.hide();
			}
		}
		
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);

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

		// A non-null bundle means the fragment is being recreated; the flag makes the first
		// getSelectionData call that finds a network skip its request.
		if (savedInstanceState != null) {
			isSelection = true;
		}

		// Closes any loading dialog the host activity is still showing.
		if(getActivity() != null){
			((DPChiefActivity)getActivity()).cancelLoadingProgress();
		}
		
		// onCreateView, which runs after this, calls setHasOptionsMenu(false).
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		DPLog.d(TAG, "onCreateContextMenu……Of……DPHomePageFragment");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroy() {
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
		// Inflates fragment_index_menu, whose index_fragment_set item is handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.fragment_index_menu, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Only index_fragment_set is handled here, by opening CaptureActivity while the fragment
		// is attached; other items go to the base class, and its result is returned.
		if (item.getItemId() == R.id.index_fragment_set) {
			if (getActivity() != null) {
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private int getWindowWidth() {
		// When the fragment is detached the metrics are never filled, and the width returned is 0.
		DisplayMetrics dm = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
		}
		return dm.widthPixels;
	}

	@Override
	public void onRefresh() {
		// Pulls made during a request are ignored. Otherwise the active tab goes back to page 1
		// with total 0 and an emptied list, so the reply takes the replace path, updates the cache
		// file and stamp, and load-more is turned on again.
		if (!isLoading) {
			if ("new".equals(selectionType)) {
				currentNewPage = 1;
				totalNewSelections = 0;
				if (null != selectionNewModels) {
					selectionNewModels.clear();
				}
				selectionNewXLv.setPullLoadEnable(true);
				selectionNewXLv.mFooterView.show();
			} else if ("hot".equals(selectionType)) {
				currentHotPage = 1;
				totalHotSelections = 0;
				if (null != selectionHotModels) {
					selectionHotModels.clear();
				}
				selectionHotXLv.setPullLoadEnable(true);
				selectionHotXLv.mFooterView.show();
			} else if ("sale".equals(selectionType)) {
				currentSalePage = 1;
				totalSaleSelections = 0;
				if (null != selectionSaleModels) {
					selectionSaleModels.clear();
				}
				selectionSaleXLv.setPullLoadEnable(true);
				selectionSaleXLv.mFooterView.show();
			}
			getSelectionData();
		}

	}

	@Override
	public void onLoadMore() {

		if (!isLoading) {

			int hasSelections = 0;// 已经显示的商品数量

			if ("new".equals(selectionType)) {
				totalSelections = totalNewSelections;
				// A tab whose list has not been loaded yet counts as holding nothing.
				hasSelections = selectionNewModels == null ? 0 : selectionNewModels.size();
			} else if ("hot".equals(selectionType)) {
				totalSelections = totalHotSelections;
				hasSelections = selectionHotModels == null ? 0 : selectionHotModels.size();
			} else if ("sale".equals(selectionType)) {
				totalSelections = totalSaleSelections;
				hasSelections = selectionSaleModels == null ? 0 : selectionSaleModels.size();
			}

			// More items exist only when the server total is above the number held: total 24 with
			// 12 held fetches the next page, while 24 held, or a total of 0, turns pull-to-load
			// off and hides the footer.
			if (totalSelections > hasSelections) {

				if ("new".equals(selectionType)) {
					selectionNewXLv.setPullLoadEnable(true);
					selectionNewXLv.mFooterView.show();
				} else if ("hot".equals(selectionType)) {
					selectionHotXLv.setPullLoadEnable(true);
					selectionHotXLv.mFooterView.show();
				} else if ("sale".equals(selectionType)) {
					selectionSaleXLv.setPullLoadEnable(true);
					selectionSaleXLv.mFooterView.show();
				}
			}

			// The request uses the counter that showSelectionModelsInView already advanced, so it
			// asks for the page after the last one shown.
			if (!isLoading && totalSelections > hasSelections) {

				getSelectionData();
			} else {
				if ("new".equals(selectionType)) {
					selectionNewXLv.setPullLoadEnable(false);
					selectionNewXLv.mFooterView.hide();
				} else if ("hot".equals(selectionType)) {
					selectionHotXLv.setPullLoadEnable(false);
					selectionHotXLv.mFooterView.hide();
				} else if ("sale".equals(selectionType)) {
					selectionSaleXLv.setPullLoadEnable(false);
					selectionSaleXLv.mFooterView.hide();
				}
			}
		}
	}
	
	// 将字符串写入到文本文件中
	public void writeFile(String fileName, String writestr) throws IOException {
		FileOutputStream fout = null;
		try {
			// Writes into the app's private files directory and replaces any earlier contents of
			// the file.
			fout = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);

			// getBytes uses the platform default charset, which is UTF-8 on Android, the same
			// charset readFile decodes with.
			byte[] bytes = writestr.getBytes();

			fout.write(bytes);

		} catch (Exception e) {
			// Open and write errors are logged and swallowed, including the one a detached
			// fragment causes; only close can throw IOException to the caller.
			DPLog.d(TAG, e.toString());
		} finally {
			if (fout != null) {
				fout.close();
			}
		}
	}

	// 读取现有的文件
	public String readFile(String fileName) throws IOException {
		String res = "";
		FileInputStream fin = null;
		try {

			// This relative File only feeds the log line; the data itself is read through
			// openFileInput from the app's private files directory.
			File file = new File(fileName);
			DPLog.i(TAG, "存的文件的路径为：" + file.getAbsoluteFile().toString());

			fin = getActivity().openFileInput(fileName);

			// available() sets the buffer size, and a single read call loads the buffer.
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			res = EncodingUtils.getString(buffer, "UTF-8");

		} catch (Exception e) {
			// A missing file lands here and the method returns the empty string, which
			// prepareShowIndexCacheJsonDataInView treats as no cache.
			DPLog.d(TAG, e.toString());
		} finally {
			if (fin != null) {
				fin.close();
			}
		}
		return res;
	}

	
}
