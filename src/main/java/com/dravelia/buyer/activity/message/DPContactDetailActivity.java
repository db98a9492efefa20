/*
 * Shows one supplier's details, found from the "id" extra, and acts on them. onStart fetches the
 * supplier with "getMySellerInfoWithoutFriend" until a supplier model has been cached. The reply
 * fills the fields, and a Handler message (what 100) draws them through showContentInView. The
 * same fields drive the buttons. Chat either closes the screen (when the "type" extra is 1) or
 * opens the chat screen. The wholesale-circle button opens the zone shop for a friend, or sends a
 * friend request otherwise. Delete asks for confirmation, posts "delSeller", and finishes with
 * RESULT_OK. Both requests send a -18 code to a dialog that closes the screen.
 */
package com.dravelia.buyer.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPSupplierInfoResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPRoundedImageView;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneShopActivity;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 功能：联系人详情
 * 
 **/
@SuppressLint("HandlerLeak")
public class DPContactDetailActivity extends DPParentActivity {
    
    private static final String TAG=DPContactDetailActivity.class.getSimpleName();
    /**
     * Points to the most recently created instance of this screen; it is set in onCreate and
     * cleared in onDestroy when it still points to that instance.
     */
    public static Activity instance = null;
    
    /**
     * Set only from the fetched supplier; until then it is false, which showContentInView treats
     * as not a friend.
     */
    private boolean isMyFriend = false;
    private DPRoundedImageView shopIconIv;// 左上角联系人头像
    private TextView sellerNameTv;
    private TextView shopNameTv;
    private TextView shopAddressTv;
    private RelativeLayout shopNameRl;
    private Button gotoPiFaCircleBtn; // 供货商被点击后跳到批发圈或者添加为我的好友
    private Button launchChatBtn; // 发起聊天
    private Button deleteFriendBtn; // 删除好友
    private LinearLayout contatDetailBottomLl; // 最下方的一个Layout
    /**
     * Comes from the "type" extra, with -1 when the extra is absent; only the value 1 changes the
     * chat button's behaviour.
     */
    private int type = -1; // 判断是从哪个页面跳转过来的，1时点击发起聊天直接返回
    /**
     * Non-null only after a successful fetch. onStart uses it as the sign that the data is cached
     * and need not be requested again.
     */
    private DPSupplierModel supplierModel;
    private String sellerId; // 商家ID
    private String sellerName; // 商家名
    private String shopIconUrl;
    private String shopName;
    /**
     * Known only after the fetch; the shop row and the circle button do nothing while it is null.
     */
    private String shopId;
    private String shopAddress; // 地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        instance = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(this.getResources().getString(R.string.supplier_detail));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }
        // Both extras are read before setUI, so onStart has a seller id to request with.
        type = getIntent().getIntExtra("type", -1);
        sellerId = getIntent().getStringExtra("id");
        setContentView(R.layout.supplier_detail_layout);
        setUI();
    }

    @Override
    protected void onDestroy() {

        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void setUI() {

        shopIconIv = (DPRoundedImageView) findViewById(R.id.supplier_detail_layout_shop_icon_iv);// 供货商头像
        sellerNameTv = (TextView) findViewById(R.id.supplier_detail_layout_seller_name_tv);// 供货商名字
        shopNameTv = (TextView) findViewById(R.id.supplier_detail_layout_shop_name_tv);// 商铺名
        shopNameRl = (RelativeLayout) findViewById(R.id.supplier_detail_layout_shop_name_rl);// 商铺名
        shopAddressTv = (TextView) findViewById(R.id.supplier_detail_layout_shop_address_tv);// 商铺地址
        gotoPiFaCircleBtn = (Button) findViewById(R.id.supplier_detail_layout_pifa_circle_btn);// 供货商被点击后跳到批发圈或者添加为我的好友
        launchChatBtn = (Button) findViewById(R.id.supplier_detail_layout_launch_chat_btn);// 供货商点击发起聊天
        deleteFriendBtn = (Button) findViewById(R.id.supplier_detail_layout_delete_btn);// 删除该供货商
        contatDetailBottomLl = (LinearLayout) findViewById(R.id.supplier_detail_layout_bottom);// 底部布局
        // INVISIBLE keeps the bottom buttons' space in the layout while hiding them;
        // showContentInView reveals them once the data has arrived.
        contatDetailBottomLl.setVisibility(View.INVISIBLE);// 先隐藏这个界面

        shopNameRl.setOnClickListener(this);
        gotoPiFaCircleBtn.setOnClickListener(this);
        launchChatBtn.setOnClickListener(this);
        deleteFriendBtn.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            // The back arrow always reports RESULT_OK to the caller, just as a successful delete
            // does.
            setResult(RESULT_OK);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

        // onStart runs on every return to the screen. After one successful fetch the cached fields
        // are redrawn; until then, each start shows the loading dialog and requests the supplier
        // again.
        if (supplierModel != null) {
            showContentInView();
        } else {
            showLoadingProgress(this, R.string.dp_loading_tips);// 显示加载提示
            startGetContactMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
                    DPResourceUtil.getDateFormatString(new Date()), sellerId);
        }

    }

    private void showContentInView() {

        // This method only moves the screen to the not-a-friend state. For a friend, the delete
        // button and the circle text stay as the layout defines them.
        if (!isMyFriend) {// 该供货商不是我的好友
            deleteFriendBtn.setVisibility(View.GONE);
            gotoPiFaCircleBtn.setText("添加为我的好友");
        }
        contatDetailBottomLl.setVisibility(View.VISIBLE);

        // The default user icon appears while the image loads and again if loading fails, so the
        // avatar is never empty.
        FinalBitmap.create(this).configLoadingImage(R.drawable.img_user_defualt_icon)
                .configLoadfailImage(R.drawable.img_user_defualt_icon).display(shopIconIv, shopIconUrl);
        sellerNameTv.setText(sellerName);
        shopNameTv.setText(shopName);
        shopAddressTv.setText(shopAddress);
    }

    @Override
    public void onClick(View view) {

        // Every tap first needs a network; the per-button checks below repeat the same test.
        if (!DPHttpUtils.isNet(getApplicationContext())) {
            DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
        } else {
            switch (view.getId()) {
            case R.id.supplier_detail_layout_launch_chat_btn:
                if (!DPHttpUtils.isNet(this)) {
                    DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
                    break;
                }
                // The value 1 from the "type" extra means the chat button just closes this screen
                // instead of opening a new chat.
                if (type == 1) { // 直接返回
                    this.finish();
                } else {// 发起聊天
                    Intent noticeMessage = new Intent(DPContactDetailActivity.this, DPChatMessageActivity.class);
                    DPMessageIndex clickItem = new DPMessageIndex();
                    if (sellerId != null) {
                        // The chat id is the stored "owner" value followed by the seller id: owner
                        // "u1" and seller "s9" give "u1s9".
                        clickItem.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner") + sellerId);
                        clickItem.setUserId(sellerId);
                    }
                    if (sellerName != null) {
                        clickItem.setUserName(sellerName);
                    }
                    // The fetched supplier's name is set after sellerName, so it overrides it when
                    // both exist.
                    if (supplierModel != null) {
                        clickItem.setUserName(supplierModel.getName());
                    }
                    noticeMessage.putExtra("chatperson", clickItem);
                    startActivity(noticeMessage);
                }
                break;
            case R.id.supplier_detail_layout_shop_name_rl:
                Intent intent = new Intent(DPContactDetailActivity.this, DPShopIndexActivity.class);
                if (shopId != null) {
                    intent.putExtra("shopId", shopId);
                    startActivity(intent);
                }
                break;
            // For a friend this opens the zone shop, but only once shopId is known; for anyone
            // else it sends a friend request.
            case R.id.supplier_detail_layout_pifa_circle_btn:
                if (isMyFriend) {// 已经是我的好友,进入批发圈
                	if(shopId!=null){
                		Intent zoneIntent = new Intent(this, DPZoneShopActivity.class);
                        zoneIntent.putExtra("shopId", shopId);
                        startActivity(zoneIntent);
                	}
                } else { // 添加为我的好友
                    goToAddMyFriend();
                }
                break;
            case R.id.supplier_detail_layout_delete_btn:
                if (!DPHttpUtils.isNet(this)) {
                    DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
                    break;
                }
                DPUIUtils.getInstance().showConfirmDialog(this, "您确定要删除好友吗？", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling only closes the dialog. Confirming closes it, shows the
                        // loading dialog and sends the delete request with the stored token.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            showLoadingProgress(DPContactDetailActivity.this, R.string.dp_loading_tips);
                            setDeleteContactMethod(DPSharedPreferences.getInstance(DPContactDetailActivity.this)
                                    .getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), sellerId);
                        }
                    }
                });

                break;

            default:
                break;
            }
        }
    }

    /**
     * The Handler is created when the activity is constructed, so it runs on the main thread.
     * Message 100, sent after a successful fetch, therefore updates the views there rather than
     * inside the network callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            case 100:
                showContentInView();
                break;

            default:
                break;
            }
        }
    };

    /**
     * 
     * 功能：申请成为我的供货商
     * 
     */
    private void goToAddMyFriend() {

        AjaxParams ajaxParams = new AjaxParams();
        // Sends the friend request; the seller id goes into both "userId" and "userName".
        ajaxParams.put("cmd", "sendSellerApply");// 加好友
        ajaxParams.put("token", DPSharedPreferences.getInstance(this).getStringDefaultValue("token"));
        ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
        ajaxParams.put("userId", sellerId);
        ajaxParams.put("userName", sellerId);
        DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
            
            @Override
            public void onSuccess(String resultForAjax) {

                super.onSuccess(resultForAjax);
                DPLog.d(TAG, resultForAjax);
                // The reply's text is logged before it is parsed; a response accepted by
                // differentResponse only brings up a toast saying the request was sent.
                cancelLoadingProgress();
                DPJsonOrXmlBaseResponse trueResponse = new DPJsonOrXmlBaseResponse(resultForAjax);
                if (trueResponse != null && DPDealBaseResponse.differentResponse(trueResponse, DPContactDetailActivity.this)) {
                    DPUIUtils.getInstance().showToast(getApplicationContext(), "已经发送添加好友申请，请等待");
                }
            }
        });
    }

    /**
     * 
     * 功能：获得供货商信息的方法
     * 
     * @param token
     * @param timeStamp
     *
     */
    private void startGetContactMethod(String token, String timeStamp, String seller_id) {

        // With no network this shows a toast and sends nothing, so supplierModel stays null and
        // the next onStart tries again.
        if (!DPHttpUtils.isNet(this)) {
            DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
        } else {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("cmd", "getMySellerInfoWithoutFriend");
            ajaxParams.put("token", token);
            ajaxParams.put("timeStamp", timeStamp);
            ajaxParams.put("userId", seller_id);
            // This uses the plain AjaxCallBack rather than DPAjaxCallBack, so the loading dialog
            // is closed in both branches here.
            DPHttpUtils.getResponseContent("json", ajaxParams, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                    cancelLoadingProgress();
                    // The retry toast appears only for error number 0; other failures just close
                    // the loading dialog.
                    if (errorNo == 0) {
                        DPUIUtils.getInstance().showToast(DPContactDetailActivity.this, "网络连接错误,请重试");
                    }
                    super.onFailure(t, errorNo, strMsg);
                }
                
                @Override
                public void onSuccess(String resultForAjax) {

                    super.onSuccess(resultForAjax);
                    Log.d(TAG, resultForAjax);
                    cancelLoadingProgress();
                    DPSupplierInfoResponse response = new DPSupplierInfoResponse(resultForAjax);
                    // A -18 code opens a dialog whose OK button finishes this screen. The
                    // differentResponse check below still runs on the same reply.
                    if (response.getCode() == -18) {// 该商家是被删除账号
                    	
                    	DPUIUtils.getInstance().showOKDialog(DPContactDetailActivity.this, "该用户已经不是您的供货商",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();
                                        DPContactDetailActivity.this.finish();

                                    }
                                });
                    }
                    if (response != null && DPDealBaseResponse.differentResponse(response, DPContactDetailActivity.this)) {
                        if (response.getSupplier() != null) {
                            supplierModel = response.getSupplier();
                            sellerName = response.getSupplier().getName();
                            shopIconUrl = response.getSupplier().getIcon();
                            shopName = response.getSupplier().getShopName();
                            shopId = response.getSupplier().getShopId();
                            shopAddress = response.getSupplier().getShopAddress();
                            // Every field is copied before message 100 is sent, so
                            // showContentInView sees a complete set, friend flag included.
                            isMyFriend = response.getSupplier().isFriend();
                            handler.sendEmptyMessage(100);
                        }

                    }
                }
            });
        }
    }

    /**
     * 
     * 功能：删除联系人方法
     * 
     * @param token
     * @param timeStamp
     * @param sellerId
     *
     */
    private void setDeleteContactMethod(String token, String timeStamp, String sellerId) {

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "delSeller");
        ajaxParams.put("token", token);
        ajaxParams.put("timeStamp", timeStamp);
        ajaxParams.put("sellerId", sellerId);

        // The loading dialog shown in the confirm dialog is closed on failure and on success
        // alike.
        DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                cancelLoadingProgress();
            }

            @Override
            public void onSuccess(String resultForAjax) {

                super.onSuccess(resultForAjax);
                Log.d(TAG, resultForAjax);
                cancelLoadingProgress();
                DPJsonOrXmlBaseResponse trueResponse = new DPJsonOrXmlBaseResponse(resultForAjax);
                // A -18 code shows the not-your-supplier dialog instead of the success path, and
                // OK on that dialog finishes the screen without setting a result.
                if (trueResponse.getCode() == -18) {// 该商家是被删除账号
                	
                	DPUIUtils.getInstance().showOKDialog(DPContactDetailActivity.this, "该用户已经不是您的供货商",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    DPContactDetailActivity.this.finish();
                                }
                            });

                } else if (trueResponse != null && DPDealBaseResponse.differentResponse(trueResponse, DPContactDetailActivity.this)) {
                    DPUIUtils.getInstance().showToast(getApplicationContext(), R.string.supplier_delate_success);
                    // RESULT_OK tells the caller that the seller was removed, before this screen
                    // closes.
                    DPContactDetailActivity.this.setResult(RESULT_OK);
                    DPContactDetailActivity.this.finish();
                }
            }

        });

    }

    /*
     * 全角转半角
     * 
     * @param input String.
     * 
     * @return 半角字符串.
     */
    public static String ToDBC(String input) {

        // Works on a copy of the characters. 12288 becomes 32, and any value from 65281 to 65374
        // drops by 65248: for example, 65281 becomes 33. Every other character is left as it is,
        // and a null argument throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static String stringFilter(String str) {
        // The listed brackets, "！" and "：" become their ASCII forms, and all whitespace is then
        // removed. For example, "【a b】" becomes "[ab]".
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":")
                .replaceAll("\\s*|\t|\n|\r", "");// 替换中文标号并去除空白
        String regEx = "[『』]"; // 清除掉特殊字符
        String aa = "";
        // The character class drops every 『 and 』 that is still left, and a final trim finishes
        // the result.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll(aa).trim();
    }
    /**
     * 供货商已被删除时弹出的框
     */
    public void showDialogForBeDelete(){
    	// The dialog is built on the application context rather than on this activity; choosing OK
    	// finishes the screen and then dismisses the dialog.
    	DPUIUtils.getInstance().showOKDialog(getApplicationContext(), "该用户已经不是您的供货商",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	DPContactDetailActivity.this.finish();
                        dialog.dismiss();
                    }
                });
    }

}
