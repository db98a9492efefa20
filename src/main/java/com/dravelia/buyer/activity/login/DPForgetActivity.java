/*
 * Runs the forgot-password screen, where the user enters a phone number, requests an SMS code and
 * then submits that code. The get-code button checks the network and the number, disables itself
 * and starts a 60-second countdown driven by Handler messages, then sends a "getMobileCode"
 * request. Submit checks both fields, shows a loading dialog and sends "checkCodeForPwdReset". A
 * non-empty flag in the reply opens DPSetPasswordActivity with request code 2, and when that
 * returns OK this activity also returns OK and finishes. currentNumOfCountDown is shared by the
 * handler and the callbacks: setting it to 0 ends the countdown on the next tick.
 */
package com.dravelia.buyer.activity.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

@SuppressLint("HandlerLeak")
public class DPForgetActivity extends DPParentActivity implements
		View.OnClickListener {
	/**
	 * Also sent as the "type" extra so the password screen can tell it was started from here.
	 */
	private static final String TAG = DPForgetActivity.class.getName();
	private EditText userCountNameEt;// 手机号输入框
	private EditText authCodeEt;// 验证码
	private String accountNum, authCode;
	private Button getAuthCodeBtn;// 获取验证码按钮
	private Button startConfirmInformation;
	/**
	 * Runs from 60 down to 0; the handler decrements it once per tick, and at 0 the button is
	 * enabled again.
	 */
	private int currentNumOfCountDown = 0;// 当前剩余的倒计时时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 左上角的回退按钮
		 */
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar()
					.setTitle(
							getResources().getString(
									R.string.forget_look_password_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}

		setContentView(R.layout.activity_dpforget);
		initUI();
	}

	public void initUI() {
		userCountNameEt = (EditText) findViewById(R.id.name_edittext);
		authCodeEt = (EditText) findViewById(R.id.verifycode_edittext);
		getAuthCodeBtn = (Button) findViewById(R.id.sent_verifycode);// 获取验证码按钮
		startConfirmInformation = (Button) findViewById(R.id.submit);
		getAuthCodeBtn.setOnClickListener(this);
		startConfirmInformation.setOnClickListener(this);
	}

	/**
	 * Ticks with what == 1 reschedule themselves every second while the count is positive.
	 * Starting from 60, the first tick shows "(59)" and the sixtieth shows "(0)". One more tick
	 * then sees 0 and restores the button, so it stays locked about 61 seconds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 不断的向UI发消息要求更新
				if (currentNumOfCountDown > 0) {
					currentNumOfCountDown--;
					getAuthCodeBtn.setText(getResources().getString(
							R.string.afresh_obtain)
							+ "("
							+ currentNumOfCountDown
							+ ")");
					handler.sendEmptyMessageDelayed(1, 1000);
				} else if (currentNumOfCountDown == 0) {
					getAuthCodeBtn.setFocusable(true);
					getAuthCodeBtn.setFocusableInTouchMode(true);
					getAuthCodeBtn.setClickable(true);
					getAuthCodeBtn.setEnabled(true);
					getAuthCodeBtn.setText(R.string.get_auth_code);
				}
				break;
			}
		}
	};

	/*
	 * 点击事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sent_verifycode:
			prepareStartGetAuthCode();
			break;
		case R.id.submit:
			checkUserInputOfAccountAndAuthCode();
			break;
		default:
			break;
		}
		// The parent's onClick runs after the switch for every click, handled or not.
		super.onClick(v);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			DPForgetActivity.this.finish();
			break;
		default:
			handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	/**
	 * 准备进行获取验证码
	 */
	public void prepareStartGetAuthCode() {
		/**
		 * 有网络; -> 手机号是否获取； -> 检验手机号是否符合格式;
		 */
		if (DPHttpUtils.isNet(this)) {
			accountNum = userCountNameEt.getText().toString();
			accountNum = accountNum == null ? "" : accountNum.trim();

			// The button is locked only after the number passes the check; an invalid number
			// leaves it usable and sends no request.
			if (checkAccountNum(accountNum)) {
				getAuthCodeBtn.setEnabled(false);
				getAuthCodeBtn.setFocusable(false);
				getAuthCodeBtn.setFocusableInTouchMode(false);
				getAuthCodeBtn.setClickable(false);
				getAuthCodeBtn.setEnabled(false);

				// 倒计时
				currentNumOfCountDown = 60;
				// The first tick is delayed one second so that the label first changes from 60 to
				// 59.
				handler.sendEmptyMessageDelayed(1, 1000);

				new Thread(new Runnable() {
					private int num = 60;

					public void run() {
						try {
							while (true) {
								if (num >= 0) {
									Thread.sleep(1000);
								} else
									break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				// The request is sent as soon as the countdown starts; it does not wait for it.
				startGetAuthCode();
			}
		}
	}

	/**
	 * 检查手机号的格式是否正确
	 */
	public boolean checkAccountNum(String phonestr) {
		boolean isCheckOK = false;
		// Only emptiness and a length of exactly 11 characters are checked, not the characters
		// themselves. Each failure shows an OK dialog that just dismisses itself, and returns
		// false.
		if (phonestr.equals("")) {
			DPUIUtils.getInstance()
					.showOKDialog(
							this,
							DPResourceUtil.getString(this,
									R.string.login_forget_edit_phone),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
		} else if (phonestr.length() != 11) {
			DPUIUtils.getInstance()
					.showOKDialog(
							this,
							DPResourceUtil.getString(this,
									R.string.login_phone_num_error),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
		} else {
			isCheckOK = true;
		}

		return isCheckOK;
	}

	/**
	 * 检验验证码不为空且长度等于6
	 */
	public boolean checkAuthCode(String verfycode) {
		// A null code is treated as empty; surrounding spaces do not count toward the required six
		// characters.
		verfycode = verfycode == null ? "" : verfycode.trim();
		boolean isRight = false;
		if (verfycode.equals("")) {
			Toast.makeText(this, R.string.verify_is_not_null,
					Toast.LENGTH_LONG).show();
		} else if ((verfycode.length() != 6)) {
			Toast.makeText(this, R.string.verify_size_message,
					Toast.LENGTH_LONG).show();
		} else {
			isRight = true;
		}

		return isRight;
	}

	/**
	 * 手机号获取验证码
	 */
	public void startGetAuthCode() {
		// The timestamp comes from the current time in the format DPResourceUtil produces, and is
		// sent with the request.
		String timeStamp = DPResourceUtil.getDateFormatString(new Date());
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "getMobileCode");
		ajaxParams.put("mobile", accountNum);
		ajaxParams.put("userType", "buyer");
		ajaxParams.put("timeStamp", timeStamp);
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request closes the loading dialog, but the countdown keeps
						// running, so the button stays locked until it ends.
						DPForgetActivity.this.cancelLoadingProgress();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.d(TAG, result);
						DPForgetActivity.this.cancelLoadingProgress();
						DPGetAuthCodeResponse getAuthCodeResponse = new DPGetAuthCodeResponse(
								result);
						if (getAuthCodeResponse != null
								&& getAuthCodeResponse.getCode() == -17) {
							currentNumOfCountDown = 0;
							DPUIUtils
									.getInstance()
									.showOKDialog(
											DPForgetActivity.this,
											DPResourceUtil
													.getString(
															DPForgetActivity.this,
															R.string.mobile_norigister_registe_title),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														dialog.dismiss();
														break;
													case DialogInterface.BUTTON_NEGATIVE:
														dialog.dismiss();
														break;
													default:
														break;
													}
												}
											});
						}
					}
				});
	}

	public void checkUserInputOfAccountAndAuthCode() {
		// Both fields are read fresh and trimmed, so they override whatever
		// prepareStartGetAuthCode stored in accountNum.
		authCode = authCodeEt.getText().toString().trim();
		accountNum = userCountNameEt.getText().toString().trim();
		// The && short-circuits: the code is checked only when the number is valid, so at most one
		// error is shown.
		if (checkAccountNum(accountNum) && checkAuthCode(authCode)) {
			prepareStartCheckAccountAndAuthCode();
		}
	}

	private void prepareStartCheckAccountAndAuthCode() {
		/**
		 * 有网络; -> 显示加载框并校验手机号和验证码;
		 */
		if (DPHttpUtils.isNet(this)) {
			// The loading dialog opened here is closed in both the success and failure callbacks
			// of the request.
			showLoadingProgress(this, R.string.dp_loading_tips);
			checkCodeForPwdReset(accountNum, authCode, DPResourceUtil
					.getDateFormatString(new Date()));
		}
	}

	/**
	 * 验证手机号和验证码
	 */
	private void checkCodeForPwdReset(String mobile, String code,
			String timeStamp) {
		Log.d(TAG, timeStamp);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "checkCodeForPwdReset");
		ajaxParams.put("mobile", mobile);
		ajaxParams.put("code", code);
		ajaxParams.put("userType", "buyer");
		ajaxParams.put("timeStamp", timeStamp);
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {

					// The overrides from here to progress only call super and add no behavior.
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
						DPForgetActivity.this.cancelLoadingProgress();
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
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.d(TAG, result);
						DPForgetActivity.this.cancelLoadingProgress();
						DPCheckCodeResponse checkResponse = new DPCheckCodeResponse(
								result);
						// The code continues only when differentResponse returns true for the
						// reply; the password screen then also needs a non-empty flag.
						if (checkResponse != null
								&& DPDealBaseResponse.differentResponse(
										checkResponse, DPForgetActivity.this)) {
							String flag = checkResponse.getFlag();
							if (flag != null && !flag.equals("")) {
								Intent editPasswordIntent = new Intent(
										DPForgetActivity.this,
										DPSetPasswordActivity.class);
								// The flag from the server, the "regedit" method and the phone
								// number are passed to the password screen.
								editPasswordIntent.putExtra("flag", flag);
								editPasswordIntent.putExtra("type",
										DPForgetActivity.TAG);
								editPasswordIntent.putExtra("method", "regedit");
								editPasswordIntent.putExtra("mobile",
										accountNum);
								// Request code 2 is matched in onActivityResult.
								startActivityForResult(editPasswordIntent, 2);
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

	@Override
	public void cancelLoadingProgress() {
		// Closes the network loading dialog held by DPUIUtils, both after a request finishes and
		// when the parent class calls this method.
		DPUIUtils.getInstance().cancelNetLoadDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Success on the password screen is passed on to this activity's caller, and this screen
		// closes.
		if (resultCode == RESULT_OK && requestCode == 2) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 验证手机号失败时结束倒计时
	 */
	public void verifyPhoneFail() {
		// Zeroing the count makes the next handler tick unlock the button.
		this.currentNumOfCountDown = 0;
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the handler does not update the button after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
