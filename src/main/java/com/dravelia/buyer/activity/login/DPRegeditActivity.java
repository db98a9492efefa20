/*
 * Runs the phone-number registration screen: the user enters a number, requests an SMS code, types
 * the six-character code and submits it. A valid number disables the code button, starts a
 * 60-second countdown driven by the handler, and sends a getRegMobileCode request. Submitting is
 * allowed only after a code has been requested; the isClickSubmitRegistBtn flag stops a second
 * register request while one is pending. A successful check that returns a non-empty flag opens
 * DPSetPasswordActivity with request code 3. When that screen returns RESULT_OK, this screen also
 * finishes with RESULT_OK.
 */
package com.dravelia.buyer.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPCheckCodeResponse;
import com.dravelia.buyer.datarequest.DPGetAuthCodeResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The suppression covers the anonymous Handler below, whose pending messages are cleared in
 * onDestroy.
 */
@SuppressLint("HandlerLeak")
public class DPRegeditActivity extends DPParentActivity implements View.OnClickListener{
	
	private static final String TAG = DPRegeditActivity.class.getSimpleName();
	private EditText userAccountEt;
	private EditText authCodeEt;
	private Button getAuthCodeBtn;
	private Button confirmRegistBtn;
	/**
	 * Seconds left before the code button is re-enabled. It is set to 60 when a code is requested
	 * and counted down by the handler; setting it to 0 from a server callback makes the next tick
	 * restore the button early.
	 */
	private int currentCountDownNum = 0;
	/**
	 * Set only after a valid number has passed the check and a code request has been sent; nothing
	 * in this class sets it back to false.
	 */
	private boolean isClickGetAuthCodeBtn = false;
	/**
	 * Set before the register request is sent and reset in both its success and failure callbacks,
	 * so only one request is in flight at a time.
	 */
	private boolean isClickSubmitRegistBtn = false;
	private String userAccount;
	private String authCode;
	public static Activity instance = null;
	
	// 获取验证码按钮的倒计时
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled, and each tick re-posts itself, so one send starts a chain
			// that runs until the count reaches 0. Starting from 60, the first tick shows 59 after
			// one second, the 60th tick shows 0, and the 61st tick re-enables the button.
			switch (msg.what) {
			case 1:
				if (currentCountDownNum > 0) {
					currentCountDownNum--;
					// 每隔一秒更新按钮上的倒计时，并且把计数减1
					getAuthCodeBtn.setText(getResources().getString(R.string.afresh_obtain)+"("+currentCountDownNum + ")");
					sendEmptyMessageDelayed(1, 1000);
				} else if (currentCountDownNum == 0) {
					getAuthCodeBtn.setFocusable(true);
					getAuthCodeBtn.setFocusableInTouchMode(true);
					getAuthCodeBtn.setClickable(true);
					getAuthCodeBtn.setEnabled(true);
					getAuthCodeBtn.requestFocus();
					getAuthCodeBtn.setText(R.string.get_auth_code);
				}
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar can be null depending on the theme, so all bar setup is skipped in that
		// case.
		if(getSupportActionBar() !=null){	
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.regedit_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		// A static reference to the live screen. It keeps pointing at this activity until another
		// instance replaces it or this activity is destroyed.
		instance = this;
		setContentView(R.layout.activity_dpregedit);
		initUI();
	}
	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the chain does not keep touching this activity's
		// views after it is gone.
		handler.removeCallbacksAndMessages(null);
		// The field is cleared only if it still points here, so a newer instance that set itself
		// in its own onCreate is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	public void initUI(){
		userAccountEt = (EditText)findViewById(R.id.regedit_name_edittext);
		authCodeEt = (EditText)findViewById(R.id.regedit_verifycode_edittext);
		getAuthCodeBtn = (Button)findViewById(R.id.regedit_sent_verifycode);
		confirmRegistBtn = (Button)findViewById(R.id.regedit_submit);
		
		// Both buttons are routed to this activity's onClick, which switches on the view id.
		getAuthCodeBtn.setOnClickListener(this);
		confirmRegistBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regedit_sent_verifycode:
			//关闭键盘
			closeInputMethod();
			prepareStartGetAuthCode();
			break;
		case R.id.regedit_submit:
			closeInputMethod();
			//调用注册
			prepareSubmitRegistInfomation();
			break;
		}
		// Every click is also passed on to the parent class's onClick after the switch.
		super.onClick(v);
	}


	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through each field's window token; HIDE_NOT_ALWAYS leaves a keyboard
		// the user opened explicitly.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(userAccountEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(authCodeEt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
	
	public void prepareStartGetAuthCode(){
		if(!DPHttpUtils.isNet(this)){
		}else{
			//正则表达式匹配手机号
			userAccount = userAccountEt.getText().toString();
			// Surrounding spaces are trimmed so they do not make a correct number fail the
			// pattern.
			userAccount = userAccount == null ? "":userAccount.trim();
			if(checkUserAccountInput(userAccount)){
				// The button is disabled before the request goes out, so repeated taps during the
				// countdown cannot send more code requests.
				getAuthCodeBtn.setFocusable(false);
				getAuthCodeBtn.setFocusableInTouchMode(false);
				getAuthCodeBtn.setClickable(false);
				getAuthCodeBtn.setEnabled(false);
				currentCountDownNum = 60;
				// The first tick arrives one second later and starts the self-repeating countdown.
				handler.sendEmptyMessageDelayed(1, 1000);
				startGetAuthCode();
				// Submission checks this flag and refuses with a toast until a code has been
				// requested.
				isClickGetAuthCodeBtn = true;	
			}
		}
	}
	
	/**
	 * 检测手机号是否正确
	 */
	public boolean checkUserAccountInput(String phonestr){
		// Returns true only for a non-empty string that passes isMobile. Otherwise it shows an OK
		// dialog and returns false. The argument must not be null, since equals is called on it.
		boolean isPhone = false;
		if (phonestr.equals("")) {
			// "请输入手机号"
			DPUIUtils.getInstance().showOKDialog(this,
					DPResourceUtil.getString(this, R.string.login_forget_edit_phone),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								break;
							}
						}
					});
		} else if (!isMobile(phonestr)) {
			DPUIUtils.getInstance().showOKDialog(this,
					getResources().getString(R.string.please_input_correct_phone_num),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								break;
							}
						}
					});
		} else {
			isPhone = true;//手机号码匹配
		}
		return isPhone;
	}
	
	public boolean checkAuthCodeInput(String verfycode) {
		// After trimming, the code must be exactly six characters long. The characters are not
		// checked, so "12a45b" passes, while "12345" shows the size toast.
		String verifyCode = verfycode == null ? "" : verfycode.trim();
		boolean verifysuccess = false;
		if (verifyCode.equals("")) {
			Toast.makeText(this, R.string.verify_is_not_null, Toast.LENGTH_LONG).show();
		} else if (verifyCode.length() != 6) {
			Toast.makeText(this, R.string.verify_size_message, Toast.LENGTH_LONG).show();
		} else {
			verifysuccess = true;
		}
		return verifysuccess;
	}
	
	/**
	 * 从服务器获取验证码
	 * 
	 */
	public void startGetAuthCode(){
		// The request carries the current time, formatted by DPResourceUtil, alongside the command
		// and the number.
		String timeStamp = DPResourceUtil.getDateFormatString(new Date());
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "getRegMobileCode");
		ajaxParams.put("mobile", userAccount);
		ajaxParams.put("timeStamp", timeStamp);
		
		DPAjaxCallBack<String> loginCallBack = new DPAjaxCallBack<String>(this){
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cancelLoadingProgress();
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				cancelLoadingProgress();
				DPGetAuthCodeResponse getAuthCodeResponse = new DPGetAuthCodeResponse(response);
				// Code -14 offers to go to the login screen, and code -24 only reports that the
				// number is registered. Both set the countdown to 0 so the next tick re-enables
				// the button at once. Other codes get no handling here beyond the parent callback.
				if(getAuthCodeResponse != null){
					if(getAuthCodeResponse.getCode() == -14){
						//登录名已存在，是否登录
						currentCountDownNum = 0;
						DPUIUtils.getInstance().showConfirmDialog(DPRegeditActivity.this, 
								DPResourceUtil.getString(
								DPRegeditActivity.this, R.string.mobile_already_title),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											dialog.dismiss();
											//转向登录页面
											Intent it = new Intent(DPRegeditActivity.this, DPLoginActivity.class);
											startActivity(it);
											// This screen is closed after starting login, so going
											// back does not return to registration.
											finish();
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											dialog.dismiss();
											break;
									}
								}
						}, 
						getResources().getString(R.string.client_contact_cannel),
						getResources().getString(R.string.to_login));
					}
					if(getAuthCodeResponse.getCode() == -24){
						//手机号已注册
						currentCountDownNum = 0;
						DPUIUtils.getInstance().showOKDialog(DPRegeditActivity.this, 
								DPResourceUtil.getString(
								DPRegeditActivity.this, R.string.mobile_already_registe_title),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_NEGATIVE:
											dialog.dismiss();
											break;
										case DialogInterface.BUTTON_POSITIVE:
											dialog.dismiss();
											break;
									}
								}
						});
					}
				}
			}
		};
		DPHttpUtils.getResponseContent("json", ajaxParams, loginCallBack);
	}
	
	public void prepareSubmitRegistInfomation(){
		// Without a network this returns silently.
		if(!DPHttpUtils.isNet(this)){
			return;
		}
		authCode = authCodeEt.getText().toString().trim();
		userAccount = userAccountEt.getText().toString().trim();
		if(checkUserAccountInput(userAccount)){
			// A code must have been requested during this screen's lifetime before the code field
			// is validated.
			if(isClickGetAuthCodeBtn){
				if(checkAuthCodeInput(authCode)){
					//开始注册
					prepareStartRegister();
				}
			}else{
				Toast.makeText(this, R.string.verify_no_sent, Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void prepareStartRegister(){
		if(!DPHttpUtils.isNet(this)){
			// The network is checked again because this step can be reached separately from the
			// submit check.
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
		}else{
			if(!isClickSubmitRegistBtn){
				// The flag is set before the progress dialog and the request, so further taps are
				// ignored until a callback resets it.
				isClickSubmitRegistBtn = true;
				showLoadingProgress(this, R.string.dp_loading_tips);
				String timeStamp = DPResourceUtil.getDateFormatString(new Date());
				startRegister(userAccount, authCode, timeStamp);
			}
		}
	}
	private void startRegister(String mobile, String code, String timeStamp){
		Log.d(TAG, timeStamp);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "checkCodeForRegisterBuyer");
		ajaxParams.put("mobile", mobile);
		ajaxParams.put("code", code);
		ajaxParams.put("timeStamp", timeStamp);
		ajaxParams.put("userType", "buyer");
		
		DPAjaxCallBack<String> dpAjaxCallBack = new DPAjaxCallBack<String>(this){
			
			@Override
			public int getRate() {
				return super.getRate();
			}
			
			@Override
			public boolean isProgress() {
				return super.isProgress();
			}
			
			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Reset on failure so the user can submit again.
				isClickSubmitRegistBtn = false;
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
			public void onSuccess(String response) {
				super.onSuccess(response);
				isClickSubmitRegistBtn = false;
				Log.d(TAG,response);
				cancelLoadingProgress();
				DPCheckCodeResponse checkResponse = new DPCheckCodeResponse(response);
				if(checkResponse != null){
					// The flag is read only when DPDealBaseResponse.differentResponse returns
					// true; otherwise nothing more happens here.
					if(!DPDealBaseResponse.differentResponse(checkResponse, DPRegeditActivity.this)){
					}else{
						String flag = checkResponse.getFlag();
						// An empty or null flag leaves the user on this screen with the inputs
						// intact.
						if((null == flag) || (flag.equals(""))){
						}else{
							//用于清除输入框内容
							userAccountEt.setText("");
							authCodeEt.setText("");
							//转入设置密码
							Intent editPasswordIntent = new Intent(DPRegeditActivity.this, DPSetPasswordActivity.class);
							editPasswordIntent.putExtra("flag", flag);
							editPasswordIntent.putExtra("type", DPRegeditActivity.class.getName());
							editPasswordIntent.putExtra("method", "regedit");
							editPasswordIntent.putExtra("mobile", userAccount);
							// Request code 3 is matched in onActivityResult to close this screen
							// once the password is set.
							startActivityForResult(editPasswordIntent, 3);
						}
					}
				}
			}
		};
		DPHttpUtils.getResponseContent("json", ajaxParams,dpAjaxCallBack);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request 3 finishes this screen and reports OK to its caller; a
		// cancelled password screen leaves the user here.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case 3:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	}
	
	/**
	 * 点击空白回收键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// A touch that reaches the activity hides the keyboard for the focused view. With no
			// focused view, the touch goes to the default handling.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (focus == null) {
				return super.onTouchEvent(event);
			}
			return imm.hideSoftInputFromWindow(focus
					.getWindowToken(), 0);
	}	
	
	/**
	 * 判断是否电话号
	 */
	public static boolean isMobile(String mobile) {
		// Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8. For
		// example, 13812345678 matches, while 12812345678 and the ten-digit 1381234567 fail. The
		// pattern is compiled on every call.
		Pattern pattern = Pattern
				.compile("^[1][34578][0-9]{9}$");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}
	
}
