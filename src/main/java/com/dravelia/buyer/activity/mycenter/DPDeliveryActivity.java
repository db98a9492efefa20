/*
 * Shows one order's number, time and total, taken from the launching Intent, together with its
 * shipment list fetched from the server. onCreate reads the extras. onResume reloads the token
 * from preferences and calls initView, so the fields are filled and the request is sent again each
 * time the screen resumes. The request is only sent when judgeTokenIsNull returns true, and a
 * loading progress is shown first. The callback cancels the progress, turns an accepted response
 * into row maps, and binds them through showExpressInfos.
 */
package com.dravelia.buyer.activity.mycenter;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPExpressModel;
import com.dravelia.buyer.datarequest.DPMycenterExpressInfoResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DPDeliveryActivity extends DPParentActivity {

	private ListView expressInfoListView;
	private String token = null;
	private String str_orderId, str_time, str_orderNum, str_totalMoney;
	private ArrayList<HashMap<String, String>> expressDataList;
	protected static final String TAG = DPDeliveryActivity.class
			.getSimpleName();
	private HashMap<String, String> map;
	private SimpleAdapter dataAdapter;
	private TextView tv_delivery_check_order_num,
			tv_delivery_check_time, tv_delivery_check_order_total_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义ActionBar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.order_tranport_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.activity_dpdelivery);
		str_orderId = this.getIntent().getStringExtra("orderId");
		// Only the first 15 characters of the "time" extra are shown. A null extra or one shorter
		// than 15 characters throws here and stops onCreate.
		str_time = this.getIntent().getStringExtra("time").substring(0, 15);
		str_orderNum = this.getIntent().getStringExtra("orderNum");
		str_totalMoney = this.getIntent().getStringExtra("totalPrice");
	}

	@Override
	protected void onResume() {
		super.onResume();
		token = DPSharedPreferences.getInstance(this)
				.getStringDefaultValue("token");
		// Because initView runs on every resume, the shipment request is sent again whenever the
		// user comes back to this screen.
		initView();
	};

	/**
	 * 加载控件
	 */
	private void initView() {
		tv_delivery_check_order_num = (TextView) findViewById(R.id.tv_delivery_check_order_num);
		tv_delivery_check_time = (TextView) findViewById(R.id.tv_delivery_check_time);
		tv_delivery_check_order_total_money = (TextView) findViewById(R.id.tv_delivery_check_order_total_money);
		// 数据的设置
		tv_delivery_check_order_num.setText(str_orderNum);
		tv_delivery_check_time.setText(str_time);
		// totalPrice is parsed as a double and shown with two decimals, so "12.5" becomes "12.50".
		// A non-numeric or missing value throws here. The decimal separator follows the default
		// locale.
		tv_delivery_check_order_total_money.setText(String.format("%.2f",
				Double.valueOf(str_totalMoney)));
		expressInfoListView = (ListView) findViewById(R.id.lv_delivery_check_information);
		if (judgeTokenIsNull(this, token)) {
			showLoadingProgress(this, R.string.dp_loading_tips);
			// The current date is sent as the timeStamp. This call passes the token from
			// preferences, but the request body uses the field read in onResume.
			getDeliveryDataMethod(
					DPSharedPreferences.getInstance(this)
							.getStringDefaultValue("token"),
					DPResourceUtil.getDateFormatString(new Date()), str_orderId);
		}
	}

	/**
	 * 获取物流配送信息接口
	 * 
	 * @param savedToken
	 *            用户登录信息标示
	 * @param timeStamp
	 *            时间戳
	 * @param orderId
	 *            订单ID
	 */
	private void getDeliveryDataMethod(String savedToken, String timeStamp,
			String orderId) {

		// Each parameter is put into ajaxParams and also appended as "key=value" to arrayMD5, in
		// the same order. Both are handed to getResponseContent, so any parameter added must go
		// into both.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerExpressInfo");
		arrayMD5.add("cmd=buyerExpressInfo");

		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);

		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

		ajaxParams.put("orderId", orderId);
		arrayMD5.add("orderId=" + orderId);

		DPHttpUtils.getResponseContent(arrayMD5, "json",
				ajaxParams, new AjaxCallBack<String>() {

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
						// On failure the progress is cancelled and a toast is shown. Any list
						// already on screen stays as it was.
						cancelLoadingProgress();
						DPUIUtils.getInstance().showToast(
								getApplicationContext(), "网络连接错误");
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
						DPMycenterExpressInfoResponse userDataResPonse = new DPMycenterExpressInfoResponse(
								t);
						// Rows are built only when DPDealBaseResponse.differentResponse accepts
						// the response. Otherwise the list is left untouched.
						if (userDataResPonse != null
								&& DPDealBaseResponse.differentResponse(
										userDataResPonse,
										DPDeliveryActivity.this)) {
							// Each successful response builds a new list, which replaces the
							// previous adapter data.
							expressDataList = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < userDataResPonse
									.getExpressInfos().size(); i++) {
								// In each field, every "null" substring and each parenthesis is
								// replaced by a space. For example, "SF(123)" becomes "SF 123 ". A
								// null field value would throw on replace. The map field is
								// reassigned for every row, so each list entry is a distinct map.
								map = new HashMap<String, String>();
								map.put("expressId",
										userDataResPonse.getExpressInfos()
												.get(i).getExpressId()
												.replace("null", " ")
												.replace("(", " ")
												.replace(")", " "));
								map.put("expressName",
										userDataResPonse.getExpressInfos()
												.get(i).getExpressName()
												.replace("null", " ")
												.replace("(", " ")
												.replace(")", " "));
								map.put("expressNo",
										userDataResPonse.getExpressInfos()
												.get(i).getExpressNo()
												.replace("null", " ")
												.replace("(", " ")
												.replace(")", " "));
								expressDataList.add(map);
							}
							showExpressInfos(expressDataList);
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});
	}

	/**
	 * 展示物流配送信息
	 * 
	 * @param list
	 *            物流配送信息集合
	 */
	protected void showExpressInfos(ArrayList<HashMap<String, String>> list) {
		// Only expressName and expressNo are bound to the row layout. expressId is stored in each
		// map but never displayed.
		dataAdapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.expresslist_item, new String[] {
						"expressName",
						"expressNo" }, new int[] {
						R.id.tv_mycenter_order_express_name,
						R.id.tv_mycenter_order_express_no });
		expressInfoListView.setAdapter(dataAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows no menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The up/home button finishes the activity without setting a result.
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
