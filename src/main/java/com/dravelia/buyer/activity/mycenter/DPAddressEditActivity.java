/*
 * Edits one receiving address and saves it to the server. The four fields start from the launching
 * Intent's extras, and the city field can also be filled by a pick from DPProvenceListActivity.
 * The right-hand action button validates the input and, if it passes, sends a modifyAddress
 * request. Only when the response passes DPDealBaseResponse.differentResponse does the screen
 * finish with RESULT_OK, returning the saved values under the same extra keys it was launched
 * with. A static flag, cleared in onResume, decides whether a tap on the city field or its row
 * opens the picker.
 */
package com.dravelia.buyer.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

public class DPAddressEditActivity extends DPParentActivity{

	private EditText mycenter_edit_address_name, mycenter_edit_address_contactway, mycenter_edit_address_selectcity, mycenter_edit_address_detail_address;
	private RelativeLayout rl_mycenter_receive_addre_edit_city;
	private String name, contactway, selectcity, detailaddress, addressid;

	private Intent intent;

	private static final String TAG = DPAddressEditActivity.class.getSimpleName();

	private String token = null;

	/**
	 * Passed as the request code when starting DPProvenceListActivity; onActivityResult does not
	 * compare request codes.
	 */
	public static final int RESULTCODE_FOR_SELECTCITY = 0x1112;

	//记录是否已经执行过一次
	private static boolean isHavethreeSecond = false;
	private static int number_for_isHavethreeSecond = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			this.getSupportActionBar().setHomeButtonEnabled(true);
			this.getSupportActionBar().setIcon(R.drawable.app_back_forward);
			rightButtonAndRightViewModel(getResources().getString(R.string.mycenter_receive_address_update), R.string.save_address_menu, false);
		}

		// Must come before the findViewById calls that look up the edit fields in this layout.
		setContentView(R.layout.activity_dpaddress_edit);

		mycenter_edit_address_name = (EditText) findViewById(R.id.mycenter_edit_address_name);
		mycenter_edit_address_contactway = (EditText) findViewById(R.id.mycenter_edit_address_contactway);
		mycenter_edit_address_selectcity = (EditText) findViewById(R.id.mycenter_edit_address_selectcity);
		mycenter_edit_address_detail_address = (EditText) findViewById(R.id.mycenter_edit_address_detail_address);

		rl_mycenter_receive_addre_edit_city = (RelativeLayout) findViewById(R.id.rl_mycenter_receive_addre_edit_city);

		intent = getIntent();
		name = intent.getStringExtra("name");
		contactway = intent.getStringExtra("contactway");
		selectcity = intent.getStringExtra("city");
		detailaddress = intent.getStringExtra("detail");
		addressid = intent.getStringExtra("addressid");

		mycenter_edit_address_name.setText(name);
		mycenter_edit_address_contactway.setText(contactway);
		mycenter_edit_address_selectcity.setText(selectcity);
		mycenter_edit_address_detail_address.setText(detailaddress);

		// The city field and its surrounding row get the same logic and share the one flag.
		mycenter_edit_address_selectcity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace: with the flag false, a tap sets it to true and opens the picker.
				// Returning resumes this screen, onResume clears the flag, and the next tap opens
				// the picker again. A second tap that lands before onResume only clears the flag
				// and opens nothing.
				if (isHavethreeSecond == false) {
					isHavethreeSecond = true;
					Intent intent = new Intent(DPAddressEditActivity.this, DPProvenceListActivity.class);
					startActivityForResult(intent, RESULTCODE_FOR_SELECTCITY);
				}
				else {
					isHavethreeSecond = false;
				}
			}
		});

		rl_mycenter_receive_addre_edit_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHavethreeSecond == false) {
					isHavethreeSecond = true;
					Intent intent = new Intent(DPAddressEditActivity.this, DPProvenceListActivity.class);
					startActivityForResult(intent, RESULTCODE_FOR_SELECTCITY);
				}
				else {
					isHavethreeSecond = false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token is re-read on every resume so a login made elsewhere is picked up.
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		isHavethreeSecond = false;
	}

	@Override
	public void onSelectBtnClick(View v) {
		// Unlike the detail screen, the superclass handler runs first, before any validation.
		super.onSelectBtnClick(v);
		if (v.getId() == R.id.right_but_model) {
			name = mycenter_edit_address_name.getText().toString();
			contactway = mycenter_edit_address_contactway.getText().toString();
			selectcity = mycenter_edit_address_selectcity.getText().toString();
			// Line breaks and every space are stripped from the detail address before it is
			// checked and sent, so "Room 5 B" becomes "Room5B". The length checks below count the
			// stripped text.
			detailaddress = mycenter_edit_address_detail_address.getText().toString().replaceAll("\r|\n|\r\n", "").replaceAll(" ", "");

			// Checks run in this order, and the first one that fails shows a toast and returns
			// without a request. The order is: any blank field, then a name over 7 characters, a
			// contact length outside 7 to 11, and a detail length over 50 or under 4. Name and
			// contact are trimmed only for the blank test, so surrounding spaces count toward
			// their lengths. Example: a 12-digit contact fails, while "1234567" passes.
			if ("".equals(name.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
				return;
			}
			else if ("".equals(contactway.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
				return;
			}
			else if ("".equals(selectcity.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
				return;
			}
			else if ("".equals(detailaddress.trim())) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请将收货信息填写完整");
				return;
			}
			else if (name.length() > 7) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请输入7个汉字内的收货人");
				return;
			}
			else if (contactway.length() > 11 || contactway.length() < 7) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "请输入正确的联系方式");
				return;
			}
			else if (detailaddress.length() > 50) {
				DPUIUtils.getInstance().showToast(getApplicationContext(), "详细地址过长");
				return;
			}
			else if(detailaddress.length() < 4){
				DPUIUtils.getInstance().showToast(getApplicationContext(), "详细地址过短");
				return;
			}
			else {
				// The request is sent only when judgeTokenIsNull returns true. The token sent is
				// re-read from preferences at this moment.
				if (judgeTokenIsNull(this, token)) {
					showLoadingProgress(DPAddressEditActivity.this, R.string.dp_loading_tips);
					String token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
					// As on the detail screen, the timestamp is the current time, from new Date().
					String timeStamp = DPResourceUtil.getDateFormatString(new Date());
					String addressId = addressid;
					editAddressMethod(token, timeStamp, name, contactway, selectcity, detailaddress, addressId);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK with data replaces the city text with its "address" extra, whatever the
		// request code. A cancelled pick leaves the field unchanged.
		if (Activity.RESULT_OK == resultCode && null != data && !"".equals(data)) {
			mycenter_edit_address_selectcity.setText(data.getStringExtra("address"));
		}
	}

	/**
	 * 修改收货地址
	 * 
	 * @param token
	 * @param timeStamp
	 * @param userName
	 * @param phone
	 * @param city
	 * @param detail
	 * @param addressId
	 */
	private void editAddressMethod(String token, String timeStamp, String userName, String phone, String city, String detail, String addressId) {
		// With no network, a toast is shown and the progress started by the caller is hidden;
		// nothing is sent.
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			cancelLoadingProgress();
		}
		else {
			// Same layout as the default-address request: each parameter is added to ajaxParams
			// and, as "key=value" in the same order, to arrayMD5.
			ArrayList<String> arrayMD5 = new ArrayList<String>();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "modifyAddress");
			arrayMD5.add("cmd" + "=" + "modifyAddress");
			ajaxParams.put("timeStamp", timeStamp);
			arrayMD5.add("timeStamp" + "=" + timeStamp);
			ajaxParams.put("token", token);
			arrayMD5.add("token" + "=" + token);
			ajaxParams.put("name", userName);
			arrayMD5.add("name" + "=" + userName);
			ajaxParams.put("tel", phone);
			arrayMD5.add("tel" + "=" + phone);
			ajaxParams.put("city", city);
			arrayMD5.add("city" + "=" + city);
			ajaxParams.put("address", detail);
			arrayMD5.add("address" + "=" + detail);
			ajaxParams.put("addressId", addressId);
			arrayMD5.add("addressId" + "=" + addressId);

			DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {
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
					// On failure only the progress is hidden; the screen stays open with the
					// entered values.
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
				public void onSuccess(String jsonStringParams) {
					super.onSuccess(jsonStringParams);
					Log.d(TAG, jsonStringParams);
					cancelLoadingProgress();
					DPJsonOrXmlBaseResponse addressResponse = new DPJsonOrXmlBaseResponse(jsonStringParams);
					if (null != addressResponse) {
						if (DPDealBaseResponse.differentResponse(addressResponse, DPAddressEditActivity.this)) {
							// The returned extras are the fields set in onSelectBtnClick, that is
							// the validated values with the detail stripped, plus the unchanged
							// addressid. DPAddressDetailActivity reads these same keys back.
							Intent intent = new Intent();
							intent.putExtra("name", name);
							intent.putExtra("contactway", contactway);
							intent.putExtra("city", selectcity);
							intent.putExtra("detail", detailaddress);
							intent.putExtra("addressid", addressid);

							setResult(Activity.RESULT_OK, intent);
							finish();
						}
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		// Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its old values.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			flag = true;
		}
		else
			flag = super.onOptionsItemSelected(item);
		return flag;
	}

}
