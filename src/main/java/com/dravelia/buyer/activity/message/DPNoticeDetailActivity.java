/*
 * Shows the details of one notice. onCreate reads the "noticeid" extra and, if the stored token
 * passes judgeTokenIsNull, shows a loading dialog and calls getNoticeMethod. getNoticeMethod sends
 * a "getNotice" request through DPHttpUtils. On success the callback parses a
 * DPNoticeDetailResponse, lets DPDealBaseResponse.differentResponse decide whether to go on,
 * stores the result in noticeItem and calls showNoticeDetail. showNoticeDetail fills in the title,
 * the publish date, the WebView body and the image, which FinalBitmap loads.
 */
package com.dravelia.buyer.activity.message;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPNoticeDetailModel;
import com.dravelia.buyer.datarequest.DPNoticeDetailResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 通知信息详情页面
 */
public class DPNoticeDetailActivity extends DPParentActivity {

    private static final String TAG = DPNoticeDetailActivity.class.getSimpleName();

    private TextView detailTitle = null; // 通知详情标题
    private TextView detailTime = null; // 发布时间
    private ImageView detailImage = null; // 通知详情图片
    private WebView detailContent = null; // 通知详情内容

    /**
     * Set only by the request's success callback; showNoticeDetail reads it and does nothing while
     * it is null.
     */
    private DPNoticeDetailModel noticeItem = null; // 详情Item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar may be absent, so it is configured only when present; the home button it
        // enables is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.notice_detail_title));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }

        setContentView(R.layout.notice_detail);
        initView();

        // Without a "noticeid" extra, or when judgeTokenIsNull returns false, no request is made
        // and the layout stays unfilled.
        if (getIntent().getStringExtra("noticeid") != null) {
            if (judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
                showLoadingProgress(this, R.string.dp_loading_tips);
                // The fixed epoch timestamp is the first-request value described in
                // getNoticeMethod's doc.
                getNoticeMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"), "1970-01-01 00:00:00", getIntent().getStringExtra("noticeid"));
            }
        }
    }

    private void initView() {
        detailTitle = (TextView) findViewById(R.id.notice_detail_title);
        detailTime = (TextView) findViewById(R.id.notice_detail_time);
        detailImage = (ImageView) findViewById(R.id.notice_detail_img);
        detailContent = (WebView) findViewById(R.id.notice_detail_content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // The action bar's home button closes the screen; every other item goes to the parent
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * 获取通知信息详情
     * 
     * @param token 令牌
     * @param timeStamp 修改时间 首次传1970-01-01 00:00:00
     * @param noticeId 消息详情id
     */
    private void getNoticeMethod(String token, String timeStamp, String noticeId) {
        // Each parameter is added twice in the same order: to ajaxParams as name and value, and to
        // arrayMD5 as one "name=value" string. Both collections go to
        // DPHttpUtils.getResponseContent together, so a parameter added to only one would leave
        // them disagreeing.
        ArrayList<String> arrayMD5 = new ArrayList<String>();

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "getNotice");
        arrayMD5.add("cmd=" + "getNotice");

        ajaxParams.put("noticeId", noticeId);
        arrayMD5.add("noticeId=" + noticeId);

        ajaxParams.put("token", token);
        arrayMD5.add("token=" + token);

        ajaxParams.put("timeStamp", timeStamp);
        arrayMD5.add("timeStamp=" + timeStamp);

        DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {

            @Override
            public int getRate() {
                return super.getRate();
            }

            @Override
            public boolean isProgress() {
                return super.isProgress();
            }

            // A failure only dismisses the loading dialog; no message is shown and the fields stay
            // empty.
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
                DPLog.d(TAG, t);

                // The dialog is dismissed before parsing, so it goes away even when the checks
                // below return early.
                cancelLoadingProgress();

                DPNoticeDetailResponse noticeResponse = new DPNoticeDetailResponse(t);
                if (noticeResponse == null) {
                    return;
                }

                // When differentResponse returns false, the screen is left as it is and noticeItem
                // is not updated.
                if (!DPDealBaseResponse.differentResponse(noticeResponse, DPNoticeDetailActivity.this)) {
                    return;
                }

                noticeItem = noticeResponse.getNoticeDetail();
                showNoticeDetail();
            }

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }
        });

    }

    /**
     * 显示详情
     */
    private void showNoticeDetail() {
        if (noticeItem == null) {
            return;
        }

        detailTitle.setText(noticeItem.getNoticeTitle());
        if (noticeItem.getPublishDate() != null) {
            detailTime.setText(DPResourceUtil.getDateFormatCompare(DPNoticeDetailActivity.this, noticeItem.getPublishDate()));
        }
        // 设置网页默认编码
        detailContent.getSettings().setDefaultTextEncodingName("utf-8");
        // Html.fromHtml(...).toString() drops tags and unescapes entities. For example, content
        // "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", which the WebView then renders as HTML.
        // Markup that arrives unescaped is reduced to its plain text.
        String htmlStr = Html.fromHtml(noticeItem.getContent()).toString();
        detailContent.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);

        // The image disk cache goes to the notice folder from DPResourceUtil when that exists and
        // has a non-empty path. Otherwise FinalBitmap is built without configDiskCachePath. Both
        // branches use the same default drawable for loading and failure, a 0.3 memory cache share
        // and a disk cache size of 30.
        String mSavePath = null;
        if (DPResourceUtil.getNoticeUserFile() != null) {
            mSavePath = DPResourceUtil.getNoticeUserFile().getAbsolutePath();
        }

        if (mSavePath != null && !mSavePath.equals("")) {
            FinalBitmap.create(DPNoticeDetailActivity.this).configLoadingImage(R.drawable.img_notice_default).
            configLoadfailImage(R.drawable.img_notice_default).configDiskCachePath(mSavePath).configMemoryCachePercent(0.3f).configDiskCacheSize(30)
                    .display(detailImage, noticeItem.getImg());
        } else {
            FinalBitmap.create(DPNoticeDetailActivity.this).configLoadingImage(R.drawable.img_notice_default).
            configLoadfailImage(R.drawable.img_notice_default).configMemoryCachePercent(0.3f).configDiskCacheSize(30).display(detailImage, noticeItem.getImg());
        }
    }

    private String fmtString(String text) {
        String notice = "";
        try {
            notice = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return notice;
    }
}
