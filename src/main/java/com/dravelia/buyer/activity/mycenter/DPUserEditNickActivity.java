/*
 * Lets the buyer change their nickname. The click handler rejects empty input and names longer
 * than 7 characters, then, if judgeTokenIsNull passes, shows a loading dialog and sends a
 * saveMyInfoBuyer command through DPHttpUtils.getResponseContent with the token, a formatted
 * timestamp and the name. The token field is refreshed from preferences in onCreate and onResume
 * and feeds only that check, because the request reads preferences again. The dialog is cancelled
 * on the no-network path and in the failure and success callbacks. On a response that
 * DPDealBaseResponse accepts, the existing DPUserInfoActivity is finished and a new one started,
 * then this screen closes.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

public class DPUserEditNickActivity extends DPParentActivity {

    /**
     * Tag for the Log.d call that writes the raw server response.
     */
    private static final String TAG = DPUserEditNickActivity.class.getSimpleName();
    private Button bt_mycenter_userdata_edit_nick_commit_btn;
    private EditText et_mycenter_userdata_input_nick;
    /**
     * Set from the input on each click and reused for the length check and the request.
     */
    private String str_nick;
    /**
     * Refreshed from preferences in onCreate and onResume and read only by the judgeTokenIsNull
     * check in the click handler.
     */
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true); // 设置ActionBar的返回按钮事件
            getSupportActionBar().setTitle(getResources().getString(R.string.mycenter_userInfo_edit_nickname));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }
        token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
        setContentView(R.layout.activity_dpuser_edit_nick);
        findViews();
    }

    private void findViews() {
        bt_mycenter_userdata_edit_nick_commit_btn = (Button) findViewById(R.id.bt_mycenter_userdata_edit_nick_commit_btn);
        et_mycenter_userdata_input_nick = (EditText) findViewById(R.id.et_mycenter_userdata_input_nick);
        // 提交
        bt_mycenter_userdata_edit_nick_commit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 读取输入的nick
                str_nick = et_mycenter_userdata_input_nick.getText().toString();
                   // Only an exactly empty string takes this branch; the input is not trimmed, so
                   // whitespace-only text goes on to the length check and can be sent.
                   if ("".equals(str_nick) && str_nick != null) {
                     DPUIUtils.getInstance().showToast(getApplicationContext(),
                       R.string.mycenter_user_nike_is_not_null);
               } else if (str_nick.length() > 7) { // 昵称最多7个字
                   DPUIUtils.getInstance().showToast(getApplicationContext(),
                     R.string.supplier_info_editInfo);
               } else {
                   // 判断token是否为空，不为空时提交信息
                if (judgeTokenIsNull(DPUserEditNickActivity.this, token)) {
                    // 显示加载动画
                    showLoadingProgress(DPUserEditNickActivity.this, R.string.dp_loading_tips);
                       // The request uses a token read fresh from preferences, not the field
                       // checked just above, and a timestamp built from new Date().
                       editAddressMethod(DPSharedPreferences.getInstance(DPUserEditNickActivity.this).getStringDefaultValue("token"),
                               DPResourceUtil.getDateFormatString(new Date()), str_nick);
                       
                }
               }    
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 取出token
        token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
    }

    /**
     * 提交修改后的昵称
     */
    private void editAddressMethod(String token, String timeStamp, String name) {
        // 判断网络
        if (!DPHttpUtils.isNet(this)) {
            DPUIUtils.getInstance().showToast(this,
                    R.string.yournethasproblem_pleasecheck_the_net);
            // No request is made on this path, so the dialog opened by the click handler is closed
            // here.
            cancelLoadingProgress();

        } else {

            // Each parameter is put into ajaxParams and also appended to arrayMD5 as a key=value
            // string, in the same order; for a name of Tom the list gains name=Tom. Both go to
            // getResponseContent, so keep the two in step when adding a parameter.
            ArrayList<String> arrayMD5 = new ArrayList<String>();

            AjaxParams ajaxParams = new AjaxParams();

            ajaxParams.put("cmd", "saveMyInfoBuyer");
            arrayMD5.add("cmd=saveMyInfoBuyer");

            ajaxParams.put("timeStamp", timeStamp);
            arrayMD5.add("timeStamp=" + timeStamp);

            ajaxParams.put("token", token);
            arrayMD5.add("token=" + token);

            ajaxParams.put("name", name);
            arrayMD5.add("name=" + name);

            // Of the callbacks, only onFailure and onSuccess add behaviour; the rest just call
            // super.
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
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Closes the dialog so that a failed request does not leave the screen
                            // blocked.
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
                            Log.d(TAG,t);
                            cancelLoadingProgress();
                            // Whether the screen moves on is decided by differentResponse alone;
                            // when it returns false the user stays here with the dialog already
                            // dismissed.
                            DPJsonOrXmlBaseResponse baseResponse = new DPJsonOrXmlBaseResponse(t);
                            if (baseResponse != null
                                    && DPDealBaseResponse.differentResponse(baseResponse,
                                            DPUserEditNickActivity.this)) {

                                    // Finishes the user info screen through its static instance
                                    // field and starts a new DPUserInfoActivity in its place
                                    // before this activity closes.
                                    DPUserInfoActivity.instance.finish();
                                    Intent intent = new Intent(DPUserEditNickActivity.this,
                                            DPUserInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                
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
     * Returns true without adding any items, so the action bar shows no menu entries beyond home.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

}
