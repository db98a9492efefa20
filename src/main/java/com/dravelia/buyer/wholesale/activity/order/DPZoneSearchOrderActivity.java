/*
 * Shows a search screen for the buyer's orders. Typing switches the button between a cancel label
 * and a search label. Pressing the button with the search label hides the keyboard, clears the
 * current results and calls loadQueryOrder with the stored token, a timestamp for now and the
 * typed text. loadQueryOrder shows a progress indicator, and queryMyOrdersMethod then posts a
 * queryMyBuyerOrders request. On success the parsed order list goes to showOrderContent, which
 * fills orderDataList and binds or refreshes the adapter; tapping a row opens the order details
 * screen for a result, and an OK result clears the list and runs the same query again.
 */
package com.dravelia.buyer.wholesale.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPClearEditText;
import com.dravelia.buyer.views.DPXListView;
import com.dravelia.buyer.wholesale.adapter.DPZoneOrderVariationAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneOrderVariation;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneOrderListResponse;

import java.util.ArrayList;
import java.util.Date;

public class DPZoneSearchOrderActivity extends DPParentActivity implements
		DPXListView.IXListViewListener ,View.OnClickListener,AdapterView.OnItemClickListener {

	protected static final String TAG = DPZoneSearchOrderActivity.class
			.getSimpleName();
	/**
	 * Request code that onActivityResult matches to reload the list after the details screen
	 * returns.
	 */
	private static final int ORDER_TO_ORDER_DETAIL = 30001;
	private DPXListView orderList;
	private DPZoneOrderVariationAdapter orderListAdapter;
	private View defultView;
	private DPClearEditText searchText;
	private Button searchbt;
	/**
	 * Backing list for the adapter; it stays null until the first result or the first search, and
	 * showOrderContent may replace it with the response's own list.
	 */
	private ArrayList<DPZoneOrderVariation> orderDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		setContentView(R.layout.zone_search_order);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		orderList = (DPXListView) this.findViewById(R.id.zone_lv_search_order_showresult);
		// Paging is disabled, so the empty onRefresh and onLoadMore callbacks are never needed.
		orderList.setPullRefreshEnable(false);
		orderList.setPullLoadEnable(false);
		orderList.setXListViewListener(this);
		defultView = findViewById(R.id.zone_default_view);
		searchText = (DPClearEditText) findViewById(R.id.zone_tv_search_order_searchet);
		searchbt = (Button) findViewById(R.id.zone_bt_search_order_searchbt);

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// An empty field sets the cancel label and any text sets the confirm label; the
				// click handler reads this label back to decide whether to close the screen or
				// search.
				if (s.toString().equals("")) {
					searchbt.setText(R.string.goods_search_cancel);
				} else {

					searchbt.setText(R.string.goods_search_confirm);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The choice rests only on the current label text; a label matching neither string
				// makes the click do nothing.
				if ("取消".equals(searchbt.getText().toString().trim())) {
					// 返回
					finish();

				}
				if ("搜索".equals(searchbt.getText().toString().trim())) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// 搜索订单
					if (null != orderDataList) {
						// Clearing first matters because showOrderContent appends to a non-empty
						// list, so without it one search's results would pile onto the previous
						// one's.
						orderDataList.clear();
						if (orderListAdapter != null) {
							orderListAdapter.notifyDataSetChanged();
						}
					}
					loadQueryOrder(DPSharedPreferences.getInstance(
							DPZoneSearchOrderActivity.this).getStringDefaultValue(
							"token"), DPResourceUtil.getDateFormatString(new Date()),
							searchText.getText().toString());
				}

			}

		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_order, menu);
		return true;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 
	 * 方法作用：查询我的订单
	 * 
	 */
	private void queryMyOrdersMethod(String token, String timeStamp, String strKey) {
		// Without a network connection the request is skipped and only a toast is shown. The
		// loading progress started by loadQueryOrder is cancelled on this path.
		if (!DPHttpUtils.isNet(this)) {
			cancelLoadingProgress();
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);
			return;
		} else if (this.judgeTokenIsNull(this, this.token)) {

			ArrayList<String> signs = new ArrayList<String>();
			AjaxParams params = new AjaxParams();

			params.put("cmd", "queryMyBuyerOrders");
			signs.add("cmd=queryMyBuyerOrders");

			params.put("token", token);
			signs.add("token=" + token);

			params.put("timeStamp", timeStamp);
			signs.add("timeStamp=" + timeStamp);
			
			params.put("condition", strKey);
			signs.add("condition=" + strKey);
			DPHttpUtils.getResponseContent(signs, "json", params,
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
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failed request only dismisses the progress indicator, so the list
							// stays as it was cleared before the query.
							cancelLoadingProgress();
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
							DPLog.d(TAG, t);
							cancelLoadingProgress();
							// 实例化订单响应数据
							DPZoneOrderListResponse newResponse = new DPZoneOrderListResponse(
									t);
							if (null != newResponse) {
								// Orders are shown only when differentResponse accepts the parsed
								// response.
								if (DPDealBaseResponse.differentResponse(newResponse,
										DPZoneSearchOrderActivity.this)) {
									DPLog.d(TAG, "this is getresponse");
									showOrderContent(newResponse
											.getOrderVariations());

								}
							}
						}

						@Override
						public AjaxCallBack<String> progress(boolean progress,
								int rate) {

							return super.progress(progress, rate);
						}
					});

		} else {
			// A failed token check dismisses the progress indicator and sends no request.
			cancelLoadingProgress();
		}

	};

	/**
	 * 
	 * 方法作用：加载订单数据
	 * 
	 */
	public void loadQueryOrder(String token, String timeStamp, String strKey) {
		// The progress indicator is shown before the query, and each exit path of
		// queryMyOrdersMethod cancels it: no network, a failed token check, success and failure.
		showLoadingProgress(this, R.string.dp_loading_tips);
		queryMyOrdersMethod(token, timeStamp, strKey);

	}

	/**
	 * 
	 * 方法作用：显示订单数据
	 * 
	 */
	public void showOrderContent(ArrayList<DPZoneOrderVariation> tempOrders) {
		DPLog.d(TAG, tempOrders.toString());
		
		if(orderDataList==null){
			orderDataList = new ArrayList<DPZoneOrderVariation>();
		}
		//订单数据赋值
		
			if (orderDataList.size() == 0) {
				orderDataList = tempOrders;
			} else {
				orderDataList.addAll(tempOrders);
			}
		// dpDefult receives 2 when nothing is listed and 0 otherwise, which switches defultView
		// for the empty case.
		if (null== orderDataList||orderDataList.size()==0) {

				dpDefult(defultView, 2);

			} else {
				dpDefult(defultView, 0);
			}

			// The first result creates the adapter and registers the row listener. Later results
			// hand the adapter the current list reference, because the list object may have been
			// replaced above.
			if (orderListAdapter == null) {
				orderListAdapter = new DPZoneOrderVariationAdapter(this, orderDataList);
				orderList.setAdapter(orderListAdapter);
				orderList.setOnItemClickListener(this);
			} else {
				orderListAdapter.setmOrderList(orderDataList);
				orderListAdapter.notifyDataSetChanged();
			}
		


	}
	/**
	 * 列表项点击监听实现方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(
				this,
				DPZoneOrderDetailsActivity.class);
		// Row positions are one ahead of orderDataList indexes, so the row at position 1 reads
		// index 0.
		intent.putExtra("orderid",
				orderDataList.get(
						position - 1).getId());
		intent.putExtra(
				"orderstatus",
				orderDataList.get(
						position - 1)
						.getOrderStatus());
		this.startActivityForResult(intent,
				ORDER_TO_ORDER_DETAIL);
		
	}
	

	/**
	 * 
	 * 方法作用：接收页面返回
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the details screen triggers a reload; any other result leaves the
		// list untouched.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case ORDER_TO_ORDER_DETAIL:
				// The list is cleared before reloading, for the same append reason as the search
				// button.
				if (null != orderDataList && orderDataList.size() > 0) {
					orderDataList.clear();
					if (orderListAdapter != null) {
						orderListAdapter.notifyDataSetChanged();
					}
				}
				if (!DPHttpUtils.isNet(this)) {
					DPUIUtils.getInstance().showToast(this,
							R.string.yournethasproblem_pleasecheck_the_net);
					return;
				} else  if(judgeTokenIsNull(this, DPSharedPreferences
						.getInstance(this).getStringDefaultValue("token"))) {
					loadQueryOrder(DPSharedPreferences.getInstance(this)
							.getStringDefaultValue("token"),
							DPResourceUtil.getDateFormatString(new Date()),
							searchText.getText().toString());
				}
				break;

			default:
				break;
			}
		}
		
	}
}
