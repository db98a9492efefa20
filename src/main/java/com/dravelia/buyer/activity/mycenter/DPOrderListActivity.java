/*
 * Shows the signed-in buyer's orders filtered by status in a paged list that loads more rows when
 * the user pulls up. Every status change goes through queryStatusContent, which fetches page 1
 * only when orderDataList is empty and otherwise just rebinds the adapter, so callers clear the
 * list first to force a reload. The status can come from the starting intent, a tab click or a
 * returned result. getOrdersByStatusMethod sends the request, and its success callback updates
 * totalItem and the running totals and passes the rows to showOrderContent. showOrderContent
 * appends them, advances pageNum and turns load-more off once every item is shown. Tapping a row
 * opens the order details screen, whose result may trigger a reload.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPOrderVariationAdapter;
import com.dravelia.buyer.datamodel.DPOrderVariation;
import com.dravelia.buyer.datarequest.DPOrderListResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPXListView;

import java.util.ArrayList;
import java.util.Date;

public class DPOrderListActivity extends DPParentActivity implements View.OnClickListener, DPXListView.IXListViewListener, AdapterView.OnItemClickListener {
	private static final String TAG = DPOrderListActivity.class.getSimpleName();
	
	/**
	 * Static handle to the live screen. It is cleared in onDestroy only if it still points at this
	 * instance, so destroying an older instance cannot null out a newer one.
	 */
	public static DPOrderListActivity instance = null;

	private DPXListView orderList;
	private ArrayList<DPOrderVariation> orderDataList = null;
	private DPOrderVariationAdapter orderDataAdapter = null;
	
	/**
	 * Tab code read by onStatusQuery: 1 waitPay, 2 payed, 3 sended, 4 confirmed, 5 finish, 6
	 * canceled, 9 all; any other value queries nothing.
	 */
	private int isStatus=0;

	private final static int ORDER_LIST_TO_ORDER_DETAIL=30013;

	private View defultView;
	
	/**
	 * Next page to request, starting at 1. It is reset to 1 when a fresh query starts or when the
	 * end of the data is reached.
	 */
	private int pageNum = 1;
	
	/**
	 * goodsToatle and orderToatle add up the sku and order totals of each page received. They are
	 * subtracted from the list's row count when checking whether all totalItem entries are loaded.
	 */
	private int goodsToatle = 0;
	
	private int orderToatle = 0;
	
	private int pageSize = 10;
	
	/**
	 * Set to 14 when the adapter is first made and on each tab click; clearQueryOrder empties the
	 * list only while it is 14.
	 */
	private int currentType;
	
	String status = null;
	
	/**
	 * Total reported by the latest response, overwritten on every successful page.
	 */
	private int totalItem;
	
	private String token = null;

	public int lastItem;

	boolean isMonthQuery;

	boolean isStateQuery;

	boolean loadFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.mycenter_order_list));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			
		}
		// The token is read again in onResume, so a value saved while this screen was paused is
		// picked up.
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		instance = this;
		setContentView(R.layout.mycenter_orderlist_activity);
		// Must follow setContentView, because loadListView looks up the list and placeholder views
		// and immediately starts the first query.
		loadListView();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void loadListView() {
		orderList = (DPXListView) findViewById(R.id.order_listview);
		defultView = findViewById(R.id.default_view);

		orderList.setPullRefreshEnable(false);
		orderList.setPullLoadEnable(true);
		orderList.setXListViewListener(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = getIntent();
		// The starting status comes from the intent extra "status" and is sent as the order
		// status; the value "all" selects the unfiltered command.
		status = intent.getStringExtra("status");

		queryStatusContent(status);
		orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row; for example, first visible 3 with 5 rows
				// visible gives 8.
				lastItem = firstVisibleItem+visibleItemCount;
				
			}
		});

	}

	/**
	 * Maps isStatus to a status string, queries it and stores it in status so that onLoadMore and
	 * onActivityResult reuse it. It scrolls to the top first and returns false without querying
	 * for an unknown code.
	 */
	public boolean onStatusQuery() {
		boolean update = true;

		orderList.setSelection(0);

		if (isStatus == 1) {
			queryStatusContent("waitPay");
			status = "waitPay";
		} else if (isStatus == 2) {
			queryStatusContent("payed");
			status = "payed";
		} else if (isStatus == 9) {
			queryStatusContent("all");
			status = "all";
		} else if (isStatus == 3) {
			queryStatusContent("sended");
			status = "sended";
		} else if (isStatus == 4) {
			queryStatusContent("confirmed");
			status = "confirmed";
		} else if( isStatus == 6){
			
			queryStatusContent("canceled");
			status = "canceled";
		}else if(isStatus == 5){
			queryStatusContent("finish");
			status = "finish";
		} else {
			update = false;
		}

		return update;
	}

	private void queryStatusContent(String status) {
		initQueryStatus();

		// Only an empty list triggers a fetch of page 1, with paging totals reset; a non-empty
		// list is just redisplayed.
		if (orderDataList.size() == 0) {
			pageNum = 1;
			goodsToatle = 0;
			orderToatle = 0;
			// judgeTokenIsNull gates on the cached token, but the request reads the token again
			// from shared preferences.
			if(judgeTokenIsNull(this, token)){
				showLoadingProgress(this, R.string.dp_loading_tips);
				loadStatusOrder(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()),
						String.valueOf(pageNum), String.valueOf(pageSize), status);
			}
		} else {
			refrshQueryStatus();
		}
	}

	private void initQueryStatus() {
		if (orderDataList == null) {
			orderDataList = new ArrayList<DPOrderVariation>();
		}

		if (orderDataAdapter == null) {
			orderDataAdapter = new DPOrderVariationAdapter(this, orderDataList);
			orderList.setAdapter(orderDataAdapter);
			orderList.setOnItemClickListener(this);
			
			currentType = 14;
		}
	}

	/**
	 * If the adapter holds no rows it is replaced by a new one bound to orderDataList; otherwise
	 * it is pointed at orderDataList and refreshed.
	 */
	private void refrshQueryStatus() {
		if (orderDataAdapter.getmOrderList().size() == 0) {
			orderDataAdapter = new DPOrderVariationAdapter(DPOrderListActivity.this, orderDataList);
			orderList.setAdapter(orderDataAdapter);
			orderList.setOnItemClickListener(this);
		} else {
				orderDataAdapter.setmOrderList(orderDataList);
				orderDataAdapter.notifyDataSetChanged();
		}
	}
	
	public void showOrderContent(ArrayList<DPOrderVariation> temp_orders){
		// An empty or null list is replaced by the passed list object itself; a non-empty one gets
		// the new rows appended.
		if(orderDataList ==null || orderDataList.size()==0){
			orderDataList =temp_orders;
		}else{
			orderDataList.addAll(temp_orders);
		}
		if (orderDataList != null && orderDataList.size() != 0) {
			// Switches the placeholder view: code 0 when there are rows, 2 when the result is
			// empty.
			dpDefult(defultView, 0);
			if (orderDataAdapter == null) {
				orderDataAdapter = new DPOrderVariationAdapter(
						this, orderDataList);
				orderList.setAdapter(orderDataAdapter);
				orderList.setOnItemClickListener(this);
			} else {
				orderDataAdapter.setmOrderList(orderDataList);
				orderDataAdapter.notifyDataSetChanged();
				// pageNum advances only here, after rows merge into an existing adapter. Because
				// queryStatusContent creates the adapter before the first fetch, page 1 also
				// advances it to 2.
				pageNum++;
			}
			
		} else {
			dpDefult(defultView, 2);
		}
			// End-of-data test, shared with onLoadMore: row count minus 2 minus both running
			// totals, compared with totalItem. For example, 22 rows with goodsToatle 5 and
			// orderToatle 5 gives 10, which meets a totalItem of 10, so loading stops and paging
			// resets.
			if((orderList.getCount()-2-goodsToatle-orderToatle)>=totalItem){
				orderList.stopLoadMore();
				pageNum =1;
				goodsToatle=0;
				orderToatle=0;
				orderList.setPullLoadEnable(false);
			}else{
				orderList.setPullLoadEnable(true);
			}
	}
	
	public void clearQueryOrder() {
		
		if(currentType == 14
				&& orderDataList != null){
			orderDataList.clear();

		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab clears the list so that queryStatusContent fetches, then sets isStatus before
		// querying; orderrefund and ordercancel both use code 6.
		case R.id.orderwait:
			currentType = 14;

			clearQueryOrder();
			isStatus = 1;

			onStatusQuery();

			break;
		case R.id.orderpayed:
			currentType = 14;

			clearQueryOrder();
			isStatus = 4;

			onStatusQuery();

			break;
		case R.id.ordersend:
			currentType = 14;

			clearQueryOrder();
			isStatus = 3;

			onStatusQuery();

			break;
		case R.id.orderfinished:
			currentType = 14;

			clearQueryOrder();
			isStatus = 5;

			onStatusQuery();
			break;

		case R.id.orderrefund:
			currentType = 14;

			clearQueryOrder();
			isStatus = 6;

			onStatusQuery();

			break;
		case R.id.ordercancel:
			currentType = 14;

			clearQueryOrder();
			isStatus = 6;

			onStatusQuery();

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(DPOrderListActivity.this,
				DPOrderDetailsActivity.class);
		// position is shifted by one because the first list row is not an order, so position 1
		// maps to orderDataList index 0.
		intent.putExtra("orderid", orderDataList.get(position-1).getId());
		intent.putExtra("orderstatus", orderDataList.get(position-1).getOrderStatus());
		startActivityForResult(intent, ORDER_LIST_TO_ORDER_DETAIL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dporder_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean select = true;
		if (item.getItemId() == R.id.order_sort) {
			Intent intent = new Intent(this, DPSearchOrderActivity.class);
			startActivity(intent);
		}else if(item.getItemId()==android.R.id.home){
			// Home and the back key both finish with RESULT_OK for the caller.
			setResult(RESULT_OK);
			finish();
		} else {
			select = super.onOptionsItemSelected(item);
		}
		return select;
	}

	public void loadStatusOrder(String token, String timeStamp, String page, String pageSize, String status) {
		showLoadingProgress(this, R.string.dp_loading_tips);
		getOrdersByStatusMethod(token, timeStamp, page, pageSize, status);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		if(KeyEvent.KEYCODE_BACK==keyCode){
			setResult(RESULT_OK);
			finish();
			retValue = true;
		}else{
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Once every item is shown, this stops loading, resets paging and disables load-more
		// instead of requesting another page.
		if (orderList.getCount() - 2 - goodsToatle -orderToatle>= totalItem) {
			orderList.stopLoadMore();
			pageNum =1;
			goodsToatle=0;
			orderToatle = 0;
			orderList.setPullLoadEnable(false);
			return;
		}
		// Requests page pageNum for the current status without a loading dialog, and skips the
		// request when no status is known.
		if(status !=null && !"".equals(status)){
			if(judgeTokenIsNull(this, token)){
				getOrdersByStatusMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), String.valueOf(pageNum),String.valueOf(pageSize),status);
			}
		}
	}
	
	private void getOrdersByStatusMethod(String token, String timeStamp,String page,String pageSize,String orderStatus){
		// Without a network, the dialog and the load-more footer are stopped, a toast is shown and
		// no request is made.
		if(!DPHttpUtils.isNet(DPOrderListActivity.this)){
			cancelLoadingProgress();
			orderList.stopLoadMore();
			DPUIUtils.getInstance().showToast(DPOrderListActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
		}else{
			
			// Every parameter put into ajaxParams is also appended to arrayMD5 as a key=value
			// string, and both go to getResponseContent, so a new parameter has to be added to
			// both.
			ArrayList<String> arrayMD5 = new ArrayList<String>();
			
			AjaxParams ajaxParams = new AjaxParams();
			// "all" uses getBuyerOrdersNew with no orderStatus; every other status uses
			// getBuyerOrdersByStatusNew with orderStatus set.
			if(orderStatus.equals("all")){
				ajaxParams.put("cmd", "getBuyerOrdersNew");
				arrayMD5.add("cmd"+"="+"getBuyerOrdersNew");
			}else{
				ajaxParams.put("cmd", "getBuyerOrdersByStatusNew");
				arrayMD5.add("cmd"+"="+"getBuyerOrdersByStatusNew");
				ajaxParams.put("orderStatus", orderStatus);
				arrayMD5.add("orderStatus"+"="+orderStatus);
			}
			
			ajaxParams.put("token", token);
			arrayMD5.add("token"+"="+token);
			
			ajaxParams.put("timeStamp", timeStamp);
			arrayMD5.add("timeStamp"+"="+timeStamp);
			
			ajaxParams.put("page", page);
			arrayMD5.add("page"+"="+page);
			
			ajaxParams.put("pageSize", pageSize);
			arrayMD5.add("pageSize"+"="+pageSize);
			DPHttpUtils.getResponseContent(arrayMD5,"json", ajaxParams, new AjaxCallBack<String>(){
				
				@Override
				public int getRate() {
					return super.getRate();
				}

				@Override
				public boolean isProgress() {
					return super.isProgress();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure, only the dialog and the footer are stopped; the list and paging
					// state stay as they were, so pulling up again requests the same page.
					super.onFailure(t, errorNo, strMsg);
					cancelLoadingProgress();
					orderList.stopLoadMore();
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
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(TAG, t);
					cancelLoadingProgress();
					DPOrderListResponse orderListResponse = new DPOrderListResponse(t);
					if(orderListResponse!=null && DPDealBaseResponse.differentResponse(orderListResponse, DPOrderListActivity.this)){
						Log.d(TAG, "this is getresponse");
						// totalItem is replaced, while goodsToatle and orderToatle accumulate
						// across pages, before showOrderContent runs its end-of-data test with
						// them.
						totalItem = orderListResponse.getTotalItem();
						goodsToatle += orderListResponse.getSkuTotals();
						Log.i(TAG, "goodsToatal总数："+goodsToatle);
						orderToatle += orderListResponse.getOrderTotals();
						Log.i(TAG, "orderToatle总数："+orderToatle);
						showOrderContent(orderListResponse.getOrderVariations());
					}
				}

				@Override
				public AjaxCallBack<String> progress(boolean progress, int rate) {
					return super.progress(progress, rate);
				}
				
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100001 switches to the sended status and reloads, but only while rows are
		// showing. RESULT_OK with request 5 re-runs the current status, which fetches only if the
		// list is empty.
		if(resultCode ==100001){
			if(orderDataList!=null && orderDataList.size()!=0){
				orderDataList.clear();
				status = "sended";
				queryStatusContent("sended");
			}
		}else if(resultCode ==RESULT_OK){
			if (requestCode == 5) {
				queryStatusContent(status);
			} else 	if(requestCode==ORDER_LIST_TO_ORDER_DETAIL){
				String orderStatus = "";
				if(data!=null){
					orderStatus = data.getStringExtra("status");
				}
				if(!"notchange".equals(orderStatus)){
					if(orderDataList!=null && orderDataList.size()!=0){
						orderDataList.clear();
						orderDataAdapter.notifyDataSetChanged();
					}
				
					queryStatusContent(status);
				}
			}
		}
	}
	
	
}
