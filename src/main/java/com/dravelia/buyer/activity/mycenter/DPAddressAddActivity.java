/*
 * A form for a new delivery address, with fields for name, contact, city and detail address. The
 * city field and its row both open a province picker, and the chosen value comes back through
 * onActivityResult. The action-bar save button reaches onSelectBtnClick, which hides the keyboard,
 * checks the fields in a fixed order and shows the first failing message. If every check passes
 * and judgeTokenIsNull returns true, addAddressMethod posts the address. A successful reply
 * finishes with RESULT_OK so the calling list reloads; any other reply just finishes.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPAddAddressResponse;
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
 *         添加收货地址页面
 * 
 */
public class DPAddressAddActivity extends DPParentActivity {

	private EditText mycenter_add_address_name; // 收货人
	private EditText mycenter_add_address_contactway; // 联系方式
	private EditText mycenter_add_address_selectcity; // 选择城市
	private EditText mycenter_add_address_detail_address; // 详细地址

	private RelativeLayout rl_mycenter_receive_addre_add_city; // 添加收货--城市布局

	// 选择城市跳转标记
	public static final int RESULTCODE_FOR_SELECTCITY = 4370;

	// 填入收货地址信息的参数
	private String name;
	private String contactway;
	private String selectcity;
	private String detailaddress;

	private static int number_for_isHavethreeSecond = 0;

	/**
	 * Static double-tap guard for opening the city picker, shared by the city field and its row. A
	 * click while it is set opens nothing; onResume clears it.
	 */
	private static boolean isNavigating = false;
	/**
	 * Refreshed in onResume and checked by judgeTokenIsNull before saving. The request sends a
	 * token read fresh from shared preferences.
	 */
	private String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			rightButtonAndRightViewModel(getResources().getString(R.string.mycenter_add_receive_address),
					R.string.save_address_menu, false);
		}
		setContentView(R.layout.activity_dpaddress_add);
		showView(); // 显示视图
	}

	/**
	 * 显示视图
	 */
	private void showView() {
		mycenter_add_address_name = (EditText) findViewById(R.id.mycenter_add_address_name); // 收货人姓名
		mycenter_add_address_contactway = (EditText) findViewById(R.id.mycenter_add_address_contactway); // 收货人联系方式
		mycenter_add_address_selectcity = (EditText) findViewById(R.id.mycenter_add_address_selectcity); // 收货人选择城市
		mycenter_add_address_detail_address = (EditText) findViewById(R.id.mycenter_add_address_detail_address); // 收货人详细地址

		rl_mycenter_receive_addre_add_city = (RelativeLayout) findViewById(R.id.rl_mycenter_receive_addre_add_city);
		// 编辑选择城市
		mycenter_add_address_selectcity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The city field and its row share one static guard, so a tap on either opens the
				 // picker at most once until onResume clears it.
				 if(!isNavigating){
						isNavigating = true;
						Intent intent = new Intent(DPAddressAddActivity.this,
								DPProvenceListActivity.class);
						startActivityForResult(intent, RESULTCODE_FOR_SELECTCITY);
					}
			
			}
		});

		// 选择城市
		rl_mycenter_receive_addre_add_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 if(!isNavigating){
						isNavigating = true;
						Intent intent = new Intent(DPAddressAddActivity.this,
								DPProvenceListActivity.class);
						startActivityForResult(intent, RESULTCODE_FOR_SELECTCITY);
					}
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onSelectBtnClick(View v) {
		super.onSelectBtnClick(v);
		// Only the action-bar save button, right_but_model, is handled here.
		int controlId = v.getId();
		switch (controlId) {
		case R.id.right_but_model:
			// Hides the soft keyboard using the window token of the tapped button before
			// validating.
			InputMethodManager imm = (InputMethodManager) DPAddressAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			
			name = mycenter_add_address_name.getText().toString();
			contactway = mycenter_add_address_contactway.getText().toString();
			selectcity = mycenter_add_address_selectcity.getText().toString();
			// Removes carriage returns and line feeds, then every space. Example: " 12 Main\r\nSt
			// " becomes "12MainSt", length 8, which passes the 4 to 50 range checked below.
			detailaddress = mycenter_add_address_detail_address.getText().toString()
					.replaceAll("\r|\n|\r\n", "").replaceAll(" ", "");

			// The emptiness checks trim the values, but the length checks below use the untrimmed
			// name and contact and the space-stripped detail. Only the first failing check shows a
			// toast.
			if (("").equals(name.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
			} else if (("").equals(contactway.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
			} else if (("").equals(selectcity.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
			} else if (("").equals(detailaddress.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
			} else if (name.length() > 7) { // 联系人姓名
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请输入7个汉字内的收货人");
			} else if (contactway.length() > 11 || contactway.length() < 7) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请输入正确的联系方式");
			} else if (detailaddress.length() > 50) { // 详细地址的长度
				DPUIUtils.getInstance().showToast(getApplicationContext(), "详细地址过长");
			} else if (detailaddress.length() < 4) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "详细地址过短");
			} else {	
				// The spinner appears only if the token check passes, and addAddressMethod or its
				// callbacks close it.
				if(judgeTokenIsNull(this, token)){
					showLoadingProgress(this, R.string.dp_loading_tips);
					addAddressMethod(DPSharedPreferences.getInstance(DPAddressAddActivity.this).getStringDefaultValue(
							"token"),
							DPResourceUtil.getDateFormatString(new Date()), name, contactway,
							selectcity, detailaddress);
				}
			}

			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the picker guard so the city can be chosen again after returning.
		isNavigating = false;
		token = DPSharedPreferences.getInstance(DPAddressAddActivity.this).getStringDefaultValue("token");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and the city field shows the returned "address"
		// extra.
		if (resultCode == RESULT_OK) {
			if (data != null && !"".equals(data)) {
				mycenter_add_address_selectcity.setText(data.getStringExtra("address"));
				// Request code 5 also sends the add request directly, using the field values
				// captured at the last save tap.
				if(requestCode == 5) {
					addAddressMethod(DPSharedPreferences.getInstance(DPAddressAddActivity.this).getStringDefaultValue(
							"token"),
							DPResourceUtil.getDateFormatString(new Date()), name, contactway,
							selectcity, detailaddress);
				}
			}
		}
	}

	/**
	 * 添加收货地址
	 * 
	 * @param token
	 * @param timeStamp
	 * @param name
	 * @param phone
	 * @param city
	 * @param detail
	 */
	private void addAddressMethod(String token, String timeStamp, String name, String phone, String city,
			String detail) {
		// Offline: shows a toast and cancels the spinner, and sends nothing.
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			cancelLoadingProgress();
			return;
		}
		// The parameters go into ajaxParams and into arrayMD5 as key=value strings in the same
		// order: cmd, timeStamp, token, name, tel, city, address.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "addAddress"); // 额外添加參數
		arrayMD5.add("cmd=addAddress");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
		ajaxParams.put("name", name);
		arrayMD5.add("name=" + name);
		ajaxParams.put("tel", phone);
		arrayMD5.add("tel=" + phone);
		ajaxParams.put("city", city);
		arrayMD5.add("city=" + city);
		ajaxParams.put("address", detail);
		arrayMD5.add("address=" + detail);
		DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {
			@Override
			public int getRate() {
				return super.getRate();
			}

			@Override
			public boolean isProgress() {
				return super.isProgress();
			}

			/* (非 Javadoc)
			 * @see com.dravelia.buyer.finaltool.http.AjaxCallBack#onFailure(java.lang.Throwable, int, java.lang.String)
			 */
			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
				cancelLoadingProgress();
			}

			/* (非 Javadoc)
			 * @see com.dravelia.buyer.finaltool.http.AjaxCallBack#onLoading(long, long)
			 */
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			/* (非 Javadoc)
			 * @see com.dravelia.buyer.finaltool.http.AjaxCallBack#onStart()
			 */
			@Override
			public void onStart() {
				super.onStart();
			}

			/* (非 Javadoc)
			 * @see com.dravelia.buyer.finaltool.http.AjaxCallBack#onSuccess(java.lang.Object)
			 */
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.d(TAG, result);
				// The spinner is cancelled before parsing, whatever the outcome.
				cancelLoadingProgress();
				DPAddAddressResponse addAddressResPonse = new DPAddAddressResponse(result);
				if (addAddressResPonse != null) {
					// Both branches close the screen, but only a reply that passes
					// differentResponse sets RESULT_OK, which makes DPAddressActivity reload.
					if(DPDealBaseResponse.differentResponse(addAddressResPonse, DPAddressAddActivity.this)){
						setResult(RESULT_OK);
						finish();
					}else{
						finish();
					}
				}
			}

			/* (非 Javadoc)
			 * @see com.dravelia.buyer.finaltool.http.AjaxCallBack#progress(boolean, int)
			 */
			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = false;
		if (item.getItemId() == android.R.id.home) {
			// Home returns RESULT_OK even when nothing was saved, so the list screen reloads on
			// return.
			setResult(RESULT_OK);
			finish();
			isSelected = true;
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}

	/**
	 * Tag for the Log.d call that writes the raw add response.
	 */
	private static final String TAG = DPAddressAddActivity.class.getSimpleName();
}
