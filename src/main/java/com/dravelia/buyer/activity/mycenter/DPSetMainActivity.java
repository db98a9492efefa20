/*
 * Runs the buyer app's settings screen, sending the about, help, feedback, clear-cache, version,
 * service-phone and logout rows to one click handler. On start it asks the server for the latest
 * version. When the server's flag is above the installed versionCode, it stores the new version
 * name, description and download URL so the version row can open an update dialog. Confirming that
 * dialog downloads the package on a worker thread, checks its package name and signatures against
 * the installed app, and opens it with the system installer. A Handler built in initView brings
 * cache-clearing and download-error results back to the UI thread. Logout calls the server, then
 * wipes the stored login values and returns to DPChiefActivity.
 */
package com.dravelia.buyer.activity.mycenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravelia.buyer.DPApplication;
import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPVersionResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDataCleanManager;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 设置（主页）
 *
 */
@SuppressLint({"HandlerLeak", "ResourceAsColor"})
public class DPSetMainActivity extends DPParentActivity implements View.OnClickListener{
    /**错误信息*/
    protected static final int                                  DOWN_ERROR = 0;
    private static final String TAG = DPSetMainActivity.class.getSimpleName();

    private RelativeLayout	aboutMe = null;     // 关于我们
    private RelativeLayout newHelp = null;      // 新手引导
    private RelativeLayout Feedback = null;     // 意见反馈
    private TextView clearCache = null;         // 清空缓存
    private TextView updateVersion = null;      // 版本升级
    private LinearLayout mycenter_update_version_ll = null;// 版本升级的Layout
    private TextView updateVersionRight = null;// 版本升级的右侧提示
    // Filled from the server's last-version field in getVersionMethod and used in the update
    // dialog's title. It stays empty until an update is found.
    private String newVersionName = ""; //新版本的版本名
    private Button servicephone = null;//客服电话
    private Button appLogout = null;// 退出应用
    private String version = null;// 查询的后台版本
    // Set only in the "newer version" branch of getVersionMethod and read by downLoadApk's worker
    // thread as the URL to fetch.
    private String versionUrl = null; // 后台版本的下载地址

    /** 更新进度条 */
    public ProgressDialog pd;

    // Created in initView, so it is non-null by the time any row is clicked. Worker threads post
    // DOWN_ERROR, 99 and 100 to it, so toasts and dialogs run on the UI thread.
    Handler handler = null;
    // Becomes true only when the version response has a flag above the local versionCode. The
    // version row then opens the update dialog instead of showing a toast.
    boolean hasNewVersion = false;//是否有新版本
    // Set true when there is no network or a request fails, and false after a response is
    // accepted. When no update is known, it picks which toast the version row shows.
    boolean isNetError = false;

    DPUIUtils uiUtil = DPUIUtils.getInstance();

    // Read again in onCreate, onResume and onActivityResult. A null or blank value means no one is
    // logged in and hides the logout button.
    private String token=null;// 登陆标识
    private String description;// 更新信息描述

    /** JPush设置别名和标签的回调，超时后60秒重试 */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0: {
                    String logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                }
                case 6002: {
                    String logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // The retry is scheduled only when the device has a network. Otherwise the
                    // timeout is just logged and nothing is tried again.
                    if (DPHttpUtils.isNet(getApplicationContext())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The 60 000 ms wait runs on a fresh thread so the callback's
                                    // thread is not blocked. If the sleep is interrupted, the
                                    // retry still runs right away.
                                    Thread.sleep(60000);
                                } catch (InterruptedException e) {
                                    DPLog.i(TAG, e.toString());
                                }
                                // Passes this same callback again, so another 6002 result
                                // schedules another 60-second retry. The chain ends only on a
                                // different code or when the network is gone.
                                JPushInterface.setAliasAndTags(getApplicationContext(), "", null, mAliasCallback);
                            }
                        }).start();
                        break;
                    }
                    Log.i(TAG, "No network");
                    break;
                }
                default: {
                    String logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Actionbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.dpcheifactivity_setting));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.mycenter_setup);
        // The token is read before initView because initView decides from it whether the logout
        // button is visible.
        token=DPSharedPreferences.getInstance(DPSetMainActivity.this).getStringDefaultValue("token");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The version request runs only while version is null. A loading dialog is shown first,
        // and the request's callbacks dismiss it.
        if(version == null){
            showLoadingProgress(DPSetMainActivity.this, R.string.dp_loading_tips);
            // The timestamp is formatted from the current time. The same string is added both to
            // the request and to the arrayMD5 list that getResponseContent receives.
            getVersionMethod(DPSharedPreferences.getInstance(DPSetMainActivity.this).getStringDefaultValue("token"),DPResourceUtil.getDateFormatString(new Date()));
        }
    };

    /**
     * Toolbar菜单栏点击事件
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK goes back to the caller before finishing, the same way the back key does.
            setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击物理按钮事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, a result is set and the activity finishes. The event is still passed
        // to super afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cached token whenever the screen returns, because another screen may have
        // logged in or out meanwhile.
        token=DPSharedPreferences.getInstance(DPSetMainActivity.this).getStringDefaultValue("token");

    }

    /**初始化界面*/
    @SuppressLint("ResourceAsColor") private void initView(){
        aboutMe = (RelativeLayout) findViewById(R.id.mycenter_setup_about);
        newHelp = (RelativeLayout) findViewById(R.id.mycenter_setup_help);
        Feedback = (RelativeLayout) findViewById(R.id.mycenter_setup_feedback);
        clearCache = (TextView) findViewById(R.id.mycenter_setup_clear);
        updateVersion = (TextView) findViewById(R.id.mycenter_setup_version);
        updateVersionRight = (TextView) findViewById(R.id.mycenter_setup_version_right);
        mycenter_update_version_ll = (LinearLayout) findViewById(R.id.mycenter_update_version_ll);
        // Shows the installed versionName right away. getVersionMethod may later redraw this label
        // in red when an update exists.
        updateVersion.setText(getString(R.string.mycenter_setup_version) + getVersion());
         servicephone = (Button) findViewById(R.id.mycenter_setup_phone);
        appLogout = (Button) findViewById(R.id.mycenter_setup_logout);
        // The button is shown first and hidden only for a missing token. For example, a token of "
        // " trims to "" and hides it.
        appLogout.setVisibility(View.VISIBLE);
        if (token==null||token.trim().equals("")) {
            appLogout.setVisibility(View.INVISIBLE);
        }

        aboutMe.setOnClickListener(this);
        newHelp.setOnClickListener(this);
        Feedback.setOnClickListener(this);
        clearCache.setOnClickListener(this);
         servicephone.setOnClickListener(this);
        appLogout.setOnClickListener(this);
        // This one activity handles every row, and onClick tells them apart by view id.
        mycenter_update_version_ll.setOnClickListener(this);

        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // DOWN_ERROR is posted by the download thread on any failure. Dismissing pd
                    // here closes the dialog that downLoadApk opened.
                    case DOWN_ERROR:
                        DPUIUtils.getInstance().showToast(DPSetMainActivity.this,R.string.mycenter_download_fail);
                        if (pd!=null) {
                            pd.dismiss();
                        }
                        break;
                    // Message 99 comes from the clear-cache row. It shows a progress dialog, then
                    // clears the data on a worker thread after a 1500 ms pause so the dialog stays
                    // visible.
                    case 99:
                        showLoadingProgress(DPSetMainActivity.this, R.string.mycenter_clearing_cache);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    // 清除缓存信息
                                    DPDataCleanManager.cleanApplicationData(DPSetMainActivity.this);
                                } catch (InterruptedException e) {
                                }
                                // Message 100 is posted even if the sleep was interrupted, so the
                                // progress dialog is always closed.
                                Message msg = new Message();
                                msg.what = 100;
                                handler.sendMessage(msg);

                            }
                        }).start();
                        break;
                    case 100:
                        // Runs on the UI thread after the worker finishes cleaning. It closes the
                        // dialog opened for message 99 and confirms with a toast.
                        cancelLoadingProgress();
                        DPUIUtils.getInstance().showToast(DPSetMainActivity.this, R.string.mycenter_clear_cache);
                        break;
                }
            }
        };
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mycenter_setup_about: // 关于我们
                // 启动关于我们界面
                Intent aboutIntent = new Intent(this,DPAboutMeActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.mycenter_setup_help: // 新手帮助
                // 启动新手帮助界面
                Intent helpIntent = new Intent(this, DPHelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.mycenter_setup_feedback: // 意见反馈
                // 启动意见反馈界面
                Intent feedbackIntent = new Intent(this, DPFeedbackActivity.class);
                // The request code 20025 is matched in onActivityResult to show the logout button
                // after a login made in the feedback screen.
                startActivityForResult(feedbackIntent, 20025);
                break;
            case R.id.mycenter_setup_clear: // 清空缓存
                // 清除缓存,包括图片、视频等
                Message msg = new Message();
                // Going through the handler lets case 99 show the progress dialog and start the
                // worker thread in one place.
                msg.what = 99;
                handler.sendMessage(msg);
                break;
            case R.id.mycenter_update_version_ll: // 版本更新
                // If no update is recorded, isNetError decides the toast. A failed or skipped
                // version query reports a network problem, and a successful one reports that the
                // app is current.
                if (hasNewVersion) {
                    showUpdataDialog();
                } else{
                    if (!isNetError) {
                        DPUIUtils.getInstance().showToast(getApplicationContext(), R.string.mycenter_really_new_version);
                    }else{
                        DPUIUtils.getInstance().showToast(getApplicationContext(), R.string.mycenter_network_error);
                    }

                }
                break;
            case R.id.mycenter_setup_phone:// 客服电话
                // Asks for confirmation before calling. The negative button only closes the
                // dialog, and the positive one closes it and then starts the call.
                uiUtil.showConfirmDialog(this, DPResourceUtil.getString(this, R.string.mycenter_call_for_service), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which==DialogInterface.BUTTON_NEGATIVE) {//取消
                            uiUtil.cancelDiaolog();
                        }
                        else if (which==DialogInterface.BUTTON_POSITIVE) {// 确定

                            uiUtil.cancelDiaolog();
                            String inputStr = "4000000000";
                            if (inputStr.trim().length()!=0) {
                                // ACTION_CALL places the call directly with a "tel:" URI, with no
                                // dialer screen in between.
                                Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" +inputStr));
                                startActivity(phoneIntent);
                            }
                        }
                    }
                },"取消","确定");


                break;
            case R.id.mycenter_setup_logout:
                // 退出应用，清空SharedPreferences里保存的数据，退到主页
                if(judgeTokenIsNull(DPSetMainActivity.this,token)){
                    showLoadingProgress(DPSetMainActivity.this, R.string.dp_loading_tips);
                    logoutMethod(DPSharedPreferences.getInstance(DPSetMainActivity.this).getStringDefaultValue("token"),DPResourceUtil.getDateFormatString(new Date()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在反馈界面登陆成功退出，反之同理
        token=DPSharedPreferences.getInstance(DPSetMainActivity.this).getStringDefaultValue("token");
        // 改变登录状态
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK from the feedback request (20025) with a non-blank token changes
            // the button. This method never hides it.
            if(requestCode==20025){
                if(token != null && !token.trim().equals("")){
                    appLogout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 获取当前版本名
     */
    public String getVersion() {
        // Falls back to an empty string if the package lookup throws, so the label then shows the
        // prefix alone.
        String st = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            st = info.versionName;
        } catch (Exception e) {
        }
        return st;
    }

    /**
     * 获取当前版本号（versionCode）
     */
    public int getVersionCode() {
        // Returns 0 if the lookup fails. Any positive server flag then counts as a newer version.
        int st = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            st = info.versionCode;
        } catch (Exception e) {
        }
        return st;
    }

    /**
     *退出应用的接口方法
     * */
    private void logoutMethod(String token,String timeStamp){
        // With no network, the loading dialog is closed and a toast is shown, and no request is
        // sent.
        if (!DPHttpUtils.isNet(DPSetMainActivity.this)) {
            cancelLoadingProgress();
            DPUIUtils.getInstance().showToast(DPSetMainActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
        }else{
            // Each request parameter is also added here as a "name=value" string, in the same
            // order, and getResponseContent receives both collections.
            ArrayList<String> arrayMD5 = new ArrayList<String>();/**验证码数组*/
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("cmd", "logout");
            arrayMD5.add("cmd=logout");
            ajaxParams.put("token", token);
            arrayMD5.add("token="+token);
            ajaxParams.put("timeStamp", timeStamp);
            arrayMD5.add("timeStamp="+timeStamp);
            DPHttpUtils.getResponseContent(arrayMD5,"json",ajaxParams, new AjaxCallBack<String>() {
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
                    // Any failure marks the network as faulty. differentFailure then reacts to the
                    // error number and message.
                    isNetError = true;
                    cancelLoadingProgress();
                    DPDealBaseResponse.differentFailure(DPSetMainActivity.this, errorNo, strMsg);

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
                    Log.d(TAG, t);
                    cancelLoadingProgress();
                    DPJsonOrXmlBaseResponse trueRespnse = new DPJsonOrXmlBaseResponse(t);

                    // The response must first pass differentResponse. Then logoutApp runs only if
                    // the status ends with "success"; for example, "success" passes, and any other
                    // status leaves the user logged in.
                    if (trueRespnse != null && DPDealBaseResponse.differentResponse(trueRespnse, DPSetMainActivity.this)) {
                        if(trueRespnse.getStatus().endsWith("success")){
                            isNetError = false;
                            logoutApp();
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

    /**
     *查询后台最新版本的接口方法
     * */
    private void getVersionMethod(String token,String timeStamp){
        // Unlike logoutMethod, this sets isNetError when offline, so the version row later shows
        // the network-error toast.
        if (!DPHttpUtils.isNet(DPSetMainActivity.this)) {
            cancelLoadingProgress();
            isNetError = true;
            DPUIUtils.getInstance().showToast(DPSetMainActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
        }else{
            ArrayList<String> arrayMD5 = new ArrayList<String>();/**验证码数组*/
            AjaxParams ajaxParams = new AjaxParams();
            // The request carries cmd, userType, timeStamp and appType. Each one is mirrored into
            // arrayMD5 in the same order.
            ajaxParams.put("cmd", "getVersionNew");
            arrayMD5.add("cmd=getVersionNew");
            ajaxParams.put("userType", "buyer");
            arrayMD5.add("userType=buyer");
            ajaxParams.put("timeStamp", timeStamp);
            arrayMD5.add("timeStamp="+timeStamp);
            ajaxParams.put("appType", "Android");
            arrayMD5.add("appType=Android");
            DPHttpUtils.getResponseContent(arrayMD5,"json",ajaxParams, new AjaxCallBack<String>() {
                @Override
                public int getRate() {
                    return super.getRate();
                }

                @Override
                public boolean isProgress() {
                    return super.isProgress();
                }

                @Override
                public void onFailure(Throwable t, int errorNO, String strMsg) {
                    cancelLoadingProgress();
                    // A failed query leaves hasNewVersion false, so the version row will show the
                    // network-error toast.
                    isNetError = true;
                    super.onFailure(t, errorNO, strMsg);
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
                    Log.d(TAG, t);
                    cancelLoadingProgress();
                    DPVersionResponse trueRespnse = new DPVersionResponse(t);

                    if (trueRespnse != null && DPDealBaseResponse.differentResponse(trueRespnse, DPSetMainActivity.this)) {
                        isNetError = false;
                        //判断APP版本
                        if (getVersionCode()>=trueRespnse.getFlag()) {
                            updateVersion.setText(getString(R.string.mycenter_setup_version) + getVersion());
                        }else{

                            updateVersion.setTextColor(Color.RED);
                            updateVersion.setText(getString(R.string.mycenter_setup_version) + getVersion());
                            updateVersionRight.setText("点击升级到 V" + trueRespnse.getLastVersion());

                            newVersionName = trueRespnse.getLastVersion();// 新版本的版本名
                            description = trueRespnse.getDescription();
                            // The download URL is stored only here, so downLoadApk can be reached
                            // only after a successful query that found a newer version.
                            versionUrl = trueRespnse.getDownloadUrl_Android();
                            hasNewVersion = true;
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

    /**
     * 退出登录，清除数据
     */
    public void logoutApp() {
        // The button is hidden before leaving, so the screen shows logged-out if it is brought
        // back.
        appLogout.setVisibility(View.INVISIBLE);
        // 退出应用，清空SharedPreferences里保存的数据，退到主页
        ((DPApplication) getApplication()).handler.sendEmptyMessage(11002);
        Intent startMain = new Intent(DPSetMainActivity.this, DPChiefActivity.class);
        // CLEAR_TOP finishes the activities above an existing DPChiefActivity. SINGLE_TOP reuses
        // that instance, which gets onNewIntent instead of being created again.
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Six login keys are set to empty strings rather than removed. A blank token is what the
        // checks in initView and onActivityResult treat as logged out.
        DPSharedPreferences.getInstance(DPSetMainActivity.this).putStringValue("token", "");
        DPSharedPreferences.getInstance(DPSetMainActivity.this).putStringValue("userAccount", "");
        DPSharedPreferences.getInstance(DPSetMainActivity.this).putStringValue("owner","");
        DPSharedPreferences.getInstance(DPSetMainActivity.this).putStringValue("icon","");
        DPSharedPreferences.getInstance(DPSetMainActivity.this).putStringValue("userId","");
        DPSharedPreferences.getInstance(DPSetMainActivity.this).putStringValue("username","");
        startActivity(startMain);
    }

    /**
     * description：根据得到的下载地址下载APK
     * */
    protected void downLoadApk(){
        // pd is a public field that is replaced on every download. Handler case DOWN_ERROR
        // dismisses whichever dialog was created last.
        pd = new ProgressDialog(DPSetMainActivity.this);
        // The horizontal style shows the byte counts that getFileFromServer passes to setMax and
        // setProgress.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // The network, file and signature work runs off the UI thread. Results come back only
        // through handler messages or the installer intent.
        new Thread(){
            public void run() {
                try {
                    File file = getFileFromServer(versionUrl, pd);
                    // A fixed 3000 ms pause comes after the download finishes and before the
                    // package check.
                    sleep(3000);
                    // A null file means external storage was not mounted. Both that case and a
                    // failed package check report DOWN_ERROR and skip installing.
                    if (file == null || !hasSameSignatures(file)) {
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        return;
                    }
                    installApk(file);
                    // pd is dismissed here only on success. On every failure path, handler case
                    // DOWN_ERROR dismisses it on the UI thread instead.
                    pd.dismiss();
                } catch (Exception e) {
                    // Catches anything thrown by the download, the stream closing or the install.
                    // All of them end in the same DOWN_ERROR toast.
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                }
            };
        }.start();
    }

    /**
     * description: 根据更新APK的地址，获取更新APK的存放路径
     * @param path
     * @param pd
     * @return 存放文件的File对象
     * @throws Exception
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        // Throws if path is null or not a valid URL. downLoadApk's catch turns that into
        // DOWN_ERROR.
        Log.i(TAG, path);
        //判断是否有SD卡
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 5000 ms limit covers only opening the connection.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = conn.getInputStream();
                // Every download overwrites the same fixed file name in the app's own files folder,
                // where no other app can swap the package after its check, so only the latest
                // package is kept.
                File file = new File(pd.getContext().getFilesDir(), "updata.apk");
                fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                // The file is copied in 1024-byte chunks, and the running total drives the
                // progress bar. For example, reads of 1024, 1024 and 500 bytes leave the progress
                // at 2548.
                byte[] buffer = new byte[1024];
                int len ;
                int total=0;
                while((len =bis.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    total+= len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
                // The installer only reads it.
                file.setReadable(true, false);
                return file;
            } finally {
                // The streams and the connection are closed on every path. If read or write throws,
                // the exception still propagates to downLoadApk's catch.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            }
        }
        else{
            return null;
        }
    }

    /**
     * description：判断APK文件与当前应用的包名和签名是否一致
     * @param file
     * */
    private boolean hasSameSignatures(File file) {
        PackageManager manager = getPackageManager();
        // Parses the downloaded archive with its signatures. A parse failure, no signatures, or a
        // different package name rejects it before the installed app is looked up.
        PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Signatures are compared as sets, so order and repeats do not matter. For example,
            // installed {A} matches archive {A}, but not {A, B}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * description：安装APK文件
     * @param file
     * */
    protected void installApk(File file) {
        // NEW_TASK is added to the intent. ACTION_VIEW with the package-archive MIME type passes
        // the file to the system installer.
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * description:更新提醒的对话框，显示将要更新的版本号和描述信息
     * */
    protected void showUpdataDialog() {
        // The title adds newVersionName and the body shows the server description. The negative
        // button only closes the dialog, and the positive one starts downLoadApk and then closes
        // it.
        DPUIUtils.getInstance().showConfirmDialogContainDescription(this,"升级到新版本"+newVersionName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            //取消
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            //确定
                            case DialogInterface.BUTTON_POSITIVE:
                                Log.i(TAG, "versionUrl=" + versionUrl);
                                //下载最新的APK
                                downLoadApk();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                },
                "暂不更新", "立即更新",description);
    }
}
