/*
 * Shows one receiving address read-only and lets the user make it the default or open it for
 * editing. The address values come from the name, contactway, city, detail and addressid Intent
 * extras and are shown in four TextViews. Tapping the footer view sends a setDefaultAddress
 * request through DPHttpUtils, with a loading progress shown until the callback answers. The
 * right-hand action button opens DPAddressEditActivity with request code 54321, and
 * onActivityResult copies the edited values back into both the fields and the TextViews. Leaving
 * through the home item or the back key sets RESULT_OK before finishing.
 */
package com.dravelia.buyer.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

public class DPAddressDetailActivity extends DPParentActivity{

	private TextView mycenter_edit_address_name, mycenter_edit_address_contactway, mycenter_edit_address_selectcity, mycenter_edit_address_detail_address;
	private RelativeLayout mycenter_default_address_footview;

	/**
	 * Current address values, first taken from the launching Intent. All but addressid are
	 * replaced by a successful edit result, and all five are passed on to the edit screen.
	 */
	private String name, contactway, selectcity, detailaddress, addressid;

	private Intent intent;

	private static final String TAG = DPAddressDetailActivity.class.getSimpleName();

	/**
	 * Read from DPSharedPreferences under "token" in onCreate and again in every onResume, so a
	 * token stored while another screen was on top is seen on return.
	 */
	private String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a support action bar none of this runs, including the right-hand button setup.
		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			this.getSupportActionBar().setHomeButtonEnabled(true);
			this.getSupportActionBar().setIcon(R.drawable.app_back_forward);
			rightButtonAndRightViewModel(getResources().getString(R.string.mycenter_receive_address), R.string.mycenter_receive_address_edit, false);
		}

		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");

		// Must come before the findViewById calls below, which look the views up in this layout.
		setContentView(R.layout.activity_dpaddress_detail);

		mycenter_edit_address_name = (TextView) findViewById(R.id.mycenter_edit_address_name);
		mycenter_edit_address_contactway = (TextView) findViewById(R.id.mycenter_edit_address_contactway);
		mycenter_edit_address_selectcity = (TextView) findViewById(R.id.mycenter_edit_address_selectcity);
		mycenter_edit_address_detail_address = (TextView) findViewById(R.id.mycenter_edit_address_detail_address);

		// A missing extra gives null here; setText(null) then shows empty text rather than
		// failing.
		intent = getIntent();
		name = intent.getStringExtra("name");
		contactway = intent.getStringExtra("contactway");
		selectcity = intent.getStringExtra("city");
		detailaddress = intent.getStringExtra("detail");
		addressid = intent.getStringExtra("addressid");

		DPLog.d(TAG, "name" + name + "cont" +contactway + "city" + selectcity + "address" + detailaddress);

		mycenter_edit_address_name.setText(name);
		mycenter_edit_address_contactway.setText(contactway);
		mycenter_edit_address_selectcity.setText(selectcity);
		mycenter_edit_address_detail_address.setText(detailaddress);


		mycenter_default_address_footview = (RelativeLayout) findViewById(R.id.mycenter_default_address_footview);
		mycenter_default_address_footview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击了设为默认地址
				if (judgeTokenIsNull(DPAddressDetailActivity.this, token)) {
					showLoadingProgress(DPAddressDetailActivity.this, R.string.dp_loading_tips);
					String token = DPSharedPreferences.getInstance(DPAddressDetailActivity.this).getStringDefaultValue("token");
					// The timestamp is built from new Date(), the current time.
					String timeStamp = DPResourceUtil.getDateFormatString(new Date());
					// Comes from the launching Intent; edit results never replace it.
					String addressId = addressid;
					editDefaultAddressMethod(token, timeStamp, addressId);
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
	}

	/**
	 * 修改成为 默认 ，，，收货地址
	 * 
	 * @param token
	 * @param timeStamp
	 * @param addressId
	 */
	private void editDefaultAddressMethod(String token, String timeStamp, String addressId) {
		// Each parameter goes into ajaxParams and, as a "key=value" string in the same order, into
		// arrayMD5. Both are handed to DPHttpUtils.getResponseContent, so a new parameter has to
		// be added to both in step.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "setDefaultAddress");
		arrayMD5.add("cmd" + "=" + "setDefaultAddress");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp" + "=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token" + "=" + token);
		ajaxParams.put("addressId", addressId);
		arrayMD5.add("addressId" + "=" + addressId);

		// Apart from onFailure and onSuccess, the overrides only call the superclass.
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
				// A failure only hides the progress; no message is shown and the address stays as
				// it was.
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
				// The progress is hidden before parsing, so it closes whatever the response
				// contains.
				cancelLoadingProgress();
				DPJsonOrXmlBaseResponse addressResponse = new DPJsonOrXmlBaseResponse(jsonStringParams);
				if (null != addressResponse) {
					// The success toast appears only when differentResponse returns true for this
					// response.
					if (DPDealBaseResponse.differentResponse(addressResponse, DPAddressDetailActivity.this)) {
						//提示设为默认地址成功
						DPUIUtils.getInstance().showToast(DPAddressDetailActivity.this, R.string.mycenter_set_receive_address_default_sussess);
					}
				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	@Override
	public void onSelectBtnClick(View v) {
		// Passes the current values, including any already edited, to the editor; 54321 is the
		// code onActivityResult matches.
		if (v.getId() == R.id.right_but_model) {

			Intent it = new Intent(this, DPAddressEditActivity.class);
			it.putExtra("name", name);
			it.putExtra("contactway", contactway);
			it.putExtra("city", selectcity);
			it.putExtra("detail", detailaddress);
			it.putExtra("addressid", addressid);

			startActivityForResult(it, 54321);
		}
		// The superclass handler runs for every click, after the edit screen has been started.
		super.onSelectBtnClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold; a cancelled edit or another request code leaves the
		// screen unchanged. addressid is not read back.
		if (Activity.RESULT_OK == resultCode && 54321 == requestCode && null != data) {
			name = data.getStringExtra("name");
			contactway = data.getStringExtra("contactway");
			selectcity = data.getStringExtra("city");
			detailaddress = data.getStringExtra("detail");
			mycenter_edit_address_name.setText(name);
			mycenter_edit_address_contactway.setText(contactway);
			mycenter_edit_address_selectcity.setText(selectcity);
			mycenter_edit_address_detail_address.setText(detailaddress);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this screen adds no menu items of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		// Home and back both report RESULT_OK with no data, so the caller sees OK even when
		// nothing was changed here.
		if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_OK);
			this.finish();
			flag = true;
		}
		else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed here; every other key goes to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(Activity.RESULT_OK);
			this.finish();
			flag = true;
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
