/*
 * Shows one shop's page: a header with the shop's name, address, rating stars and a chat button,
 * above a ViewPager whose grid lists the shop's goods page by page. onCreate reads the shop id,
 * then initView binds the header and tab views and initViewPager builds the grid, its scroll
 * listener and adapter before initData sends the first request. Each successful response appends
 * its goods to a shared list, moves the page counter on and hands the list to the adapter; the
 * first one also fills the header through changeData. Scrolling to the end of the grid asks for
 * the next page, guarded by a loading flag so only one request runs at a time. Tab clicks and page
 * changes restyle the two tab labels the same way.
 */
package com.dravelia.buyer.wholesale.activity.zone;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.views.DPRoundedImageView;
import com.dravelia.buyer.views.DPTextView;
import com.dravelia.buyer.wholesale.adapter.DPReservationPagerAdapter;
import com.dravelia.buyer.wholesale.adapter.DPZoneShopGridAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneGoodsResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener only for the call-seller button, which changeData registers.
 */
public class DPZoneShopActivity extends DPParentActivity implements View.OnClickListener {
    private static final String TAG = DPZoneShopActivity.class.getSimpleName();
    /**
     * Replaced on every successful goods response; read by changeData and by the call-seller
     * click, which is only wired up inside changeData.
     */
    private DPZoneShopModel shopModel;
    private Button callSeller;
    /**
     * Tab label text colours: the selected tab gets white text on a red background, the other
     * black text with no background.
     */
    private ColorStateList corlorBlack;
    private ColorStateList corlorWhite;
    private DPRoundedImageView shopIcon;
    private TextView shopTitle;
    private DPTextView shopAddr;
    private LinearLayout shopStar;

    /**
     * Taken from the "shopId" intent extra and sent with every goods request.
     */
    private String shopId;

    private ViewPager viewPager;
    /**
     * Clicking pagerSoldTag selects page 0 and pagerSaleTag page 1.
     */
    private TextView pagerSoldTag;
    private TextView pagerSaleTag;

    private DPZoneShopGridAdapter soldGridAdapter;

    private View defaultSalegView;
    private View defaultSoldView;

    /**
     * 动画图片
     */
    private ImageView cursor;

    /**
     * 动画图片偏移量
     */
    private int offset = 0;

    /**
     * 当前页卡编号
     */
    private int currIndex = 0;

    /**
     * 动画图片宽度
     */
    private int bmpW;

    /**
     * 页卡视图
     */
    private List<View> listViews;

    /**
     * Paging state for "booking" goods, kept apart from the selling counters so the two lists page
     * independently.
     */
    private int pageSizeForBooking = 10;
    private int pageNumForBooking = 1;
    private int totalGoodsForBooking = 0;
    private int listTotalItemCountForBooking = 0;
    private int lastItemForBooking = 0;
    private int currentLastItemForBooking = 0;
    private GridView salegridview;
    ArrayList<DPZoneGoodsModel> dataListForBooking;
    RelativeLayout gridviewFooterForBooking;

    /**
     * pageNumForSelling is the next page to request, totalGoodsForSelling the server's total, and
     * the two counters below are refreshed by onScroll and compared when scrolling stops.
     */
    private int pageSizeForSelling = 10;
    private int pageNumForSelling = 1;
    private int totalGoodsForSelling = 0;
    private int listTotalItemCountForSelling = 0;
    private int lastItemForSelling = 0;
    private int currentLastItemForSelling = 0;
    RelativeLayout gridviewFooterForSelling;
    ArrayList<DPZoneGoodsModel> dataListForSelling;
    private GridView soldgridview;

    /**
     * Set true just before a request goes out and set back to false in the success branch that
     * appends goods, so the scroll listener cannot start overlapping requests.
     */
    boolean isLoadForBooking = false;
    boolean isLoadForSelling = false;

    /**
     * Makes changeData run once, since it appends star views to shopStar and would add them again
     * on every page.
     */
    boolean isFirstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_activity_dpshopindex);
        // An absent or empty id shows a toast and calls finish.
        shopId = getIntent().getStringExtra("shopId");
        if (shopId == null || shopId.equals("")) {
            Toast.makeText(this, R.string.shop_index_shopId_not_null, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The home icon shown here is handled as android.R.id.home in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.shop_index_title));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }
        // initView must run first: initViewPager ends by sending the request, and its response
        // writes into the header and tab views found here.
        initView();
        initViewPager();
    }

    public void initView() {
        corlorBlack = getResources().getColorStateList(R.color.defult_black);
        corlorWhite = getResources().getColorStateList(R.color.order_color_white);

        shopIcon = (DPRoundedImageView) findViewById(R.id.zone_shop_icon);
        shopTitle = (TextView) findViewById(R.id.zone_shop_title);
        shopStar = (LinearLayout) findViewById(R.id.zone_shop_star);
        shopAddr = (DPTextView) findViewById(R.id.zone_shop_addr);
        pagerSoldTag = (TextView) findViewById(R.id.zone_pager_sold);
        pagerSaleTag = (TextView) findViewById(R.id.zone_pager_sale);
        pagerSoldTag.setOnClickListener(new PagerBtnClickListener(0));
        pagerSaleTag.setOnClickListener(new PagerBtnClickListener(1));
        // Starts with page 0's tab highlighted, matching setCurrentItem(0) below.
        pagerSoldTag.setBackgroundResource(R.color.defult_red);
        pagerSaleTag.setBackgroundResource(0);
        pagerSoldTag.setTextColor(corlorWhite);
        pagerSaleTag.setTextColor(corlorBlack);

    }

    /**
     * 初始化ViewPager
     *
     */
    private void initViewPager() {

        // listViews receives only the selling page, so the pager adapter is built over that single
        // view.
        viewPager = (ViewPager) findViewById(R.id.zone_viewpager);
        listViews = new ArrayList<View>();
// 销售中

        View soldview = getLayoutInflater().inflate(R.layout.zone_viewpage_shop_sold, null);
        soldgridview = (GridView) soldview.findViewById(R.id.zone_soldgridview);
        defaultSoldView = soldview.findViewById(R.id.default_view);
        listViews.add(soldview);

        viewPager.setAdapter(new DPReservationPagerAdapter(listViews));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new myPagerChangeListener());

        // "sell" matches the goodType that loadSoldData sends.
        soldGridAdapter = new DPZoneShopGridAdapter(DPZoneShopActivity.this, "sell");
        gridviewFooterForSelling = (RelativeLayout) soldview
                .findViewById(R.id.zone_gridbottom_selling);
        soldgridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads more only when the last item is visible, fewer items are shown than
                    // the server total, and the count is a whole number of 10-item pages. With
                    // total 25: at 10 items page 2 is requested, at 20 page 3, and at 25 the first
                    // test fails; a short page such as 17 items also stops paging through the
                    // modulo test.
                    if (listTotalItemCountForSelling == currentLastItemForSelling) {
                        if (listTotalItemCountForSelling < totalGoodsForSelling
                                && listTotalItemCountForSelling % 10 == 0) {
                            // Skips the request while an earlier one is still pending; the footer
                            // is shown as the loading indicator and hidden again when goods are
                            // appended.
                            if (!isLoadForSelling) {
                                if (gridviewFooterForSelling != null) {
                                    gridviewFooterForSelling.setVisibility(View.VISIBLE);
                                }
                                // judgeTokenIsNull comes from the parent activity; the page is
                                // requested only when it returns true.
                                if (judgeTokenIsNull(DPZoneShopActivity.this, token)) {
                                    loadSoldData();
                                }
                            }
                        }
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // firstVisibleItem + visibleItemCount is the count of items up to the last visible
                // one, so it equals totalItemCount exactly when the grid's end is on screen.
                listTotalItemCountForSelling = totalItemCount;
                currentLastItemForSelling = firstVisibleItem + visibleItemCount;

            }
        });
        soldgridview.setAdapter(soldGridAdapter);
        // Called after the adapter is attached so the first response has an adapter to fill.
        initData();

    }

    /**
     * 获取数据&添加到内容
     */
    public void initData() {

        // With no network no request is sent and dpDefult is called instead.
        if (!DPHttpUtils.isNet(this)) {
            dpDefult(defaultSoldView, 9);
        } else {
            // The progress shown here is cancelled in the request's onSuccess callback.
            showLoadingProgress(this, R.string.dp_loading_tips);
            if (!isLoadForSelling) {
                if (judgeTokenIsNull(this, token)) {
                    loadSoldData();
                }
            }
        }
    }

    public void loadSoldData() {
        // Raised before the request is built so a scroll event during the call cannot start a
        // second one.
        isLoadForSelling = true;
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "shopGoods");
        ajaxParams.put("shopId", shopId);
        ajaxParams.put("sort", "new");
        // The page number is sent as a string; it starts at 1 and rises by one after each appended
        // response.
        ajaxParams.put("page", pageNumForSelling + "");
        ajaxParams.put("goodType", "sell");
        ajaxParams.put("token", token);
        ajaxParams
                .put("timeStamp", DPResourceUtil.getDateFormatString(new Date()).toString());
        // The response arrives asynchronously in onSuccess below, which updates the list,
        // counters and flag; a failed request only clears the flag and hides the footer.
        DPHttpUtils.getResponseContent("json", ajaxParams,
                new DPAjaxCallBack<String>(this) {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The next scroll to the end asks for the same page again.
                        isLoadForSelling = false;
                        if (gridviewFooterForSelling != null) {
                            gridviewFooterForSelling.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.d(TAG, result);
                        cancelLoadingProgress();
                        DPZoneGoodsResponse response = new DPZoneGoodsResponse(result);
                        if (response != null) {
                            // differentResponse decides whether the response is usable; when it
                            // returns false the activity closes.
                            if (DPDealBaseResponse.differentResponse(response,
                                    DPZoneShopActivity.this)) {
                                // Refreshed on every response so the scroll listener's "more to
                                // load" test uses the server's latest total.
                                totalGoodsForSelling = response.getTotalGoods();
                                // An empty first response calls dpDefult with 5; an empty later
                                // page, with the list already built, still goes to the else branch
                                // and advances the page number.
                                if (response.getGoodsModels().isEmpty()
                                        && dataListForSelling == null) {
                                    dpDefult(defaultSoldView, 5);
                                } else {
                                    dpDefult(defaultSoldView, 0);
                                    // On the first data the list is created and the counter reset
                                    // to 1, so after the increment below the next request asks for
                                    // page 2.
                                    if (dataListForSelling == null) {
                                        pageNumForSelling = 1;
                                        dataListForSelling = new ArrayList<DPZoneGoodsModel>();
                                        for (DPZoneGoodsModel goodsModel : response
                                                .getGoodsModels()) {
                                            dataListForSelling.add(goodsModel);
                                        }
                                    } else {
                                        for (DPZoneGoodsModel goodsModel : response
                                                .getGoodsModels()) {
                                            dataListForSelling.add(goodsModel);
                                        }
                                    }
                                    pageNumForSelling = pageNumForSelling + 1;
                                    // The adapter gets the same list object each time, and
                                    // notifyDataSetChanged redraws the grid with the appended
                                    // items.
                                    soldGridAdapter.setGridList(dataListForSelling);
                                    soldGridAdapter.notifyDataSetChanged();
                                    isLoadForSelling = false;
                                    if (gridviewFooterForSelling != null) {
                                        gridviewFooterForSelling.setVisibility(View.GONE);
                                    }
                                }
                                shopModel = response.getShopModel();
                                // Only the first successful response fills the header.
                                if (!isFirstLoad) {
                                    isFirstLoad = true;
                                    changeData();
                                }

                            } else {
                                finish();
                            }
                        }

                    }

                });

    }

    /**
     * Same request and paging scheme as loadSoldData but with goodType "booking" and the booking
     * counters, list and flag; it does not touch the header or shopModel.
     */
    public void loadSaleData() {
        isLoadForBooking = true;
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "shopGoods");
        ajaxParams.put("shopId", shopId);
        ajaxParams.put("sort", "new");
        ajaxParams.put("goodType", "booking");
        ajaxParams.put("page", pageNumForBooking + "");
        ajaxParams.put("token", token);
        ajaxParams
                .put("timeStamp", DPResourceUtil.getDateFormatString(new Date()).toString());
        DPHttpUtils.getResponseContent("json", ajaxParams,
                new DPAjaxCallBack<String>(this) {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The next scroll to the end asks for the same page again.
                        isLoadForBooking = false;
                        if (gridviewFooterForBooking != null) {
                            gridviewFooterForBooking.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.d(TAG, result);
                        cancelLoadingProgress();
                        DPZoneGoodsResponse response = new DPZoneGoodsResponse(result);
                        if (response != null) {
                            if (DPDealBaseResponse.differentResponse(response,
                                    DPZoneShopActivity.this)) {
                                totalGoodsForBooking = response.getTotalGoods();
                                if (response.getGoodsModels().isEmpty()
                                        && dataListForBooking == null) {
                                    dpDefult(defaultSalegView, 5);
                                } else {
                                    dpDefult(defaultSalegView, 0);
                                    if (dataListForBooking == null) {
                                        pageNumForBooking = 1;
                                        dataListForBooking = new ArrayList<DPZoneGoodsModel>();
                                        for (DPZoneGoodsModel goodsModel : response
                                                .getGoodsModels()) {
                                            dataListForBooking.add(goodsModel);
                                        }
                                    } else {
                                        for (DPZoneGoodsModel goodsModel : response
                                                .getGoodsModels()) {
                                            dataListForBooking.add(goodsModel);
                                        }
                                    }
                                    pageNumForBooking = pageNumForBooking + 1;

                                    isLoadForBooking = false;

                                    if (gridviewFooterForBooking != null) {
                                        gridviewFooterForBooking.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                finish();
                            }
                        }

                    }

                });

    }

    /**
     * 页卡切换监听
     * 
     */
    public class myPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed when the listener is constructed, so they use offset and bmpW as they are at
         * that moment; one is the cursor's shift between adjacent tabs, two the shift across two
         * tabs. With offset 20 and bmpW 100, one is 140 and two is 280.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            // The new page and the old currIndex together choose the translation's start and end
            // x.
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    pagerSoldTag.setBackgroundResource(R.color.defult_red);
                    pagerSaleTag.setBackgroundResource(0);
                    pagerSoldTag.setTextColor(corlorWhite);
                    pagerSaleTag.setTextColor(corlorBlack);

                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    pagerSoldTag.setBackgroundResource(0);
                    pagerSaleTag.setBackgroundResource(R.color.defult_red);
                    pagerSoldTag.setTextColor(corlorBlack);
                    pagerSaleTag.setTextColor(corlorWhite);
                    break;

            }
            // Updated only after the switch, because the cases above must read the previous page
            // index.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Each instance keeps the page index given at construction.
     */
    class PagerBtnClickListener implements View.OnClickListener {
        private int index = 0;

        public PagerBtnClickListener(int i) {
            index = i;
        }

        /**
         * Styles the tabs directly as well as moving the pager, because ViewPager does not call
         * onPageSelected when the requested page is already current.
         */
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            switch (index) {
                case 0:
                    pagerSoldTag.setBackgroundResource(R.color.defult_red);
                    pagerSaleTag.setBackgroundResource(0);
                    pagerSoldTag.setTextColor(corlorWhite);
                    pagerSaleTag.setTextColor(corlorBlack);
                    break;
                case 1:
                    pagerSoldTag.setBackgroundResource(0);
                    pagerSaleTag.setBackgroundResource(R.color.defult_red);
                    pagerSoldTag.setTextColor(corlorBlack);
                    pagerSaleTag.setTextColor(corlorWhite);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the header from shopModel; runs once, after the first successful goods response.
     */
    public void changeData() {
        shopTitle.setText(shopModel.getShopName());
        // Removes every space, carriage return and line feed, so "A B\r\nC" is shown as "ABC".
        shopAddr.setText(shopModel.getShopAddress().replaceAll(" ", "").replaceAll("\\r", "")
                .replaceAll("\\n", ""));
        Log.i(TAG,
                shopModel.getShopAddress().replaceAll(" ", "").replaceAll("\\r", "")
                        .replaceAll("\\n", ""));
        // The button is looked up and wired here, so it does nothing until shop data has arrived.
        callSeller = (Button) findViewById(R.id.zone_call_seller);
        callSeller.setOnClickListener(this);
        // A non-empty icon URL is loaded through FinalBitmap with the default image shown while
        // loading and on failure; otherwise the default image is set as the background.
        if (shopModel != null && shopModel.getIcon() != null && !"".equals(shopModel.getIcon())) {
            FinalBitmap.create(this).configLoadfailImage(R.drawable.shop_collect_default_img)
                    .configLoadingImage(R.drawable.shop_collect_default_img)
                    .display(shopIcon, shopModel.getIcon());
        } else {
            shopIcon.setBackgroundResource(R.drawable.shop_collect_default_img);
        }
        // Adds one star per whole grade point and a half star for a fractional part. For grade
        // 3.5, i runs 1 to 4: 1 to 3 pass i <= 3.5 and get full stars, 4 gets a half star. Grade
        // 3.0 gives three full stars; grade 0 adds none.
        for (int i = 1; i < shopModel.getGrade() + 1.0; i++) {
            ImageView imageView = new ImageView(this);
            if (i <= shopModel.getGrade()) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star));
            } else if (i < shopModel.getGrade() + 1.0) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.half_star));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, giving a 5-pixel gap to the left of each star.
            lp.setMargins(5, 0, 0, 0);
            imageView.setLayoutParams(lp);
            shopStar.addView(imageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zone_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing DPChiefActivity by clearing the
            // activities above it, and this one is finished as well.
            case R.id.zone_back_index:
                Intent newIntent = new Intent(this, DPChiefActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
                break;
            case android.R.id.home:
                // The caller receives RESULT_OK when the user leaves through the action bar's home
                // icon.
                DPZoneShopActivity.this.setResult(RESULT_OK);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.zone_call_seller:
                Intent noticeMessage = new Intent(this, DPChatMessageActivity.class);
                DPMessageIndex clickItem = new DPMessageIndex();
                // The conversation id joins the stored "owner" value with the seller id, so owner
                // "u1" and seller "s9" give "u1s9".
                clickItem.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue(
                        "owner")
                        + shopModel.getSellerId());
                clickItem.setUserId(shopModel.getSellerId());
                clickItem.setUserName(shopModel.getShopName());
                // The DPMessageIndex goes to DPChatMessageActivity as the "chatperson" extra.
                noticeMessage.putExtra("chatperson", clickItem);
                startActivity(noticeMessage);
                break;

            default:
                break;
        }
        // The parent's onClick always runs after this switch, so it sees every click too,
        // including the call-seller one.
        super.onClick(v);
    }

}
