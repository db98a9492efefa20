/*
 * Collects a new password twice, checks it, and sends it one of three ways chosen by the "type"
 * extra, which names the screen that opened this one: registration, forgotten-password reset, or
 * change of password with the stored token. After registration or a reset, it sends a login
 * request. A successful login stores the token and user data in shared preferences, moves saved
 * cart rows to the user, sets a push alias and finishes with RESULT_OK. The change flow instead
 * returns the new password in the result intent. Each request shows a loading dialog that its
 * callbacks dismiss.
 */
package com.dravelia.buyer.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.mycenter.DPOldPasswordActivity;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPLoginResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置密码界面，包括点击重置密码；还有注册时的输入密码
 * 
 */
public class DPSetPasswordActivity extends DPParentActivity {
	private Button submitNewPasswordBtn = null;
	private EditText firstInputPasswordEt = null;
	private EditText secondInputPasswordEt = null;
	/**
	 * Taken from the intent and sent unchanged as the "flag" parameter of registration and reset
	 * requests.
	 */
	private String flag = "";
	// 来源界面的类名，决定提交时的处理方式
	private String type = "";
	/**
	 * Phone number from the intent; used for registration, and as the login user name after
	 * registration or a forgotten-password reset.
	 */
	private String mobile = "";
	/**
	 * Holds the last submitted value, so the reset callback can read it later to log in.
	 */
	private String password = "";
	private String repeatpassword = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static instance points at the most recently created screen until it is destroyed, so
		// other classes can reach it.
		instance = this;
		// getStringExtra returns null when an extra is absent, which the null checks on type below
		// allow for.
		flag = getIntent().getStringExtra("flag");
		type = getIntent().getStringExtra("type");
		mobile = getIntent().getStringExtra("mobile");
		// The title is picked by comparing type with fully qualified class names; a type matching
		// none of them keeps the default title.
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			if(type != null && !"".equals(type)){
				if(type.equals(DPRegeditActivity.class.getName())){
					getSupportActionBar().setTitle(getResources().getString(R.string.regedit_input_password));
				}else if(type.equals(DPForgetActivity.class.getName())){
					getSupportActionBar().setTitle(getResources().getString(R.string.setpassword_look_password_title));
				}else if(type.equals(DPOldPasswordActivity.class.getName())){
					getSupportActionBar().setTitle(getResources().getString(R.string.setpassword_look_password_title));
				}
			}
		}
		// The layout must be inflated before initUI, because its findViewById calls look up views
		// in it.
		setContentView(R.layout.activity_set_password);
		initUI();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home arrow finishes without calling setResult, so the caller receives
		// RESULT_CANCELED.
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
	
	private void initUI(){
		submitNewPasswordBtn = (Button) this.findViewById(R.id.set_password_summit);
		firstInputPasswordEt = (EditText) this.findViewById(R.id.set_password_new);
		secondInputPasswordEt = (EditText) this.findViewById(R.id.set_password_twice);
		submitNewPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitHadleWithDiffrentType();
			}
		});
	}
	
	/**
	 * 通过type去处理按钮的点击
	 */
	private void submitHadleWithDiffrentType(){
		// Both entries are trimmed, so leading or trailing spaces are not counted toward the
		// length or the equality check.
		password = firstInputPasswordEt.getText().toString().trim();
		repeatpassword = secondInputPasswordEt.getText().toString().trim();
		// matches() needs the whole string to be 6 to 12 ASCII letters or digits: "abc123" passes,
		// "abc12" (five characters) fails, and "abc 123" fails on its inner space.
		Pattern pat=Pattern.compile("[\\da-zA-Z]{6,12}");
		Matcher mat=pat.matcher(password);
		if(!mat.matches()){
			DPUIUtils.getInstance().showToast(this.getApplicationContext(), R.string.please_input_six_to_twelve_num_or_word);
			return ;
		}
		// The checks run in order (format, equality, network), and the first one to fail shows its
		// toast and returns before any loading dialog is shown.
		if(!password.equals(repeatpassword)){
			DPUIUtils.getInstance().showToast(this.getApplicationContext(), R.string.please_input_same_password);
			return ;
		}
		if(!DPHttpUtils.isNet(this)){
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			return;
		}
		// The dialog is shown once here; the callbacks of each request below dismiss it.
		showLoadingProgress(this, R.string.dp_loading_tips);
		if(type != null && !"".equals(type)){
			if(type.equals(DPRegeditActivity.class.getName())){
				startRegister(mobile, password, flag, DPResourceUtil.getDateFormatString(new Date()));
			}else if(type.equals(DPForgetActivity.class.getName())){
				startResetPassword(password, flag, DPResourceUtil.getDateFormatString(new Date()), null);
			}else if(type.equals(DPOldPasswordActivity.class.getName())){
				// Passing the stored token, rather than null, makes startResetPassword send
				// modifyPassword.
				startResetPassword(password, flag, DPResourceUtil.getDateFormatString(new Date()), 
						DPSharedPreferences.getInstance(this).getStringDefaultValue("token"));
			}
		}
	}
	/**
	 * 开始注册
	 * @param mobile 手机号
	 * @param password 密码
	 * @param flag 标识
	 * @param timeStamp 时间戳
	 */
	private void startRegister(final String mobile, final String password, final String flag, final String timeStamp){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "registerBuyer");
		ajaxParams.put("mobile", mobile);
		ajaxParams.put("password", password);
		ajaxParams.put("userType", "buyer");
		ajaxParams.put("flag", flag);
		ajaxParams.put("timeStamp", timeStamp);
		// Most overrides only delegate to super; failure and success also dismiss the loading
		// dialog.
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this){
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

			/**
			 * 成功后，进行相关行为操作
			 */
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancelLoadingProgress();
				DPJsonOrXmlBaseResponse registerResponse = new DPJsonOrXmlBaseResponse(t);
				if (registerResponse != null) {
					// The flow continues only when differentResponse returns true for the parsed
					// body.
					if(DPDealBaseResponse.differentResponse(registerResponse, DPSetPasswordActivity.this)){
						Toast.makeText(DPSetPasswordActivity.this, R.string.regedit_success, Toast.LENGTH_SHORT).show();
						// Logs in at once with the same mobile and password, using a fresh
						// timestamp.
						startRequestLoginMethod(mobile, password, DPResourceUtil.getDateFormatString(new Date()));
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
	 * 开始重置或修改密码
	 * @param newPassword 新密码
	 * @param flag 标识
	 * @param timeStamp 时间戳
	 * @param token 登录令牌，为空时走忘记密码的重置流程
	 */
	private void startResetPassword(final String newPassword,final String flag, final String timeStamp, String token){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("newPassword", newPassword);
		ajaxParams.put("userType", "buyer");
		ajaxParams.put("flag", flag);
		ajaxParams.put("timeStamp", timeStamp);
		// Any non-null token selects modifyPassword and sends the token, even an empty string;
		// null selects passwordReset with no token.
		if(token != null){
			ajaxParams.put("token", token);
			ajaxParams.put("cmd", "modifyPassword");
		}else{
			ajaxParams.put("cmd", "passwordReset");
		}
		
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this){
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
				cancelLoadingProgress();
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			/**
			 * 成功后，进行相关行为操作
			 */
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancelLoadingProgress();
				DPJsonOrXmlBaseResponse resetPasswordResponse = new DPJsonOrXmlBaseResponse(t);
				if (resetPasswordResponse != null) {
				
					if(DPDealBaseResponse.differentResponse(resetPasswordResponse, DPSetPasswordActivity.this)){
						Toast.makeText(DPSetPasswordActivity.this, R.string.set_password_success, Toast.LENGTH_SHORT).show();
						// The forgotten-password flow logs in with the mobile from the intent and
						// the password field. The change flow returns the new password under the
						// "password" extra with RESULT_OK and closes.
						if(type.equals(DPForgetActivity.class.getName())){							
							startRequestLoginMethod(mobile, password, DPResourceUtil.getDateFormatString(new Date()));
						}else{
							Intent intent = new Intent();
							intent.putExtra("password", newPassword);
							setResult(RESULT_OK,intent);
							finish();
						}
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
	 * 开始登录
	 * @param loginUserName 用户名
	 * @param password 密码
	 * @param timeStamp 时间戳
	 */
	private void startRequestLoginMethod(final String loginUserName, String password, String timeStamp) {
		// Writes the timestamp to the debug log.
		Log.d("SETPASSWORD", timeStamp);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "loginNew");
		ajaxParams.put("loginUserName", loginUserName);
		ajaxParams.put("userType", "buyer");
		ajaxParams.put("password", password);
		ajaxParams.put("timeStamp", timeStamp);
		// A second dialog, with the login message, covers the login request.
		showLoadingProgress(this, R.string.login_dinolog_message);
		DPAjaxCallBack<String> loginCallBack = new DPAjaxCallBack<String>(this) {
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
				cancelLoadingProgress();
				DPLoginResponse loginResponse = new DPLoginResponse(t);
				// Only a response that passes differentResponse and carries a token goes on to
				// store the session; otherwise the screen stays open.
				if (loginResponse != null && DPDealBaseResponse.differentResponse(loginResponse, DPSetPasswordActivity.this)) {
					if(loginResponse.getToken() != null){
						
                		// The alias is "dp_" plus the user id, for example user id 42 gives
                		// "dp_42"; the outcome arrives in mAliasCallback.
                		JPushInterface.setAliasAndTags(getApplicationContext(), "dp_" + loginResponse.getUserId(),
                                null, mAliasCallback);
                		DPLog.d("设置别名", "dp_" + loginResponse.getUserId());
                		
						// These values record the logged-in session that later screens read from
						// preferences.
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue(
								"token", loginResponse.getToken());
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue("userAccount", loginResponse.getUserId());
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue("userIcon", loginResponse.getIcon());
						// 将未登录时保存下来的数据且userId对应的
						if(DPSharedPreferences.getInstance(DPSetPasswordActivity.this).getStringDefaultValue("owner").equals("")){
							String strWhere = "userId = '" + "1caaaaa1" + "'";
								
							if(DPDatabase.getInstance(DPSetPasswordActivity.this).findAllByWhere(DPScartModel.class, strWhere).size() > 0){
								DPScartModel updateModel = new DPScartModel();
								updateModel.setUserId(loginResponse.getUserId());
								updateModel.setUser(loginUserName);
								updateModel.setToken(loginResponse.getToken());
									DPDatabase.getInstance(DPSetPasswordActivity.this).update(updateModel, strWhere);
							}
						}else if(!DPSharedPreferences.getInstance(DPSetPasswordActivity.this).getStringDefaultValue("owner").equals(loginResponse.getUserId())){
							String strWhere = "userId = '" + DPSharedPreferences.getInstance(DPSetPasswordActivity.this).getStringDefaultValue("owner") + "'";
							
							if(DPDatabase.getInstance(DPSetPasswordActivity.this).findAllByWhere(DPScartModel.class, strWhere).size() > 0){
								DPScartModel updateModel = new DPScartModel();
								updateModel.setUserId(loginResponse.getUserId());
								updateModel.setUser(loginUserName);
								updateModel.setToken(loginResponse.getToken());
									DPDatabase.getInstance(DPSetPasswordActivity.this).update(updateModel, strWhere);
							}
						}
						// owner is updated only after the cart rows are moved, so the next login
						// compares against this user.
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue("owner", loginResponse.getUserId());
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue("icon", loginResponse.getIcon());
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue("userId", loginResponse.getUserId());
						DPSharedPreferences.getInstance(DPSetPasswordActivity.this).putStringValue("username",
								loginUserName);
						// The caller gets RESULT_OK with no data after a completed login.
						setResult(RESULT_OK);
						finish();
					}
				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		};
		// Progress reporting is enabled on the callback before the request is sent.
		loginCallBack.progress(true, 1);
		DPHttpUtils.getResponseContent("json", ajaxParams, loginCallBack);
	}
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null when no instance of this screen is
	 * alive.
	 */
	public static DPSetPasswordActivity instance;

	@Override
	protected void onDestroy() {
		// It is cleared only if it still points to this screen, so destroying an older instance
		// does not null out a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

    /**
     * 极光推送
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        // Code 0 is logged as success, 6002 (timeout) schedules a retry, and any other code is
        // logged as an error.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                DPLog.d("SetPass_JPUSH", logs);
                break;
            case 6002:
                // 设置超时，有网络时60秒后重试
                if (DPHttpUtils.isNet(getApplicationContext())) {
                    // The wait runs on its own thread so the sixty-second sleep never blocks the
                    // caller. The retry reads userId from preferences, which the login stored, and
                    // passes the same callback, so each further timeout schedules another retry
                    // while the network is up.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(60 * 1000);
                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged, and the retry still runs at
                                // once.
                                DPLog.d("SetPass_JPUSH", e.toString());
                            }
                            JPushInterface.setAliasAndTags(getApplicationContext(),
                                    "dp_" + DPSharedPreferences.getInstance(DPSetPasswordActivity.this).getStringDefaultValue("userId"), null, mAliasCallback);
                        }
                    }).start();
                } else {
                    DPLog.d("SetPass_JPUSH", "No network");
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
                DPLog.e("SetPass_JPUSH", logs);
            }
        }
    };
}
