/*
 * Lets the buyer search their orders by a free-text condition and lists the matches. A text
 * watcher switches the single button between a cancel label and a search label. The click handler
 * compares that label to decide between closing the screen and searching. A search clears the
 * shown rows, opens a loading dialog and sends the condition through queryMyOrdersMethod, whose
 * success callback passes the returned rows to showOrderContent. Both pull gestures are disabled
 * and onLoadMore does nothing, so results come only from the search button; tapping a row opens
 * the order details screen.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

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
import com.dravelia.buyer.views.DPClearEditText;
import com.dravelia.buyer.views.DPXListView;

import java.util.ArrayList;
import java.util.Date;

public class DPSearchOrderActivity extends DPParentActivity implements DPXListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener
{
		protected static final String TAG = DPSearchOrderActivity.class.getSimpleName();
		private DPXListView orderList;
		private View defultView;
		private ArrayList<DPOrderVariation> orderDataList;
		private DPOrderVariationAdapter orderListAdapter;
		private DPClearEditText searchText;
		private Button searchbt;
		private String token = null;
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			if (getSupportActionBar() != null) {
				// The action bar is hidden entirely; the search field and button come from the
				// layout.
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(false);
				hideTitleHeadline();
				getSupportActionBar().hide();
				
			}
			token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
			setContentView(R.layout.activity_search_order);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			orderList = (DPXListView) findViewById(R.id.lv_search_order_showresult);
			orderList.setPullRefreshEnable(false);
			orderList.setPullLoadEnable(false);
			orderList.setXListViewListener(this);
			
			defultView = findViewById(R.id.default_view);
			searchText = (DPClearEditText) findViewById(R.id.tv_search_order_searchet);
			
			searchbt = (Button) findViewById(R.id.bt_search_order_searchbt);
			searchText.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Empty text shows the cancel label and any other text shows the confirm
					// label; for example, typing one letter and deleting it switches from confirm
					// back to cancel.
					if (s.toString().equals("")) {
						searchbt.setText(R.string.goods_search_cancel);
					} else {
						searchbt.setText(R.string.goods_search_confirm);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
			searchbt.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The action depends on comparing the trimmed button text with two literal
					// labels, so the string resources set by the watcher must read exactly the
					// same.
					if ("取消".equals(searchbt.getText().toString().trim())) {
						finish();
					}
					if ("搜索".equals(searchbt.getText().toString().trim())) {
						//隐藏软键盘
						InputMethodManager imm = ( InputMethodManager )getSystemService(Context.INPUT_METHOD_SERVICE);  
						// getCurrentFocus() can return null if no view has focus; then nothing is
						// hidden.
						if(getCurrentFocus()!=null){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
						}
						
						//查询订单
						if(orderDataList!=null){
							// Clearing before the request makes showOrderContent treat the result
							// as a fresh list instead of appending it to the previous search.
							orderDataList.clear();
							if(orderListAdapter!=null){
								orderListAdapter.notifyDataSetChanged();
							}
						}
						// The cached token gates the search, but the request reads the token again
						// from shared preferences.
						if(judgeTokenIsNull(DPSearchOrderActivity.this, token)){
							loadQueryOrder(DPSharedPreferences.getInstance(DPSearchOrderActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()),
									searchText.getText().toString());
						}
					}
				}
			});
			
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.search_order, menu);
			return true;
		}
		
		@Override
		public void onRefresh() {
		}
		
		
		@Override
		public void onLoadMore()
		{
			
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		}
		/**
		 * 根据条件查询订单方法
		 * @param token
		 * @param timeStamp
		 * @param condition
		 */
		
		private void queryMyOrdersMethod(String token, String timeStamp,String condition	){
			// Offline, the dialog opened by loadQueryOrder is dismissed and a toast is shown
			// without sending anything.
			if(!DPHttpUtils.isNet(DPSearchOrderActivity.this)){
				cancelLoadingProgress();
				DPUIUtils.getInstance().showToast(DPSearchOrderActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
			}else{
				
				// Each parameter put into ajaxParams is also appended to arrayMD5 as key=value,
				// and both go to getResponseContent, so a new parameter has to be added to both.
				ArrayList<String> arrayMD5 = new ArrayList<String>();
				
				AjaxParams ajaxParams = new AjaxParams();
				
				ajaxParams.put("cmd", "queryMyBuyerOrdersNew");
				arrayMD5.add("cmd"+"="+"queryMyBuyerOrdersNew");
				
				ajaxParams.put("token", token);
				arrayMD5.add("token"+"="+token);
				
				ajaxParams.put("timeStamp", timeStamp);
				arrayMD5.add("timeStamp"+"="+timeStamp);
				
				ajaxParams.put("condition", condition);
				arrayMD5.add("condition"+"="+condition);
				
				
				DPHttpUtils.getResponseContent(arrayMD5,"json", ajaxParams, new AjaxCallBack<String>()
				{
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
						super.onFailure(t, errorNo, strMsg);
						cancelLoadingProgress();
						// A failure dismisses the dialog and shows a fixed retry message; earlier
						// results were already cleared by the click.
						DPUIUtils.getInstance().showToast(getApplicationContext(), "网络超时，请重试");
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
						// Rows reach the list only when differentResponse accepts the response.
						if(orderListResponse!=null && DPDealBaseResponse.differentResponse(orderListResponse, DPSearchOrderActivity.this)){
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
		
		/**
		 * Starts a search by showing the loading dialog; the offline, failure and success paths of
		 * queryMyOrdersMethod each dismiss it.
		 */
		public void loadQueryOrder(String token, String timeStamp, String condition) {
			showLoadingProgress(DPSearchOrderActivity.this, R.string.dp_loading_tips);
			queryMyOrdersMethod(token, timeStamp, condition);
		}
		
		public void showOrderContent(ArrayList<DPOrderVariation> temp_orders)
		{
			// temp_orders must be non-null, because toString is called on it before any check.
			Log.i(TAG, temp_orders.toString());
			// An empty current list is replaced by the incoming list object; a non-empty one gets
			// the new rows appended.
			if (orderDataList == null || orderDataList.size() == 0) {
				orderDataList = temp_orders;
			} else {
				orderDataList.addAll(temp_orders);
			}
			if (orderDataList != null && orderDataList.size() != 0) {
				dpDefult(defultView, 0);
				
				
			} else {
				dpDefult(defultView, 2);
			}
			// The adapter is made on the first result and reused afterwards, pointed at whatever
			// list orderDataList now holds.
			if (orderListAdapter == null) {
				orderListAdapter = new DPOrderVariationAdapter(this, orderDataList);
				orderList.setAdapter(orderListAdapter);
				orderList.setOnItemClickListener(this);
			} else {
				orderListAdapter.setmOrderList(orderDataList);
				orderListAdapter.notifyDataSetChanged();
			}
			
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(DPSearchOrderActivity.this, DPOrderDetailsActivity.class);
			// The list has a header row at position 0, as on the order list screen.
			intent.putExtra("orderid", orderDataList.get(position - 1).getId());
			intent.putExtra("orderstatus", orderDataList.get(position - 1).getOrderStatus());
			// Opened with plain startActivity, so changes made on the details screen do not
			// refresh these results.
			startActivity(intent);
		}
}
