/*
 * Runs the buyer login screen: it checks the phone and password fields, posts a "loginNew"
 * request, and on a successful reply stores the token and user fields in DPSharedPreferences. On
 * that same success path it moves locally stored cart rows to the user who just logged in, then
 * either returns RESULT_OK to the caller or opens DPChiefActivity. It opens DPChiefActivity only
 * when the launching intent carried method "needLoginActivityForTokenError". onCreate empties the
 * "token" preference, and the back key and home button read it to choose between a plain finish
 * and RESULT_OK. The register and forgot-password screens close this screen too when they return
 * RESULT_OK.
 */
package com.dravelia.buyer.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravelia.buyer.DPApplication;
import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.datamodel.DPScartInvalidGoods;
import com.dravelia.buyer.datamodel.DPScartModel;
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

public class DPLoginActivity extends DPParentActivity implements View.OnClickListener {

    private static final String TAG = DPLoginActivity.class.getSimpleName();

    /**
     * Holds the most recently created login screen; cleared in onDestroy when it still points at it.
     */
    public static Activity instance;
    private Button startLoginBtn = null;
    private EditText loginPhoneEt = null;
    private EditText loginPassWordEt = null;
    private TextView gotoBackPasswordTv = null;
    private TextView gotoRegeditBtn = null;
    private MessageReceiver mMessageReceiver;
    /**
     * Copy of the phone field text, taken in startLogin just before a request is sent.
     */
    private String userAccount = "";
    /**
     * Extra "method" from the launching intent, or null when absent; only the value
     * "needLoginActivityForTokenError" changes where success, back and home lead.
     */
    private String method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置使用标准的android ActionBar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.login_dinolog_title));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }

        instance = this;
        setContentView(R.layout.activity_login);

        // Empties the stored token on every open, so a non-empty token seen later by the back or
        // home handler was written after this screen started.
        DPSharedPreferences.getInstance(this).putStringValue("token", "");

        initUI(); // 初始化组件
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        // Read once here; every later comparison either checks for null first or calls equals on
        // the constant, so a missing extra is treated as the normal flow.
        method = getIntent().getStringExtra("method");
        startLoginBtn = (Button) findViewById(R.id.login_login_btn);
        loginPhoneEt = (EditText) findViewById(R.id.login_name_edittext);
        loginPassWordEt = (EditText) findViewById(R.id.login_password_edittext);
        gotoBackPasswordTv = (TextView) findViewById(R.id.login_forget_password_hint);
        gotoRegeditBtn = (TextView) findViewById(R.id.login_regedit_btn);

        gotoBackPasswordTv.setOnClickListener(this);
        startLoginBtn.setOnClickListener(this);
        gotoRegeditBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_login_btn:  // 启动登陆

                startLogin();
                break;
            case R.id.login_regedit_btn: { // 跳转到注册页面
                Intent it = new Intent(DPLoginActivity.this, DPRegeditActivity.class);
                // Request code 7 is matched in onActivityResult; a RESULT_OK from registration
                // finishes this screen with RESULT_OK as well.
                startActivityForResult(it, 7);
                break;
            }
            case R.id.login_forget_password_hint: { // 跳转到忘记密码页面

                // The password box is cleared before leaving for password recovery, so an old
                // password is not left in the field on return.
                loginPassWordEt.setText("");
                Intent forgetIntent = new Intent(DPLoginActivity.this, DPForgetActivity.class);
                startActivityForResult(forgetIntent, 8);
                break;
            }

            default:
                break;

        }
    }

    /**
     * 启动登陆
     */
    private void startLogin() {
        // Input is validated before the network check, so a bad field shows its dialog even when
        // offline, and no request is sent until both checks pass.
        if (isRightUserInpu()) {

            if (!DPHttpUtils.isNet(this)) {

                DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);

            } else {

                userAccount = loginPhoneEt.getText().toString();
                // The password is passed untrimmed, while the phone is taken as typed; the
                // timestamp is the current time formatted by DPResourceUtil.
                startRequestLoginMethod(userAccount, loginPassWordEt.getText().toString(), DPResourceUtil.getDateFormatString(new Date()));
            }
        }
    }

    /**
     * 验证输入项
     *
     * @return
     */
    private boolean isRightUserInpu() {

        // Checks run in a fixed order and stop at the first failure, which shows one OK dialog:
        // phone blank, then trimmed phone length not 11, then password blank. Only the trimmed
        // length is tested, so " 12345678901 " passes with 11 characters, while "1234567890" fails
        // with 10. Whitespace-only passwords count as empty.
        boolean isRight = false;
        if (loginPhoneEt.getText().toString() == null || loginPhoneEt.getText().toString().trim().equals("")) {
            DPUIUtils.getInstance().showOKDialog(DPLoginActivity.this, DPResourceUtil.getString(this, R.string.login_forget_edit_phone), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            });
        } else {
            if (loginPhoneEt.getText().toString().trim().length() != 11) {

                DPUIUtils.getInstance().showOKDialog(this, DPResourceUtil.getString(DPLoginActivity.this, R.string.login_phone_num_error), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            } else {
                if (loginPassWordEt.getText().toString() == null || loginPassWordEt.getText().toString().trim().equals("")) {
                    {
                        DPUIUtils.getInstance().showOKDialog(this, DPResourceUtil.getString(DPLoginActivity.this, R.string.login_password_empty), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                    }
                } else {

                    isRight = true;
                }
            }
        }
        return isRight;
    }

    /**
     * 登陆验证
     */
    private void startRequestLoginMethod(String loginUserName, String password, String timeStamp) {
        // Only the timestamp is logged, not the account or password.
        Log.d(TAG, timeStamp);
        // The request carries the command name, user type "buyer", the account, the raw password
        // and the timestamp as form parameters.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "loginNew");
        ajaxParams.put("loginUserName", loginUserName);
        ajaxParams.put("userType", "buyer");
        ajaxParams.put("password", password);
        ajaxParams.put("timeStamp", timeStamp);

        // The progress dialog opened here is closed by both onFailure and onSuccess, so every
        // finished request dismisses it.
        showLoadingProgress(this, R.string.login_dinolog_message);
        DPAjaxCallBack<String> loginCallBack = new DPAjaxCallBack<String>(this) {

            public int getRate() {
                return super.getRate();
            }

            public boolean isProgress() {
                return super.isProgress();
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Progress is cancelled before the parent callback handles the error, so the
                // dialog is gone by then.
                DPLoginActivity.this.cancelLoadingProgress();
                super.onFailure(t, errorNo, strMsg);
            }

            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                DPLoginActivity.this.cancelLoadingProgress();
                // The raw reply string is parsed into a DPLoginResponse; processing continues only
                // while DPDealBaseResponse.differentResponse returns true and the token is
                // non-null, otherwise the screen simply stays open.
                DPLoginResponse loginResponse = new DPLoginResponse(t);
                if (loginResponse != null) {
                    if (DPDealBaseResponse.differentResponse(loginResponse, DPLoginActivity.this)) {

                        if (loginResponse.getToken() != null) {
                            // A new receiver is registered on each successful login, and onDestroy
                            // unregisters the one held in mMessageReceiver.
                            registerMessageReceiverForJPush();
                            Message msg = new Message();
                            // The object is "dp_" plus the user id, the same form mAliasCallback
                            // rebuilds from the stored "userId" when it retries.
                            msg.obj = "dp_" + loginResponse.getUserId();
                            msg.what = 11001;
                            ((DPApplication) getApplication()).handler.sendMessage(msg);

                            // 保存登陆令牌
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("token", loginResponse.getToken());
                            // 保存用户账号数据
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("userAccount", loginResponse.getUserId());
                            // "token", "userAccount" and "userIcon" are written before the cart
                            // rows move, so they already hold the new user's values during the
                            // moves.
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("userIcon", loginResponse.getIcon());
                            // 验证存在饥渴数据用户， 数据变更为当前用户

                            if (DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("owner").equals("")) {
                                // 更新数据
                                String strWhere = "userId = '1caaaaa1'";
                                // The "owner" preference holds the user id of the last successful
                                // login; when it is empty, rows whose userId equals the fixed
                                // literal in strWhere are moved to the new user. The model passed
                                // to update has only userId, user (phone text) and token set, and
                                // update runs only when at least one matching row exists.
                                if (DPDatabase.getInstance(DPLoginActivity.this).findAllByWhere(DPScartModel.class, strWhere).size() > 0) {
                                    DPScartModel updateModel = new DPScartModel();
                                    updateModel.setUserId(loginResponse.getUserId());
                                    updateModel.setUser(loginPhoneEt.getText().toString());
                                    updateModel.setToken(loginResponse.getToken());
                                    DPDatabase.getInstance(DPLoginActivity.this).update(updateModel, strWhere);
                                }

                                // Invalid-goods rows get only their userId changed, using the same
                                // where clause as the cart rows.
                                if (DPDatabase.getInstance(DPLoginActivity.this).findAllByWhere(DPScartInvalidGoods.class, strWhere).size() > 0) {
                                    DPScartInvalidGoods updateModel = new DPScartInvalidGoods();
                                    updateModel.setUserId(loginResponse.getUserId());
                                    DPDatabase.getInstance(DPLoginActivity.this).update(updateModel, strWhere);
                                }

                            } else {
                                // A different previous owner causes its rows to be moved to the
                                // new user; the same user logging in again leaves the database
                                // unchanged.
                                if (!DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("owner").equals(loginResponse.getUserId())) {
                                    // The where clause is built by placing the stored owner id
                                    // inside single quotes.
                                    String strWhere = "userId = '" + DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("owner") + "'";
                                    if (DPDatabase.getInstance(DPLoginActivity.this).findAllByWhere(DPScartModel.class, strWhere).size() > 0) {
                                        DPScartModel updateModel = new DPScartModel();
                                        updateModel.setUserId(loginResponse.getUserId());
                                        updateModel.setUser(loginPhoneEt.getText().toString());
                                        updateModel.setToken(loginResponse.getToken());
                                        DPDatabase.getInstance(DPLoginActivity.this).update(updateModel, strWhere);
                                    }
                                    if (DPDatabase.getInstance(DPLoginActivity.this).findAllByWhere(DPScartInvalidGoods.class, strWhere).size() > 0) {
                                        DPScartInvalidGoods updateModel = new DPScartInvalidGoods();
                                        updateModel.setUserId(loginResponse.getUserId());
                                        DPDatabase.getInstance(DPLoginActivity.this).update(updateModel, strWhere);
                                    }
                                }
                            }

                            // 保存账号属性
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("owner", loginResponse.getUserId());
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("icon", loginResponse.getIcon());
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("userId", loginResponse.getUserId());
                            // "username" stores the phone field text as typed, untrimmed.
                            DPSharedPreferences.getInstance(DPLoginActivity.this).putStringValue("username", loginPhoneEt.getText().toString());
                            if ("needLoginActivityForTokenError".equals(method)) {
                                Intent intent = new Intent(DPLoginActivity.this, DPChiefActivity.class);
                                // NEW_TASK with CLEAR_TOP brings DPChiefActivity forward and
                                // clears the activities above it; the back and home paths start it
                                // without these flags.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                // In the normal flow the caller receives RESULT_OK, with no data
                                // intent.
                                setResult(RESULT_OK);
                                finish();
                            }

                        }
                    }
                }
            }

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }

        };
        // Called on the callback before the request is handed to DPHttpUtils, so the setting is in
        // place when the request starts.
        loginCallBack.progress(true, 1);
        DPHttpUtils.getResponseContent("json", ajaxParams, loginCallBack);
    }

    /**
     * Home follows the same routing as the back key: the token-error flow opens DPChiefActivity,
     * an empty stored token finishes without setting a result, and a non-empty token finishes with
     * RESULT_OK.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (method != null && method.equals("needLoginActivityForTokenError")) {
                    startActivity(new Intent(DPLoginActivity.this, DPChiefActivity.class));
                    finish();
                } else {
                    if (DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("token") == null || DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("token").equals("")) {
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * 点击屏幕，软件自行隐藏
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed hide the soft keyboard of the focused view; the method
        // returns false when nothing has focus, otherwise whether hiding succeeded.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused == null) {
            return false;
        }
        return imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);

    }

    /**
     * 注册极光推送自定义状态栏用的广播，此广播中可进行网络请求和回调。
     */
    public void registerMessageReceiverForJPush() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter accepts only the custom message action, at priority 1000.
        filter.setPriority(1000);
        filter.addAction("com.dravelia.buyer.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

//	JPush部分

    public boolean StringIsEmpty(String s) {
        // True for null, "" and whitespace-only input such as "  "; false for any string with a
        // non-space character.
        if (s == null || s.length() == 0 || s.trim().length() == 0)
            return true;
        else
            return false;
    }

    /**
     * 为极光推送自定义状态栏建立一个广播器，此广播器注册此Activity当中。
     *
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again inside onReceive; the message text is always appended,
            // and extras only when StringIsEmpty reports them non-empty.
            if ("com.dravelia.buyer.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!StringIsEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    /**
     * Result handler for JPush alias and tag setting: code 0 logs success, and any code other than
     * 0 and 6002 is logged as an error. Code 6002 (a timeout, per its log text) with network
     * available starts a background thread that waits 60 seconds and retries with this same
     * callback. Each further 6002 therefore schedules another retry, while being offline logs and
     * stops.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (DPHttpUtils.isNet(DPLoginActivity.this.getApplicationContext())) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // If the sleep is interrupted, the exception is logged and the
                                    // retry runs at once instead of after the full minute.
                                    Thread.sleep(60 * 1000);
                                } catch (InterruptedException e) {
                                    DPLog.i(TAG, e.toString());
                                }
                                // The alias is rebuilt from the "userId" preference at retry time,
                                // so it reflects the latest stored login; tags are passed as null.
                                JPushInterface.setAliasAndTags(DPLoginActivity.this.getApplicationContext(), "dp_" + DPSharedPreferences.getInstance(DPLoginActivity.this)
                                        .getStringDefaultValue("userId"), null, mAliasCallback);
                            }
                        }).start();
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only while it still refers to this screen, so a newer login
        // screen that has already replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        // A receiver exists only after registerMessageReceiverForJPush ran, so screens closed
        // without a successful login skip unregistering.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent arg2) {


        // Both the register (7) and forgot-password (8) screens close this one with RESULT_OK; any
        // other result code leaves the login screen open.
        if (resultcode == RESULT_OK) {
            if (requestcode == 7) {

                setResult(RESULT_OK);
                finish();
            } else if (requestcode == 8) {

                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same three-way routing as the home button, and afterwards still returns
        // super.onKeyDown for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (method != null && method.equals("needLoginActivityForTokenError")) {
                startActivity(new Intent(DPLoginActivity.this, DPChiefActivity.class));
                finish();
            } else {
                if (DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("token") == null || DPSharedPreferences.getInstance(DPLoginActivity.this).getStringDefaultValue("token").equals("")) {
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
