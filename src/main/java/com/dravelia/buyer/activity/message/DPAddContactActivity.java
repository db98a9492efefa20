/*
 * Looks up a seller by mobile number. A number passed in through the "mobile" extra fills a
 * numeric field. The search button checks that number and the stored token, then sends a
 * "querySeller" request. If the reply holds a supplier, its details go to the search result
 * screen, which is started for a result; if that screen returns RESULT_OK under the same request
 * code, this screen closes too. A reply without a supplier shows the contact-exists dialog
 * instead.
 */
package com.dravelia.buyer.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPSearchContactResponse;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.Date;

/**
 * 
 * 功能：添加联系人
 * 
 **/

public class DPAddContactActivity extends DPParentActivity {

	private static final String TAG=DPAddContactActivity.class.getSimpleName();
	private EditText name_txt;
	private Button search; // 查询联系人
	String name;
	/**
	 * Prefilled number from the launching intent; it is never null after onCreate, so setText in
	 * initView always gets a string.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mobile = getIntent().getStringExtra("mobile");
		// An empty string replaces a missing extra, so the field opens blank rather than receiving
		// null.
		mobile=mobile==null?"":mobile;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(this.getResources().getString(R.string.add_contact_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		// The layout must be set before initView, because findViewById returns nothing until the
		// content view exists.
		setContentView(R.layout.add_contact_layout);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private void initView() {

		name_txt = (EditText) findViewById(R.id.add_contact_content);
		search = (Button) findViewById(R.id.add_contact_searchbtn);
		// The activity itself is the listener, so a tap arrives in the onClick override below.
		search.setOnClickListener(this);
		// Restricts the keyboard to digits, which matches the digit-count check in isMobileNO.
		name_txt.setInputType(InputType.TYPE_CLASS_NUMBER); //输入类型
		name_txt.setText(mobile);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.add_contact_searchbtn:
			// Only a trimmed entry that passes isMobileNO reaches the network; anything else shows
			// the phone-error toast.
			if (isMobileNO(name_txt.getText().toString().trim())) {
				DPUIUtils.getInstance().hideSoftInput(this);
				// The loading dialog and the request start only when judgeTokenIsNull accepts the
				// stored token; otherwise nothing is sent.
				if (judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
					showLoadingProgress(this, R.string.dp_loading_tips);
					// The timestamp is the formatted current time.
					getSearchClientMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
							DPResourceUtil.getDateFormatString(new Date()),
							name_txt.getText().toString().trim());
				}
			} else {
				DPUIUtils.getInstance().showToast(this, R.string.add_error_contact_phone);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * 功能：搜索业务员方法
	 * 
	 * @param token
	 * @param timeStamp
	 * @param phoneNumber
	 *
	 */
	private void getSearchClientMethod(String token, String timeStamp, String phoneNumber) {

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "querySeller");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		ajaxParams.put("mobile", phoneNumber);

		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
			
			@Override
			public void onSuccess(String resultForAjax) {
				super.onSuccess(resultForAjax);
				Log.d(TAG, resultForAjax);
				// The loading dialog opened in onClick is closed here, before the reply is parsed.
				cancelLoadingProgress();
				DPSearchContactResponse response = new DPSearchContactResponse(resultForAjax);
				if (response != null && DPDealBaseResponse.differentResponse(response, DPAddContactActivity.this)) {
					// A reply that passes differentResponse but has no supplier is treated as an
					// existing contact, and only an OK dialog is shown.
					if (response.getSupplier() != null) {
						Intent intent = new Intent(DPAddContactActivity.this, DPContactSeachResultActivity.class);
						intent.putExtra("id", response.getSupplier().getUserId());
						intent.putExtra("name", response.getSupplier().getName());
						intent.putExtra("icon", response.getSupplier().getIcon());
						intent.putExtra("tel", response.getSupplier().getTel());
						intent.putExtra("shopName", response.getSupplier().getShopName());
						intent.putExtra("address", response.getSupplier().getShopAddress());
						// 20016 must match the check in onActivityResult, or a finished search
						// result will not close this screen.
						startActivityForResult(intent, 20016);
					} else {
						DPUIUtils.getInstance().showOKDialog(DPAddContactActivity.this,
								DPResourceUtil.getString(DPAddContactActivity.this, R.string.contact_exist),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}

								});
					}

				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK together with request code 20016 closes this screen; any other result
		// leaves it open for a new search.
		if (resultCode == RESULT_OK && requestCode == 20016) {
			finish();
		}
	}

	/**
	 * Returns true for exactly 11 characters whose first is "1": a "1" followed by ten digits
	 * passes, while 10 characters or a leading "2" fail. Nothing checks that the other characters
	 * are digits, and a null argument throws.
	 */
	public static boolean isMobileNO(String mobiles) {

		// 11位且以1开头
		boolean isMobile = false;
		if (mobiles.length() == 11 && mobiles.substring(0, 1).equals("1")) {
			isMobile = true;
		}
		return isMobile;
	}
}
