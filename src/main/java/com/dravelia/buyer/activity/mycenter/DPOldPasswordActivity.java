/*
 * Lets a signed-in buyer confirm the current password, set a new one, and sign in again with it. A
 * click sends verifyUserPassword with the stored token and a timestamp. A reply carrying a flag
 * opens DPSetPasswordActivity for a result, and onActivityResult takes the new password from it
 * and sends loginNew. A successful login stores the new token, user id and icon in shared
 * preferences and moves to DPUserInfoActivity. Each request shows a loading dialog that its
 * success and failure callbacks dismiss.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.login.DPSetPasswordActivity;
import com.dravelia.buyer.datarequest.DPCheckCodeResponse;
import com.dravelia.buyer.datarequest.DPLoginResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

public class DPOldPasswordActivity extends DPParentActivity{
	
	private static final String TAG = DPOldPasswordActivity.class.getName();
	/**
	 * Request code linking startActivityForResult in the verify callback to the branch in
	 * onActivityResult.
	 */
	private static final int CLOSE_INTENT = 10001;
	private String loginUserName;
	private EditText passwordText = null;
	private Button passwordSummit = null;
	private String token = null;
	/**
	 * New password returned by the set-password screen, reused as the login password.
	 */
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.myshops_password_old_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		setContentView(R.layout.activity_old_password);
		passwordText = (EditText) findViewById(R.id.password_edit);
		passwordSummit = (Button) findViewById(R.id.password_summit);
		passwordSummit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String passwordStr = "";
				// Trimming makes input of only spaces count as empty, so no request is sent for
				// it.
				passwordStr = passwordText.getText().toString().trim();
				if (passwordStr.equals("")) {
					DPUIUtils.getInstance().showToast(DPOldPasswordActivity.this, R.string.myshops_password_old_empty);
				} else {
					
					// The keyboard is hidden before the loading dialog appears; a null service
					// just skips this step.
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					if(im != null){
					    im.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
					}
					
					// The request is sent only when judgeTokenIsNull returns true, and the token
					// is then read again from preferences rather than taken from the field.
					if (judgeTokenIsNull(DPOldPasswordActivity.this, token)) {
						
						showLoadingProgress(DPOldPasswordActivity.this, R.string.dp_loading_tips);
						verifyUserPasswordMethod(DPSharedPreferences.getInstance(DPOldPasswordActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), passwordText.getText().toString().trim());
					}
				}
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes or request codes are ignored, so backing out of the set-password
		// screen leaves this screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CLOSE_INTENT:
		    password =data.getStringExtra("password");
		    loginUserName =DPSharedPreferences.getInstance(this).getStringDefaultValue("username");
		    // The login pairs the username kept in preferences with the new password and a fresh
		    // timestamp.
		    startRequestLoginMethod(loginUserName, password, DPResourceUtil.getDateFormatString(new Date()));
			break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Home opens DPUserInfoActivity explicitly before finishing, rather than only returning to
		// the previous screen.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(DPOldPasswordActivity.this , DPUserInfoActivity.class);
		    startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void verifyUserPasswordMethod(String token, String timeStamp, String password) {
		// With no network no callback runs, so the dialog shown by the click handler has to be
		// closed here.
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			cancelLoadingProgress();
			return;
		}
		
		// Each parameter is also added here as a key=value string, in the same order as in
		// ajaxParams, and both go to getResponseContent.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "verifyUserPassword");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		ajaxParams.put("password", password);
		arrayMD5.add("cmd=verifyUserPassword");
		arrayMD5.add("token=" + token);
		arrayMD5.add("timeStamp=" + timeStamp);
		arrayMD5.add("password=" + password);
		
		
		DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new DPAjaxCallBack<String>(this) {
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
				Log.d(TAG, "verifyUserPassword response received");
				cancelLoadingProgress();
				DPCheckCodeResponse checkCodeResonse = new DPCheckCodeResponse(t);
				// Code -15 shows the wrong-old-password toast; any other reply goes through
				// differentResponse, and the set-password screen opens only when that returns true
				// and the reply has a flag. The flag and this class's name, under the key type,
				// are passed on.
				if (checkCodeResonse != null && checkCodeResonse.getCode() == -15) {
					
					Toast.makeText(DPOldPasswordActivity.this, R.string.old_password_error, Toast.LENGTH_SHORT).show();
				} else if (checkCodeResonse != null && DPDealBaseResponse.differentResponse(checkCodeResonse, DPOldPasswordActivity.this)) {
					if (checkCodeResonse.getFlag() != null) {
						Intent validPassword = new Intent(DPOldPasswordActivity.this , DPSetPasswordActivity.class);
						validPassword.putExtra("flag", checkCodeResonse.getFlag());
						validPassword.putExtra("type", TAG);
						startActivityForResult(validPassword, CLOSE_INTENT);
					}
				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}
	
	
	/**
	 * 登录
	 * @param userName
	 * @param password
	 * @param timeStamp
	 */
	private void startRequestLoginMethod(String userName, String password, String timeStamp){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "loginNew");
		ajaxParams.put("loginUserName", userName);
		ajaxParams.put("userType", "buyer");
		ajaxParams.put("password", password);
		ajaxParams.put("timeStamp", timeStamp);
		
		showLoadingProgress(DPOldPasswordActivity.this, R.string.login_dinolog_message);

		
		DPAjaxCallBack<String> loginCallBack = new DPAjaxCallBack<String>(
				DPOldPasswordActivity.this) {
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
				cancelLoadingProgress();
				super.onFailure(t, errorNo, strMsg);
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
				DPLog.d("SETPASSWORD", "login response received");
				cancelLoadingProgress();
				DPLoginResponse loginResponse = new DPLoginResponse(t);

				if (loginResponse != null) {
					// Preferences change only when differentResponse accepts the reply and a token
					// is present, but the move to DPUserInfoActivity below happens for any parsed
					// reply.
					if (DPDealBaseResponse.differentResponse(loginResponse, DPOldPasswordActivity.this) && loginResponse.getToken() != null) {
						
						DPSharedPreferences.getInstance(DPOldPasswordActivity.this).putStringValue("token",
								loginResponse.getToken());
						DPSharedPreferences.getInstance(DPOldPasswordActivity.this).putStringValue("userAccount",
                                loginResponse.getUserId());
						DPSharedPreferences.getInstance(DPOldPasswordActivity.this).putStringValue("userIcon",
								loginResponse.getIcon());
					}
						
					Intent intent = new Intent(DPOldPasswordActivity.this , DPUserInfoActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		};
		// Unlike the verify callback, this one is set with progress(true, 1) before the request,
		// which is sent without the key=value list.
		loginCallBack.progress(true, 1);
		DPHttpUtils.getResponseContent("json", ajaxParams, loginCallBack);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the token again on each resume keeps the field in step with values written to
		// preferences while the screen was not in front.
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
	}
}
