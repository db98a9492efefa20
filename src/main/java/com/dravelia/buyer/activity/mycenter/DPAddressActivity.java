/*
 * Lists the user's delivery addresses. From the list the user can open the add screen, tap an
 * entry to open its detail screen, or long-press an entry to delete it after a confirm dialog.
 * showListView wires the views and listeners, binds a new empty list to the adapter, and then
 * calls getAddressMethod if the token check passes. The server result either replaces the list or
 * switches to the empty view. After a successful delete, or when the add or detail screen returns
 * RESULT_OK while a token is still stored, the list is cleared and showListView runs again to
 * reload. The token is re-read from shared preferences in onCreate, onResume and onActivityResult.
 */
package com.dravelia.buyer.activity.mycenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPReceiveAddressListViewAdapter;
import com.dravelia.buyer.datamodel.DPReceiveAddressModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPReceivAddressInfoListResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 收货地址
 * 
 */
public class DPAddressActivity extends DPParentActivity {

	/**
	 * Tag for the Log.d calls that write each raw server response in both success callbacks.
	 */
	private static final String TAG = DPAddressActivity.class.getSimpleName();

	/**
	 * Static handle to the last created instance; cleared in onDestroy when it still points at it.
	 */
	public static Activity instance;

	/**
	 * The list the adapter shows. A successful fetch replaces it with the server's list, and it is
	 * cleared before each reload.
	 */
	private ArrayList<DPReceiveAddressModel> datalist;

	private ListView lv_receiveaddressindex;

	/**
	 * Passed to dpDefult with 12 when the server returns no addresses, and with 0 when it returns
	 * some.
	 */
	private View defaultView;

	/**
	 * Static, so the guard is shared by every instance of this screen. A click while it is set
	 * opens nothing; onResume clears it.
	 */
	private static boolean isNavigating = false;
	/**
	 * Checked by judgeTokenIsNull before the initial fetch and before a delete. The requests
	 * themselves send a token read fresh from shared preferences, not this field.
	 */
	private String token = null;

	private DPReceiveAddressListViewAdapter listAdapter;

	private RelativeLayout addNewAddressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.mycenter_receive_address));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		
		// Read before showListView, because showListView checks this token before fetching.
		token = DPSharedPreferences.getInstance(DPAddressActivity.this).getStringDefaultValue("token");
		setContentView(R.layout.activity_dpaddress);
		showListView();
	}


	/**
	 * 显示添加收货地址列表
	 */
	protected void showListView() {
		
		// showListView runs on create and on every reload. Each run re-finds the views, sets all
		// listeners again and binds a new empty list.
		addNewAddressView = (RelativeLayout) findViewById(R.id.mycenter_add_new_address);
		addNewAddressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against repeated taps opening the add screen more than once; the flag is
				// cleared in onResume.
				if (!isNavigating) {
					isNavigating = true;
					Intent intent = new Intent(DPAddressActivity.this,
							DPAddressAddActivity.class);
					// onActivityResult matches request code 1234 and reloads the list when this
					// screen returns RESULT_OK.
					startActivityForResult(intent, 1234);
				}
			}
		});
		
		// 获得地址列表
		lv_receiveaddressindex = (ListView) findViewById(R.id.lv_receiveaddressindex); // 收货地址列表展示
		defaultView = findViewById(R.id.default_view);
		
		// 设置是否有网络结果的默认显示view
		listAdapter = new DPReceiveAddressListViewAdapter(this); // 收货地址
		// A new empty list is bound before the fetch, so the list shows nothing until the response
		// arrives or the empty view takes over.
		datalist = new ArrayList<DPReceiveAddressModel>();
		listAdapter.setDataList(datalist);
		lv_receiveaddressindex.setAdapter(listAdapter);

		
		lv_receiveaddressindex
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Holds the entry that was tapped last; each click overwrites it.
					private DPReceiveAddressModel addressModel;

					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, long id) {

							// The position indexes the adapter's current list. A null entry opens
							// nothing.
							addressModel = listAdapter
									.getDataList().get(position);
							if (addressModel != null) {
								Intent it = new Intent(DPAddressActivity.this,
										DPAddressDetailActivity.class); // 地址管理
																		// 跳转到地址详情
								// 传送数据到地址详情
								it.putExtra("name", addressModel.getname());
								it.putExtra("contactway",
										addressModel.getcontactway());
								it.putExtra("city", addressModel.getcity());
								it.putExtra("detail",
										addressModel.getdetailaddress());
								// The detail screen is started with request code 12345. On
								// RESULT_OK, onActivityResult clears the list and reloads it.
								it.putExtra("addressid",
										addressModel.getAddressID());
								DPAddressActivity.this.startActivityForResult(
										it, 12345);
							}
					
					}
				});

		lv_receiveaddressindex
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					private DPReceiveAddressModel addressDeleteModel;

					@Override
					public boolean onItemLongClick(final AdapterView<?> parent,
							final View view, final int position, long id) {
						
						// Captured when the long press happens, so the dialog's confirm button
						// deletes this entry's address ID.
						addressDeleteModel = listAdapter
								.getDataList().get(position);
						DPUIUtils.getInstance().showConfirmDialog(DPAddressActivity.this,
									"确定要删除地址吗", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_NEGATIVE:
												dialog.dismiss();
												break;
											case DialogInterface.BUTTON_POSITIVE:
												// The progress indicator is shown before the network
												// check; the offline branch and a failed token
												// check cancel it.
												showLoadingProgress(	DPAddressActivity.this, R.string.dp_loading_tips);
												if (DPHttpUtils.isNet(DPAddressActivity.this)) {
													// The delete is sent only when judgeTokenIsNull
													// returns true for the cached token. Otherwise the
													// spinner shown just above is cancelled here.
													if(judgeTokenIsNull(DPAddressActivity.this, token)){
														setDeleteAddressMethod(
																DPSharedPreferences.getInstance(DPAddressActivity.this)
																.getStringDefaultValue(
																		"token"),
																		DPResourceUtil.getDateFormatString(
																				new Date()),
																				addressDeleteModel.getAddressID());
													} else {
														cancelLoadingProgress();
													}
													dialog.dismiss();
												} else {
													DPUIUtils.getInstance().showToast(DPAddressActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
													cancelLoadingProgress();
												}
												break;
											default:
												break;
											}
										}
									}, "取消", "确定");
						// Returning true consumes the long press, so the item-click listener does
						// not also open the detail screen.
						return true;
					}
				});
		// Initial load. The spinner is shown only when the token check passes, and the callbacks
		// or the offline check in getAddressMethod cancel it.
		if (judgeTokenIsNull(this, token)) {
			showLoadingProgress(this, R.string.dp_loading_tips);
			getAddressMethod(DPSharedPreferences.getInstance(DPAddressActivity.this)
					.getStringDefaultValue("token"),
					DPResourceUtil.getDateFormatString(new Date()));
		}

	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		token = DPSharedPreferences.getInstance(DPAddressActivity.this).getStringDefaultValue("token");
		// Resetting the guard here lets the add button work again after returning from the add
		// screen. The token is refreshed because another screen may have changed it.
		isNavigating = false;
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points at this instance, so a newer instance's
		// reference is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	
	/**
	 * 获取地址
	 * 
	 * @param token
	 * @param timeStamp
	 */
	private void getAddressMethod(String token, String timeStamp) {
		// Offline: shows a toast and cancels the spinner the caller showed, and sends nothing.
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);
			cancelLoadingProgress();
			return;
		}
		// Each parameter goes into ajaxParams and, in the same order, into arrayMD5 as a key=value
		// string. Example: cmd=myAddress, timeStamp=<stamp>, token=<token>.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "myAddress"); // 额外添加參數
		arrayMD5.add("cmd=myAddress");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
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

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onFailure
					 * (java.lang.Throwable, int, java.lang.String)
					 */
					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						super.onFailure(throwable, errorNo, strMsg);
						cancelLoadingProgress();
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onLoading
					 * (long, long)
					 */
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onStart()
					 */
					@Override
					public void onStart() {
						super.onStart();
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onSuccess
					 * (java.lang.Object)
					 */
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.d(TAG, result);
						// The spinner is cancelled before parsing, so it closes whatever the
						// response contains.
						cancelLoadingProgress();
						DPReceivAddressInfoListResponse addressResponse = new DPReceivAddressInfoListResponse(
								result);

						if (addressResponse != null) {
							// The list is updated only when differentResponse returns true; any
							// other outcome leaves the screen as it is.
							if (DPDealBaseResponse.differentResponse(
									addressResponse, DPAddressActivity.this)) {
								datalist = addressResponse.getAddressesList();
								if (datalist == null || datalist.isEmpty()) {
									// No addresses: the empty view is shown, and the adapter keeps
									// the empty list bound in showListView.
									dpDefult(defaultView, 12);
								} else {
									dpDefult(defaultView, 0);
									listAdapter.setDataList(datalist);
									// Both the adapter's data and the ListView's adapter are set
									// again, because datalist now refers to the server's list
									// object.
									lv_receiveaddressindex.setAdapter(listAdapter);
								}
							}
						}
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#progress
					 * (boolean, int)
					 */
					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});
	}

	/**
	 * 删除地址
	 */
	private void setDeleteAddressMethod(String token, String timeStamp,
			String addressID) {
		// Uses the same parameter scheme as getAddressMethod, plus addressId. The caller has
		// already done the network check.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "deleteAddress"); // 额外添加參數
		arrayMD5.add("cmd=deleteAddress");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
		ajaxParams.put("addressId", addressID);
		arrayMD5.add("addressId=" + addressID);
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

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onFailure
					 * (java.lang.Throwable, int, java.lang.String)
					 */
					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						super.onFailure(throwable, errorNo, strMsg);
						cancelLoadingProgress();
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onLoading
					 * (long, long)
					 */
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onStart()
					 */
					@Override
					public void onStart() {
						super.onStart();
					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#onSuccess
					 * (java.lang.Object)
					 */
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.d(TAG, result);
						cancelLoadingProgress();
						DPJsonOrXmlBaseResponse baseResponse = new DPJsonOrXmlBaseResponse(
								result);
						if (null != baseResponse
								&& DPDealBaseResponse.differentResponse(
										baseResponse, DPAddressActivity.this)) {
							DPUIUtils.getInstance().showToast(DPAddressActivity.this, R.string.supplier_delate_success);
							// On success the list is cleared, onResume re-reads the token and
							// resets the add guard, and showListView refetches the addresses.
							datalist.clear();
							onResume();
							showListView();
						}

					}

					/*
					 * (非 Javadoc)
					 * 
					 * @see
					 * com.dravelia.buyer.finaltool.http.AjaxCallBack#progress
					 * (boolean, int)
					 */
					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows no menu items.
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = false; 
		if (item.getItemId() == android.R.id.home) {
			// Home returns RESULT_OK to the caller, the same result the back key sets in
			// onKeyDown.
			setResult(RESULT_OK);
			finish();
			isSelected = true;
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the returned screen cleared the token (empty or null), this screen closes instead of
		// reloading.
		token = DPSharedPreferences.getInstance(DPAddressActivity.this).getStringDefaultValue("token");
		if(resultCode == RESULT_OK){
			if("".equals(token) || token == null){
				finish();
				return;
			}
			// 1234 comes from the add screen and 12345 from the detail screen. Both clear the list
			// and fetch it again.
			if(requestCode == 1234 ){
				datalist.clear();
				showListView();
			}
			if(requestCode == 12345){
				datalist.clear();
				showListView();
			}
			// Code 5 reloads without clearing first; showListView binds a new empty list in any
			// case.
			if(requestCode == 5){
				showListView();
			}
		}
	}
}
