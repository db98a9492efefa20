/*
 * Lets the buyer bind a coupon by its code. The submit handler rejects a blank code, hides the
 * keyboard, checks the network and judgeTokenIsNull, then shows a loading dialog and sends
 * bindingBuyerCoupon with the token from preferences, a formatted timestamp and the cleaned code.
 * On a response that DPDealBaseResponse accepts and whose status is "success", the activity
 * returns RESULT_OK and closes. The dialog is cancelled in both the failure and the success
 * callbacks.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

@SuppressLint("HandlerLeak")
public class DPAddCouponsActivity extends DPParentActivity implements View.OnClickListener {
	
    private static final String TAG = DPAddCouponsActivity.class.getSimpleName();
    private Button add_coupons_summit_bt;
	private EditText coupons_num_input_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true); // 设置ActionBar的返回按钮事件
            getSupportActionBar().setTitle(getResources().getString(R.string.order_add_coupon));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.activity_add_couponse);
		find_views();
	}

	/**
	 * 绑定视图
	 */
	private void find_views() {
		add_coupons_summit_bt = (Button) findViewById(R.id.add_coupons_summit_bt);
		coupons_num_input_et = (EditText) findViewById(R.id.coupons_num_input_et);
		
		
		add_coupons_summit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and
				// shows the toast.
				if (coupons_num_input_et.getText().toString().trim().equals("")) {
					DPUIUtils.getInstance().showToast(DPAddCouponsActivity.this, DPResourceUtil.getString(DPAddCouponsActivity.this, R.string.order_add_coupon_empty));
				} else {
					DPUIUtils.getInstance().hideSoftInput(DPAddCouponsActivity.this);
					// The network is checked here before any dialog appears, so addCouponsMethod
					// makes no check of its own.
					if (DPHttpUtils.isNet(DPAddCouponsActivity.this)) {
						// token is not declared in this class, so this checks the field inherited
						// from DPParentActivity, while the request below reads preferences afresh.
						if (judgeTokenIsNull(DPAddCouponsActivity.this, token)) {
							showLoadingProgress(DPAddCouponsActivity.this, R.string.dp_loading_tips);
							// The code is trimmed and then stripped of line breaks, so "AB\nCD "
							// is sent as ABCD; spaces inside the code are kept.
							addCouponsMethod(DPSharedPreferences.getInstance(DPAddCouponsActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), coupons_num_input_et.getText().toString().trim().replaceAll("(\r\n|\r|\n|\n\r)", ""));
						}
					} else {
						DPUIUtils.getInstance().showToast(DPAddCouponsActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
					}
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home also returns RESULT_OK, so the caller gets the same result code whether or not
			// a coupon was bound.
			setResult(RESULT_OK);
			finish();
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	private void addCouponsMethod(String token, String timeStamp, String couponCode) {
			// Each parameter goes into ajaxParams and, in the same order, into arrayMD5 as a
			// key=value string; a code of X1 adds couponCode=X1.
			ArrayList<String> arrayMD5 = new ArrayList<String>();

			AjaxParams ajaxParams = new AjaxParams();

			ajaxParams.put("cmd", "bindingBuyerCoupon");
			arrayMD5.add("cmd=bindingBuyerCoupon");
			
			ajaxParams.put("token", token);
			arrayMD5.add("token=" + token);

			ajaxParams.put("timeStamp", timeStamp);
			arrayMD5.add("timeStamp=" + timeStamp);

			ajaxParams.put("couponCode", couponCode);
			arrayMD5.add("couponCode=" + couponCode);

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

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Closes the dialog opened by the click handler, since no success path
							// will run.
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
						    DPLog.d(TAG,t);
							super.onSuccess(t);

							cancelLoadingProgress();
							DPJsonOrXmlBaseResponse trueResonse = new DPJsonOrXmlBaseResponse(t);
							if (trueResonse != null && DPDealBaseResponse.differentResponse(trueResonse, DPAddCouponsActivity.this)) {
							    // An accepted response whose status is not "success" leaves the
							    // screen open with the dialog already dismissed, so the user can
							    // try another code.
							    if (trueResonse.getStatus().equals("success")) {
							        setResult(RESULT_OK);
	                                finish();
                                }
							}
						}

						@Override
						public AjaxCallBack<String> progress(boolean progress,
								int rate) {
							return super.progress(progress, rate);
						}
					});
	}
}
