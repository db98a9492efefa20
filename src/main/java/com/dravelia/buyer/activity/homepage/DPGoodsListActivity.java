/*
 * Shows a paged two-column grid of goods and, in some modes, a horizontal bar of type tabs above
 * it. The intent extra whereFrom picks the mode: a shop's all, typed, new or discount goods, or a
 * category. Pull-to-refresh, reaching the bottom of the scroll view and tab clicks each choose one
 * of five list loaders from whereFrom and typeId. Each loader sends page, pageSize and sort
 * through DPHttpUtils and, on success, either appends to or replaces goodsModels before
 * showGoodsListInView renders it and advances pageNum. Callers set the shared fields pageNum,
 * isLoadMore, isLoading and goodsRequestSerial before each request, and the loaders read them when
 * their responses arrive.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPGoodsListGridAdapter;
import com.dravelia.buyer.datamodel.DPAllGoodsTypeModel;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPShopGoodsTypeModel;
import com.dravelia.buyer.datarequest.DPAllGoodsTypeResponse;
import com.dravelia.buyer.datarequest.DPGoodsListResponse;
import com.dravelia.buyer.datarequest.DPShopGoodsTypeResponse;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPMyScrollView;
import com.dravelia.buyer.views.DPNoScrollGridView;
import com.dravelia.buyer.views.DPPopupWindowForGoodsListActivity;
import com.dravelia.buyer.views.DPPullToRefreshBaseForRefreshScrollView;
import com.dravelia.buyer.views.DPPullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ResourceAsColor")
public class DPGoodsListActivity extends DPParentActivity implements
		View.OnClickListener {
	private String TAG = DPGoodsListActivity.class.getSimpleName();
	/**
	 * Tag of the selected type tab. The value "all" means no type filter and sends shop modes to
	 * listShopAllGoods. onCreate overwrites this default with the intent extra, so it is null when
	 * that extra is absent.
	 */
	public String typeId = "all";
	/**
	 * Set only from the getGoodsTypeForGoodsList response, and stays empty until that response
	 * arrives. The category loader sends it in place of typeId when typeId is "all".
	 */
	private String pTypeId = "";// 分类一级Id
	private String pTypeName = "";// 分类一级名称
	public String sort = "new";// 排序规则,默认为最新
	private int pageSize = 10;// 每一次请求的数据量
	/**
	 * Reset to 1 by refresh and tab clicks, and incremented by showGoodsListInView after each
	 * rendered response. After the first page is shown it is 2.
	 */
	public int pageNum = 1;// 当前分页的页码
	/**
	 * True after a bottom-of-scroll trigger. The loaders then append the page instead of replacing
	 * the list, and prepareStartGetNetData skips the progress dialog.
	 */
	public boolean isLoadMore = false;
	/**
	 * Blocks a second page request while one is pending, because scroll events fire repeatedly at
	 * the bottom.
	 */
	public boolean isLoading = false;
	/**
	 * Raised on each tab click so that goods responses for an earlier tab are ignored.
	 */
	private int goodsRequestSerial = 0;
	/**
	 * Total count reported by the last list response. Paging stops once the adapter holds exactly
	 * this many items.
	 */
	private int goodsTotalNum = 0;
	private DPPullToRefreshScrollView refreshScrollView;
	/**
	 * Inflated separately and placed inside the refreshable scroll view, so the grid scrolls
	 * together with the pull-to-refresh header.
	 */
	private View trueViewForRefreshScrollView;
	private DPNoScrollGridView goodsListNGV;
	public String whereFrom;
	private String shopId;
	private ArrayList<DPGoodsModel> goodsModels;
	private View defaultView;
	private DPGoodsListGridAdapter goodsListAdapter;
	private RelativeLayout gridListBottomRL;
	private DPPopupWindowForGoodsListActivity menuWindow;
	private String fromIndex;
	private ArrayList<DPAllGoodsTypeModel> allGoodsTypeModels;

	private HorizontalScrollView goodsTypeListHSV;
	private LinearLayout goodsTypeContainner;
	/**
	 * Tab shown in red. It starts as the "全部" tab and moves to the tab whose tag matches typeId.
	 */
	private TextView selectedTextView;// 默认为全部
	private ArrayList<DPShopGoodsTypeModel> goodsTypeDataList;
	private TextView goodTypeItem;
	/**
	 * Tabs in display order. Index 0 is "全部" with id 0 and tag "all", and index i+1 has id i+1
	 * with that type's typeId as its tag. onClick finds the clicked tab by id.
	 */
	private ArrayList<TextView> allTypeList;
	public DPMyScrollView scrollView;
	/**
	 * Running sum of tab widths, used as the horizontal scroll offset of the selected tab.
	 */
	private float widthForScroll = 0;
	/**
	 * Index in allTypeList of the preselected tab. It is counted up once per type until a match is
	 * found, so a match at type index 2 gives 3, which is that tab's position after the "全部" tab.
	 */
	private int selectedIndex = 0;
	/**
	 * Set once a type matching typeId is found, which stops selectedIndex from counting further.
	 */
	boolean isNeedAdd = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.shop_goods));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		// Must precede setUI, which looks up views in this layout.
		setContentView(R.layout.activity_dpgoods_list);
		// The launching screen passes typeId, whereFrom, shopId and fromIndex. Any missing extra
		// becomes null.
		typeId = getIntent().getStringExtra("typeId");
		whereFrom = getIntent().getStringExtra("whereFrom");
		shopId = getIntent().getStringExtra("shopId");
		fromIndex = getIntent().getStringExtra("fromIndex");// 哪里进来的标志
		setUI();
	}

	private void setUI() {
		refreshScrollView = (DPPullToRefreshScrollView) findViewById(R.id.activity_dpgoods_list_container_of_goodsgridview_RSV);
		trueViewForRefreshScrollView = LayoutInflater
				.from(DPGoodsListActivity.this).inflate(
						R.layout.goods_list_real_layout, null);
		goodsListNGV = (DPNoScrollGridView) trueViewForRefreshScrollView
				.findViewById(R.id.goods_list_real_layout_goods_list_NSG);
		goodsTypeListHSV = (HorizontalScrollView) findViewById(R.id.acivity_dpgoods_list_goods_list_HSV);
		goodsTypeContainner = (LinearLayout) findViewById(R.id.activity_dpgoods_list_goods_list_goods_type_container_ll);
		// The grid lives inside this scroll view, so its scroll position decides when the next
		// page loads.
		scrollView = refreshScrollView.getRefreshableView();
		scrollView.addView(trueViewForRefreshScrollView);
		gridListBottomRL = (RelativeLayout) trueViewForRefreshScrollView
				.findViewById(R.id.goods_list_real_layout_grid_bottom_rl);
		defaultView = findViewById(R.id.default_view);
		// position indexes goodsModels, the same list given to the adapter, so the tapped cell and
		// its goodId stay in step.
		goodsListNGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DPGoodsListActivity.this,
						DPGoodsDetailActivity.class);
				intent.putExtra("goodId", goodsModels.get(position).getGoodId());
				startActivity(intent);
			}
		});
		scrollView
				.setOnScrollListener(new DPMyScrollView.OnScrollListener() {

					@Override
					public void onScroll(int scrollY) {
						// True when the visible bottom edge reaches the full content height, that
						// is, the user has scrolled to the end.
						if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView
								.computeVerticalScrollRange()) {
							DPLog.i(TAG, "------滚动到最下方------");
							// Set even when no request starts, so a later response still appends
							// unless a refresh or tab click clears it.
							isLoadMore = true;
							// Loads another page only while no request is pending, the item count
							// is even and the total is not yet reached. With 23 goods in total,
							// counts of 10 and 20 load pages 2 and 3. A count of 23 equals the
							// total and stops, and any odd count also stops.
							if (!isLoading && goodsListAdapter != null
									&& goodsListAdapter.getCount() % 2 == 0
									&& goodsListAdapter.getCount() != goodsTotalNum) {
								// Set before the request starts. It is cleared when the
								// response or failure arrives.
								isLoading = true;
								if ("shopIndexAllGoods"
										.equals(whereFrom)) {
									if ("all"
											.equals(typeId)) {
										startGetShopAllGoodsListData();
									} else {
										startGetShopGoodsByTypeData();
									}

								} else if ("shopIndexTypeGoods"
										.equals(whereFrom)) {
									if ("all"
											.equals(typeId)) {
										startGetShopAllGoodsListData();
									} else {
										startGetShopGoodsByTypeData();
									}

								} else if ("shopIndexNewGoods"
										.equals(whereFrom)) {
									startGetShopNewGoodsData();

								} else if ("shopIndexDiscountGoods"
										.equals(whereFrom)) {
									startGetShopFavorateGoodsData();

								} else if ("category"
										.equals(whereFrom)) {
									startGetGoodsListDataByTypeFromGategory();

								}
								// Shows the loading row under the grid. Every loader hides it
								// again on success or failure.
								gridListBottomRL.setVisibility(View.VISIBLE);
							}
						} else {
							DPLog.i(TAG, "没有到最下方");
						}
					}
				});
		refreshScrollView
				.setOnRefreshListener(new DPPullToRefreshBaseForRefreshScrollView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh reloads page 1 and replaces the list. isLoading is set here
						// because this path does not check it before requesting.
						isLoadMore = false;
						isLoading = true;
						pageNum = 1;
						if ("shopIndexAllGoods".equals(whereFrom)) {
							if ("all"
									.equals(typeId)) {
								startGetShopAllGoodsListData();
							} else {
								startGetShopGoodsByTypeData();
							}

						} else if ("shopIndexTypeGoods"
								.equals(whereFrom)) {
							if ("all"
									.equals(typeId)) {
								startGetShopAllGoodsListData();
							} else {
								startGetShopGoodsByTypeData();
							}
						} else if ("shopIndexNewGoods"
								.equals(whereFrom)) {
							startGetShopNewGoodsData();
						} else if ("shopIndexDiscountGoods"
								.equals(whereFrom)) {
							startGetShopFavorateGoodsData();
						} else if ("category".equals(whereFrom)) {
							startGetGoodsListDataByTypeFromGategory();
						}
					}
				});
		// New and discount modes never show type tabs, so no type list is requested for them.
		if ("shopIndexNewGoods".equals(whereFrom)
				|| "shopIndexDiscountGoods".equals(whereFrom)) {
			goodsTypeListHSV.setVisibility(View.GONE);
		} else {
			goodsTypeListHSV.setVisibility(View.VISIBLE);
			if ("shopIndexAllGoods".equals(whereFrom)
					|| "shopIndexTypeGoods".equals(whereFrom)) {
				// 1.当进入为全部时组装商品分类的数据走的接口
				startGetShopGoodsTypeDataList();
			} else {
				// 2.当进入为分类时组装商品分类数据走的接口
				startGetAllGoodsTypeByFromGategory();
			}
		}
		// The first page is requested at once, without waiting for the type request, so the two
		// responses can arrive in either order.
		if ("shopIndexAllGoods".equals(whereFrom)) {
			startGetShopAllGoodsListData();

		} else if ("shopIndexTypeGoods".equals(whereFrom)) {
			startGetShopGoodsByTypeData();
		} else if ("shopIndexNewGoods".equals(whereFrom)) {

			startGetShopNewGoodsData();
		} else if ("shopIndexDiscountGoods".equals(whereFrom)) {
			startGetShopFavorateGoodsData();
		} else if ("category".equals(whereFrom)) {
			startGetGoodsListDataByTypeFromGategory();
		}
	}

	/**
	 * 显示商品分类数据
	 */
	private void showGoodsTypeDataInScrollView() {
		// Rebuilds allTypeList and appends the tabs to the container, starting with the fixed "全部"
		// tab.
		allTypeList = new ArrayList<TextView>();
		goodTypeItem = new TextView(this);
		goodTypeItem.setText("全部");
		// Id 0 is reserved for "全部", and type tabs use 1..n, so ids stay unique within the bar.
		goodTypeItem.setId(0);
		goodTypeItem.setTag("all");
		goodTypeItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		goodTypeItem.setGravity(Gravity.CENTER);
		goodTypeItem.setPadding(dip2px(this, 20), 0, dip2px(this, 20), 0);
		goodTypeItem.setOnClickListener(this);
		selectedTextView = goodTypeItem;
		goodsTypeContainner.addView(goodTypeItem);
		allTypeList.add(goodTypeItem);
		for (int i = 0; i < goodsTypeDataList.size(); i++) {
			if (!isNeedAdd) {
				selectedIndex++;
			}
			goodTypeItem = new TextView(this);
			goodTypeItem.setText(goodsTypeDataList.get(i).getTypeName());
			// The id equals the tab's index in allTypeList, which onClick compares against the
			// clicked view's id.
			goodTypeItem.setId(i + 1);
			goodTypeItem.setTag(goodsTypeDataList.get(i).getTypeId());
			goodTypeItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			goodTypeItem.setGravity(Gravity.CENTER);
			goodTypeItem.setOnClickListener(this);
			goodTypeItem.setPadding(dip2px(this, 20), 0, dip2px(this, 20), 0);
			// Preselects the tab whose typeId equals the one the screen was opened with.
			if (goodsTypeDataList.get(i).getTypeId().equals(typeId)) {
				selectedTextView = goodTypeItem;
				isNeedAdd = true;
			}
			goodsTypeContainner.addView(goodTypeItem);
			allTypeList.add(goodTypeItem);
		}
		selectedTextView.setTextColor(getResources().getColor(R.color.red));
		// getWidth returns 0 before the tabs are laid out, so the scroll runs 200 ms later, after
		// a layout pass is expected.
		new Handler().postDelayed(runnableForRedCondition, 200);

	}

	// 横向滚动到选中的分类位置
	private Runnable runnableForRedCondition = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Sums the widths of all tabs before selectedIndex. With tab widths 120, 90 and 150
			// and selectedIndex 2, the offset is 210 px, which puts the selected tab at the left
			// edge.
			for (int i = 0; i < allTypeList.size(); i++) {
				if (i == selectedIndex) {
					break;
				} else {
					widthForScroll = widthForScroll
							+ allTypeList.get(i).getWidth();
				}
			}
			// When "全部" is selected the bar stays at its start.
			if (!selectedTextView.getTag().equals("all")) {
				goodsTypeListHSV.scrollTo((int) widthForScroll, 0);
			}
		}
	};

	/**
	 * 显示全部商品最上方的商品下的内容填充
	 */
	private void showAllGoodsTypeDataInScrollView() {
		// Builds the same tab bar as showGoodsTypeDataInScrollView, but from the category type
		// list. It shares selectedIndex, isNeedAdd and the delayed scroll.
		allTypeList = new ArrayList<TextView>();
		goodTypeItem = new TextView(this);
		goodTypeItem.setText("全部");
		goodTypeItem.setId(0);
		goodTypeItem.setTag("all");
		goodTypeItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		goodTypeItem.setGravity(Gravity.CENTER);
		goodTypeItem.setPadding(dip2px(this, 20), 0, dip2px(this, 20), 0);
		goodTypeItem.setOnClickListener(this);
		selectedTextView = goodTypeItem;
		goodsTypeContainner.addView(goodTypeItem);
		allTypeList.add(goodTypeItem);
		for (int i = 0; i < allGoodsTypeModels.size(); i++) {
			if (!isNeedAdd) {
				selectedIndex++;
			}
			goodTypeItem = new TextView(this);
			goodTypeItem.setText(allGoodsTypeModels.get(i).getTypeName());
			goodTypeItem.setId(i + 1);
			goodTypeItem.setTag(allGoodsTypeModels.get(i).getTypeId());
			goodTypeItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			goodTypeItem.setGravity(Gravity.CENTER);
			goodTypeItem.setOnClickListener(this);
			goodTypeItem.setPadding(dip2px(this, 20), 0, dip2px(this, 20), 0);
			if (allGoodsTypeModels.get(i).getTypeId().equals(typeId)) {
				selectedTextView = goodTypeItem;
				isNeedAdd = true;
			}
			goodsTypeContainner.addView(goodTypeItem);
			allTypeList.add(goodTypeItem);
		}
		selectedTextView.setTextColor(getResources().getColor(R.color.red));
		new Handler().postDelayed(runnableForRedCondition, 200);

	}

	private void startGetShopGoodsTypeDataList() {
		// Shows the progress dialog unless isLoadMore is set, or shows a toast when there is no
		// network. The request below is sent in both cases.
		prepareStartGetNetData();
		isLoading = false;
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "shopGoodsTypeForBuyer");
		ajaxParams.put("shopId", shopId);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						// Ends the pull-to-refresh header state even on failure, so the header
						// does not stay in its refreshing state.
						refreshScrollView.resetHeader();
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.i(TAG, t);
						cancelLoadingProgress();
						refreshScrollView.resetHeader();
						DPShopGoodsTypeResponse request = new DPShopGoodsTypeResponse(
								t);
						// The type list is used only when DPDealBaseResponse.differentResponse
						// returns true for this response.
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)) {
							// A null or empty type list leaves the bar without tabs and
							// allTypeList unchanged.
							if (request.getShopGoodsTypeDataList() != null
									&& !request.getShopGoodsTypeDataList()
											.isEmpty()) {
								goodsTypeDataList = new ArrayList<DPShopGoodsTypeModel>();
								goodsTypeDataList = request
										.getShopGoodsTypeDataList();
								showGoodsTypeDataInScrollView();
							}
						}
						super.onSuccess(t);
					};
				});
	}

	private void startGetAllGoodsTypeByFromGategory() {
		prepareStartGetNetData();
		isLoading = false;
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "getGoodsTypeForGoodsList");
		// Sends the opening typeId. The response also carries the parent type's id and name.
		ajaxParams.put("typeId", typeId);
		ajaxParams.put("sort", sort);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						cancelLoadingProgress();
						DPAllGoodsTypeResponse request = new DPAllGoodsTypeResponse(
								t);
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)
								&& request.getAllGoodsTypeDataList() != null) {
							allGoodsTypeModels = new ArrayList<DPAllGoodsTypeModel>();
							allGoodsTypeModels = request
									.getAllGoodsTypeDataList();
							// Stored for the category loader, which sends pTypeId when the "全部"
							// tab is selected.
							pTypeId = request.getpTypeId();
							pTypeName = request.getpTypeName();
							// A non-blank fromIndex titles the screen with the matching child
							// type's name and hides the bar. Otherwise the parent name is used and
							// the tabs are built.
							if (fromIndex != null
									&& !"".equals(fromIndex.trim())) {
								// 标题显示当前分类名,隐藏分类栏
								for (int i = 0; i < allGoodsTypeModels.size(); i++) {
									if (allGoodsTypeModels.get(i).getTypeId()
											.equals(typeId)) {
										getSupportActionBar()
												.setTitle(
														allGoodsTypeModels
																.get(i)
																.getTypeName());
									}
								}
								goodsTypeListHSV.setVisibility(View.GONE);
							} else {
								// 标题显示一级分类名,并显示分类栏
								getSupportActionBar().setTitle(pTypeName);
								showAllGoodsTypeDataInScrollView();
							}
						}
						super.onSuccess(t);
					};
				});
	}

	public void startGetGoodsListDataByTypeFromGategory() {
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		// Captures the tab-click counter, so the response can tell whether a newer tab was chosen
		// while it was in flight.
		final int requestSerial = goodsRequestSerial;
		ajaxParams.put("cmd", "listGoods");
		ajaxParams.put("page", pageNum + "");
		ajaxParams.put("pageSize", pageSize + "");
		// The "全部" tab filters by the parent type. Any other tab filters by its own typeId.
		if ("all".equals(typeId)) {
			ajaxParams.put("pTypeId", pTypeId);
		} else {
			ajaxParams.put("typeId", typeId);
		}
		ajaxParams.put("sort", sort);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						// A response from before the latest tab click returns early, leaving
						// isLoading, the progress dialog and the list to the newer request.
						if (requestSerial != goodsRequestSerial) {
							super.onSuccess(t);
							return;
						}
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						cancelLoadingProgress();
						refreshScrollView.resetHeader();
						DPGoodsListResponse request = new DPGoodsListResponse(t);
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)
								&& request.getGoodsModels() != null) {
							goodsTotalNum = request.getTotal();
							gridListBottomRL.setVisibility(View.GONE);
							// Bottom-of-scroll responses append to the existing list. First loads,
							// refreshes and tab clicks use the response's list instead.
							if (goodsModels != null && isLoadMore) {
								// 上拉加载更多
								goodsModels.addAll(request.getGoodsModels());
							} else {
								goodsModels = new ArrayList<DPGoodsModel>();
								goodsModels = request.getGoodsModels();
							}
							showGoodsListInView(goodsModels);
						}
						super.onSuccess(t);
					};
				});
	}

	public void startGetShopFavorateGoodsData() {
		// Discount-goods loader. It sends typeId and shopId, and applies every response without
		// checking goodsRequestSerial.
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "listShopDiscountGoods");
		ajaxParams.put("shopId", shopId);
		ajaxParams.put("page", pageNum + "");
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("typeId", typeId);
		ajaxParams.put("sort", sort);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						cancelLoadingProgress();
						DPGoodsListResponse request = new DPGoodsListResponse(t);
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)
								&& request.getGoodsModels() != null) {
							goodsTotalNum = request.getTotal();
							gridListBottomRL.setVisibility(View.GONE);
							if (goodsModels != null && isLoadMore) {
								// 上拉加载更多
								goodsModels.addAll(request.getGoodsModels());
							} else {
								goodsModels = new ArrayList<DPGoodsModel>();
								goodsModels = request.getGoodsModels();
							}
							showGoodsListInView(goodsModels);
						}
						super.onSuccess(t);
					};
				});
	}

	public void startGetShopNewGoodsData() {
		// New-goods loader. It sends no typeId, and applies every response without checking
		// goodsRequestSerial.
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "listShopNewGoods");
		ajaxParams.put("shopId", shopId);
		ajaxParams.put("page", pageNum + "");
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("sort", sort);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						cancelLoadingProgress();
						DPGoodsListResponse request = new DPGoodsListResponse(t);
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)
								&& request.getGoodsModels() != null) {
							goodsTotalNum = request.getTotal();
							gridListBottomRL.setVisibility(View.GONE);
							if (goodsModels != null && isLoadMore) {
								// 上拉加载更多
								goodsModels.addAll(request.getGoodsModels());
							} else {
								goodsModels = new ArrayList<DPGoodsModel>();
								goodsModels = request.getGoodsModels();
							}
							showGoodsListInView(goodsModels);
						}
						super.onSuccess(t);
					};
				});
	}

	public void startGetShopGoodsByTypeData() {
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		// Same serial check as the category loader, so responses from a tab that was left are
		// dropped.
		final int requestSerial = goodsRequestSerial;
		ajaxParams.put("cmd", "listShopGoods");
		ajaxParams.put("shopId", shopId);
		ajaxParams.put("page", pageNum + "");
		ajaxParams.put("pageSize", pageSize + "");
		// Used for non-"all" tabs in both shop modes. The "all" tab goes to
		// startGetShopAllGoodsListData instead.
		ajaxParams.put("typeId", typeId);
		ajaxParams.put("sort", sort);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						refreshScrollView.resetHeader();
						gridListBottomRL.setVisibility(View.GONE);
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.i(TAG, t);
						if (requestSerial != goodsRequestSerial) {
							super.onSuccess(t);
							return;
						}
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						cancelLoadingProgress();
						DPGoodsListResponse request = new DPGoodsListResponse(t);
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)
								&& request.getGoodsModels() != null) {
							goodsTotalNum = request.getTotal();
							gridListBottomRL.setVisibility(View.GONE);
							if (goodsModels != null && isLoadMore) {
								// 上拉加载更多
								goodsModels.addAll(request.getGoodsModels());
							} else {
								goodsModels = new ArrayList<DPGoodsModel>();
								goodsModels = request.getGoodsModels();
							}
							showGoodsListInView(goodsModels);
						}
						super.onSuccess(t);
					};
				});
	}

	public void startGetShopAllGoodsListData() {
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		// Serial captured for the same stale-response check as the other tab-driven loaders.
		final int requestSerial = goodsRequestSerial;
		// Sends no typeId. It lists the whole shop and serves the "all" tab in both shop modes.
		ajaxParams.put("cmd", "listShopAllGoods");
		ajaxParams.put("shopId", shopId);
		ajaxParams.put("page", pageNum + "");
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("sort", sort);
		ajaxParams
				.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						if (requestSerial != goodsRequestSerial) {
							super.onSuccess(t);
							return;
						}
						isLoading = false;
						gridListBottomRL.setVisibility(View.GONE);
						refreshScrollView.resetHeader();
						cancelLoadingProgress();
						DPGoodsListResponse request = new DPGoodsListResponse(t);
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request, DPGoodsListActivity.this)
								&& request.getGoodsModels() != null) {
							goodsTotalNum = request.getTotal();
							gridListBottomRL.setVisibility(View.GONE);
							if (goodsModels != null && isLoadMore) {
								// 上拉加载更多
								goodsModels.addAll(request.getGoodsModels());
							} else {
								goodsModels = new ArrayList<DPGoodsModel>();
								goodsModels = request.getGoodsModels();
							}
							showGoodsListInView(goodsModels);
						}
						super.onSuccess(t);
					};
				});
	}

	/**
	 * 开始请求网络数据之前的配置
	 */
	private void prepareStartGetNetData() {
		// Without a network only a toast appears. The caller still sends its request, which then
		// ends in onFailure.
		if (!DPHttpUtils.isNet(DPGoodsListActivity.this)) {
			DPUIUtils.getInstance().showToast(DPGoodsListActivity.this,
					R.string.yournethasproblem_pleasecheck_the_net);
		} else {
			// Paging keeps the grid visible with its bottom loading row instead of a blocking
			// dialog.
			if (!isLoadMore) {
				showLoadingProgress(DPGoodsListActivity.this,
						R.string.dp_loading_tips);
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 20 dp at density
		// 1.5 gives 30.5, truncated to 30 px, and 20 dp at density 2.0 gives 40 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 设置商品列表的信息
	 */
	private void showGoodsListInView(ArrayList<DPGoodsModel> goodsModels) {
		// The adapter is created on the first response and only refreshed after that, so the grid
		// keeps the same adapter instance.
		if (goodsListAdapter == null) {
			goodsListAdapter = new DPGoodsListGridAdapter(
					DPGoodsListActivity.this);
			goodsListAdapter.setGridList(goodsModels);
			goodsListNGV.setAdapter(goodsListAdapter);
		} else {
			goodsListAdapter.setGridList(goodsModels);
			goodsListAdapter.notifyDataSetChanged();
		}
		// 是奇数或者已经到达最后一页时隐藏底部加载提示
		if (goodsModels.size() % 2 != 0 || goodsModels.size() == goodsTotalNum) {
			gridListBottomRL.setVisibility(View.GONE);
		}
		// dpDefult from the parent receives 5 when the list is empty and 0 otherwise.
		if (goodsModels.size() == 0) {
			dpDefult(defaultView, 5);
		} else {
			dpDefult(defaultView, 0);
		}
		// Advanced only after a successful render, so a failed request retries the same page next
		// time.
		pageNum++;
		// Also clears the flag for the loaders that do not clear it before rendering.
		isLoading = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dpgoods_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button closes the screen.
		case android.R.id.home:
			finish();
			break;
		// Opens the sort popup anchored under this menu item's view.
		case R.id.sort_goods:
			showPopWindow(DPGoodsListActivity.this);
			break;
		default:
			// Other items go to the parent activity, which decides their result.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// 显示排序PopWindow
	private void showPopWindow(Context applicationContext) {
		// The popup's click listener only dismisses it.
		menuWindow = new DPPopupWindowForGoodsListActivity(
				(Activity) applicationContext, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
					}
				});
		// Anchored to the sort item's view, which findViewById can find once the menu has been
		// inflated into the action bar.
		menuWindow.showAsDropDown(findViewById(R.id.sort_goods));
		ViewGroup view = (ViewGroup) LayoutInflater.from(applicationContext)
				.inflate(R.layout.popwindowforgoodslistlayout, null); // 自定义布局
		view.requestFocus(); // 让popwindow获取焦点
		view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void onClick(View v) {
		// The parent's click handling runs first, then this handler treats the clicked view as a
		// type tab.
		super.onClick(v);
		// A tab click always starts again from page 1 and replaces the list.
		isLoadMore = false;
		pageNum = 1;
		// Bumping the counter makes in-flight responses from the shop-all, shop-type and category
		// loaders return early.
		goodsRequestSerial++;
		scrollView.scrollTo(0, 0);
		// Recolors every tab: the one whose id matches the clicked view turns red and the rest
		// turn black.
		for (int i = 0; i < allTypeList.size(); i++) {
			if (v.getId() == allTypeList.get(i).getId()) {
				selectedTextView = allTypeList.get(i);
				typeId = (String) allTypeList.get(i).getTag();
				selectedTextView
						.setTextColor(getResources().getColor(R.color.red));
				// Only shop and category modes reload here, because new and discount modes never
				// show the tab bar.
				if ("shopIndexAllGoods".equals(whereFrom)
						|| "shopIndexTypeGoods".equals(whereFrom)) {
					if ("all"
							.equals(typeId)) {
						startGetShopAllGoodsListData();
					} else {
						startGetShopGoodsByTypeData();
					}
				} else if ("category".equals(whereFrom)) {
					startGetGoodsListDataByTypeFromGategory();
				}
			} else {
				allTypeList.get(i).setTextColor(
						getResources().getColor(R.color.black));
			}
		}
	}
}
