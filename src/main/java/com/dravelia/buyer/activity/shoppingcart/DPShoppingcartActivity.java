/*
 * Shows the cart stored in the local database, grouped by shop, and lets the user edit quantities,
 * delete goods or whole shops and send checked goods to order confirmation. Loading reads the rows
 * for the guest key or the logged-in user. Except for an offline logged-in user, it then sends a
 * goods-status request and a stock request; each callback sets its own done flag, and the second
 * to finish calls afterRequestNetDeal to rebuild the shop models. The adapter reports new totals
 * through dealShowTotalHandler, and showTotalPay redraws the total bar, submit button and
 * invalid-goods banner.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPShoppingCartAdapter;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datamodel.DPScartInvalidGoods;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datarequest.DPCheckGoodsStockNumDataResponse;
import com.dravelia.buyer.datarequest.DPGoodsCurrentStatusResponse;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 * <p/>
 */
public class DPShoppingcartActivity extends DPParentActivity {
    /**
     * Simple class name, used as the log tag and also sent as the "method" extra when the order
     * confirmation screen is opened.
     */
    private static final String TAG = DPShoppingcartActivity.class.getSimpleName();
    /**
     * Placeholder view handed to dpDefult: with 0 when the cart has rows and with 143 when it is
     * empty.
     */
    private View defultView;
    private ExpandableListView expandableListView;
    private DPShoppingCartAdapter adapter;
    /**
     * Holds the list and the total bar. It is hidden whenever no shop is left to show.
     */
    private RelativeLayout allLayout;
    private TextView scartTotalValue;
    private Button scartPaySummit;
    /**
     * Rebuilt on each submit from bornJsonString and handed to the confirmation screen as a
     * Parcelable.
     */
    private DPOrderModel orderModel;
    /**
     * Shop models last built from the database and given to the adapter. When editing finishes
     * they are replaced by the adapter's own list.
     */
    private ArrayList<DPShopModel> shopsModels;
    /**
     * Units of checked items. The parse methods reset this to 0 and then add to it, and message
     * 1001 from the adapter overwrites it.
     */
    private int payTotalNum;
    /**
     * Sum of skuNum * price over checked items. It is reset and rebuilt the same way as
     * payTotalNum.
     */
    private double payTotalValue;
    /**
     * Number of shops to show. A value of 0 or less makes showTotalPay switch to the empty layout.
     */
    private int shopNum;
    private FinalDb finaldb;
    /**
     * Done flag for the goods-status request. It is set to false before the request and to true by
     * whichever of its callbacks runs first.
     */
    private boolean isCurrentStatus;
    /**
     * Done flag for the stock request, kept in the same way as isCurrentStatus. The cart is
     * rebuilt only once both flags are true.
     */
    private boolean isInventory;
    /**
     * Goods ids already added to goodsId, stored with the same id as key and value, so that each
     * id is requested only once.
     */
    private HashMap<String, String> tagGoods;
    /**
     * Status reply keyed by goodId; each inner map is read for "status" and "price". It is null
     * when the reply failed or was not accepted, and that makes afterRequestNetDeal show the
     * stored cart unchanged.
     */
    private HashMap<String, HashMap<String, String>> goodsCurrentStatus;
    /**
     * Stock count per sku code from the stock reply. It is null when the reply failed or was not
     * accepted.
     */
    private HashMap<String, Integer> inventory;
    /**
     * Request payload for the status check: one {"goodsId": id} object per distinct goods id.
     */
    private JSONArray goodsId;
    /**
     * Request payload for the stock check: one {"sku": value} object per item, with no
     * de-duplication.
     */
    private JSONArray skuArray;
    private LinearLayout invalidLayout;
    private TextView invalidText;

    /**
     * deal data for showing
     */
    private Handler dealShowTotalHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001 && msg.getData() != null) {
                payTotalValue = msg.getData().getDouble("paytotalvalue");
                payTotalNum = msg.getData().getInt("paytotalnum");
                shopNum = msg.getData().getInt("shopnum");
                showTotalPay();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scart);
        finaldb = DPDatabase.getInstance(DPShoppingcartActivity.this);
        defultView = findViewById(R.id.default_view);
        allLayout = (RelativeLayout) findViewById(R.id.scart_have_order);
        expandableListView = (ExpandableListView) findViewById(R.id.list);
        expandableListView.setDivider(null);
        // Long presses on group headers and child rows open the delete dialog in
        // varitionLongClickListener.
        expandableListView.setOnItemLongClickListener(new varitionLongClickListener());
        scartTotalValue = (TextView) findViewById(R.id.scart_account_total);
        scartPaySummit = (Button) findViewById(R.id.scart_summit_order);
        scartPaySummit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first save the op
                recordOprationSave();
                // The edited cart is saved before the token check, so quantity and check changes
                // reach the database even when the order is not submitted.
                if (judgeTokenIsNull(DPShoppingcartActivity.this,
                        DPSharedPreferences.getInstance(DPShoppingcartActivity.this).getStringDefaultValue("token"))) {
                    if (adapter != null && adapter.getShopModels() != null) {
                        // The adapter's list is used because it holds the current check marks and
                        // quantities, not the list from the last load.
                        orderSub(adapter.getShopModels());
                    }
                }
            }

        });
        invalidLayout = (LinearLayout) findViewById(R.id.invalid_goods_layout);
        invalidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent invalidIntent = new Intent();
                invalidIntent.setClass(DPShoppingcartActivity.this, DPScartInvalidGoodsActivity.class);
                // Opens the invalid-goods screen under request code 1010. onActivityResult reloads
                // the cart only for request 1007.
                startActivityForResult(invalidIntent, 1010);
            }
        });
        invalidText = (TextView) findViewById(R.id.invalid_goods_num);
        initShoppingCart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1007 is the code orderSub uses for the confirmation screen. A RESULT_OK return reloads
        // the cart so the list matches what the database now holds.
        if (resultCode == RESULT_OK && requestCode == 1007) {
            initShoppingCart();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated. Returning true still lets the system show the empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // RESULT_OK is set before finish so the caller's onActivityResult receives it.
                setResult(RESULT_OK);
                finish();
                isReturn = true;
                break;

            default:
                isReturn = super.onOptionsItemSelected(item);
                break;
        }
        return isReturn;
    }

    /**
     * order submit action JSONObject for
     * "shop",JSONarray(JSONobject("shopName":shopName,"shopId"
     * :shopId,"goods":JSONarray(JSONobject("goodId":goodId)),"sku"
     * :JSONarray(JSONobject("skuId":skuId,"color":color,"size":size)))))
     */
    public void orderSub(ArrayList<DPShopModel> cartShopModels) {
        // payTotalNum counts the units of checked items, so 0 means nothing is selected and only a
        // toast is shown. For example, one checked sku with skuNum 2 gives 2 and the order screen
        // opens.
        if (payTotalNum > 0) {
            orderModel = new DPOrderModel();
            // The goods payload lists only checked items, grouped by shop and goodId; see
            // bornJsonString.
            orderModel.setJsonGoodsItems(bornJsonString(cartShopModels));
            Intent it = new Intent(DPShoppingcartActivity.this, DPSOrderConfirmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("orderModel", orderModel);
            it.putExtras(bundle);
            it.putExtra("method", TAG);
            // Request code 1007 brings control back to onActivityResult, which reloads the cart on
            // RESULT_OK.
            startActivityForResult(it, 1007);
        } else {
            DPUIUtils.getInstance().showToast(DPShoppingcartActivity.this, R.string.scart_sub_not_null);
        }

    }

    /**
     * init shopping cart <br>
     * if dont have login, show local data<br>
     * else if have net show net data
     */
    public void initShoppingCart() {
        // An empty token selects guest mode: rows are read under the fixed guest userId, and no
        // network test is made before the checks are sent.
        if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
            // display the local data
            String strWhere = "userId = '1caaaaa1'";
            // The first query only tests whether any guest row exists; the rows are queried again
            // below for parsing.
            if (finaldb.findAllByWhere(DPScartModel.class, strWhere).size() > 0) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_scart));
                    getSupportActionBar().setIcon(R.drawable.app_back_forward);
                    rightButtonAndRightViewModel(
                            getResources().getString(R.string.app_bottom_scart),
                            R.string.scart_edit_num, false);
                }
                // 0 is passed when rows exist and 143 when the cart is empty, the same pair of
                // values used throughout this class.
                dpDefult(defultView, 0);
                allLayout.setVisibility(View.VISIBLE);
                ArrayList<DPScartModel> scartData = (ArrayList<DPScartModel>) finaldb
                        .findAllByWhere(DPScartModel.class, strWhere);
                // Fills goodsId and skuArray from the rows. parseJsonToParam always assigns fresh
                // arrays, so both null checks that follow pass and both requests are sent.
                parseJsonToParam(scartData);
                if (goodsId != null) {
                    // Each flag is cleared just before its request so that its callback acts once.
                    // The single loading dialog is cancelled by whichever callback completes
                    // second.
                    isCurrentStatus = false;
                    showLoadingProgress(DPShoppingcartActivity.this, R.string.dp_loading_tips);
                    cartGoodsCheckMethod(
                            DPResourceUtil.getDateFormatString(new Date()),
                            goodsId.toString());
                }
                if (skuArray != null) {
                    isInventory = false;
                    checkGoodsStockNumMethod(DPResourceUtil
                                    .getDateFormatString(new Date()),
                            skuArray.toString());
                }
            } else {
                // no data
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_scart));
                    getSupportActionBar().setIcon(R.drawable.app_back_forward);
                    rightButtonAndRightViewModel(
                            getResources().getString(R.string.app_bottom_scart), 0, false);
                }
                // Empty guest cart: only the placeholder is shown. Unlike the logged-in empty
                // branch, allLayout and the invalid banner are not changed here.
                dpDefult(defultView, 143);
            }
        } else {
            // display the net data
            String strWhere = "userId = "
                    + sqlValue(DPSharedPreferences.getInstance(this).getStringDefaultValue("userId"));
            if (finaldb.findAllByWhere(DPScartModel.class, strWhere).size() > 0) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_scart));
                    getSupportActionBar().setIcon(R.drawable.app_back_forward);
                    rightButtonAndRightViewModel(
                            getResources().getString(R.string.app_bottom_scart),
                            R.string.scart_edit_num, false);
                }
                dpDefult(defultView, 0);
                allLayout.setVisibility(View.VISIBLE);
                ArrayList<DPScartModel> scartData = (ArrayList<DPScartModel>) finaldb
                        .findAllByWhere(DPScartModel.class, strWhere);
                // Without a network connection the rows are shown as stored, with no status or
                // stock check.
                if (DPHttpUtils.isNet(this)) {
                    parseJsonToParam(scartData);
                    if (goodsId != null) {
                        isCurrentStatus = false;
                        showLoadingProgress(DPShoppingcartActivity.this, R.string.dp_loading_tips);
                        cartGoodsCheckMethod(
                                DPResourceUtil.getDateFormatString(new Date()),
                                goodsId.toString());
                    }
                    if (skuArray != null) {
                        isInventory = false;
                        checkGoodsStockNumMethod(DPResourceUtil
                                        .getDateFormatString(new Date()),
                                skuArray.toString());
                    }
                } else {
                    // shopNum is the raw row count here, including any row whose scartInfos is
                    // null, which parseJsonToVariation skips.
                    shopNum = scartData.size();
                    shopsModels = parseJsonToVariation(scartData);
                    initShoppingCartAdatper();
                }
            } else {
                // no data
                allLayout.setVisibility(View.GONE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_scart));
                    getSupportActionBar().setIcon(R.drawable.app_back_forward);
                    rightButtonAndRightViewModel(
                            getResources().getString(R.string.app_bottom_scart), 0, false);
                }
                // The banner shows the total skuNum of invalid goods stored under "owner".
                // invalidNum queries the database on each of its calls here.
                if (invalidNum() > 0) {
                    if (invalidLayout.getVisibility() == View.GONE) {
                        invalidLayout.setVisibility(View.VISIBLE);
                    }
                    invalidText.setText(String.format(
                            getString(R.string.scart_goods_invalid_num), invalidNum() == 0 ? "" : invalidNum()));
                } else {
                    if (invalidLayout.getVisibility() == View.VISIBLE) {
                        invalidLayout.setVisibility(View.GONE);
                    }
                }
                // The placeholder for an empty cart is shown, with the banner still visible when
                // invalid goods exist.
                dpDefult(defultView, 143);
            }
        }
    }

    /**
     * shopping cart adapter
     */
    private void initShoppingCartAdatper() {
        // The adapter starts with editOk true, the same value editSwitchSuccessShoppingCart passes
        // when editing ends. It gets the handler and the current totals so it can report changes
        // back through message 1001.
        adapter = new DPShoppingCartAdapter(DPShoppingcartActivity.this, shopsModels, expandableListView, true,
                dealShowTotalHandler, payTotalValue, payTotalNum);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        // Draws the totals that the last parse left in the fields.
        showTotalPay();
    }

    /**
     * show the total <br>
     * <p/>
     * if shopNum>0 show the information <br>
     * else show the dpdefult
     */
    private void showTotalPay() {
        // With no shops, the whole cart layout is hidden and only the placeholder and, when
        // invalid goods exist, the banner remain.
        if (shopNum <= 0) {
            allLayout.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_scart));
                getSupportActionBar().setIcon(R.drawable.app_back_forward);
                rightButtonAndRightViewModel(
                        getResources().getString(R.string.app_bottom_scart), 0, false);
            }
            if (invalidNum() > 0) {
                if (invalidLayout.getVisibility() == View.GONE) {
                    invalidLayout.setVisibility(View.VISIBLE);
                }
                invalidText.setText(String.format(
                        getString(R.string.scart_goods_invalid_num), invalidNum() == 0 ? "" : invalidNum()));
            } else {
                if (invalidLayout.getVisibility() == View.VISIBLE) {
                    invalidLayout.setVisibility(View.GONE);
                }
            }
            dpDefult(defultView, 143);
        } else {
            // With shops present the banner is refreshed in the same way, then the total bar and
            // the button are redrawn.
            if (invalidNum() > 0) {
                if (invalidLayout.getVisibility() == View.GONE) {
                    invalidLayout.setVisibility(View.VISIBLE);
                }
                invalidText.setText(String.format(
                        getString(R.string.scart_goods_invalid_num), invalidNum() == 0 ? "" : invalidNum()));
            } else {
                if (invalidLayout.getVisibility() == View.VISIBLE) {
                    invalidLayout.setVisibility(View.GONE);
                }
            }
            if (scartTotalValue != null) {
                // The text is the prefix string, then the currency string, then payTotalValue
                // formatted by getDeciDouble.
                String valueText = String.valueOf(DPResourceUtil.getString(this, R.string.scart_pay_value_pri))
                        + DPResourceUtil.getString(this, R.string.order_good_money)
                        + DPResourceUtil.getDeciDouble(payTotalValue);
                SpannableStringBuilder spanString = new SpannableStringBuilder(valueText);
                // The red span starts at the end of the prefix, so the currency and the amount are
                // red. For example, a 3-character prefix in a 10-character text colours the range
                // [3, 10).
                spanString.setSpan(new ForegroundColorSpan(Color.RED),
                        DPResourceUtil.getString(this, R.string.scart_pay_value_pri).length(), valueText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scartTotalValue.setText(spanString);
            }
            if (scartPaySummit != null) {
                // The button label is formatted with the number of checked units.
                scartPaySummit.setText(String.format(getString(R.string.scart_sub_title),
                        payTotalNum == 0 ? 0 : payTotalNum));
            }
        }
    }

    @Override
    public void onSelectBtnClick(View view) {
        // Home and the centre title both close the screen. super.onSelectBtnClick still runs
        // afterwards for every id.
        switch (view.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.center_text:
                finish();
                break;
            case R.id.right_but_model:
                // The mode is read from the button's current label. While it shows the edit text,
                // editing starts and the label changes to the done text; otherwise editing ends
                // and the label switches back.
                if (((TextView) view).getText().equals(DPResourceUtil.getString(this, R.string.scart_edit_num))) {
                    editSwitchSuccessShoppingCart(false);
                    setRightButtonText(DPResourceUtil.getString(this, R.string.scart_edit_success));
                } else {
                    editSwitchSuccessShoppingCart(true);
                    setRightButtonText(DPResourceUtil.getString(this, R.string.scart_edit_num));
                }
                break;
            default:
                break;
        }
        super.onSelectBtnClick(view);
    }

    /**
     * switch the edit mode<br>
     * <p/>
     * if editing is finished save the new numbers <br>
     * else reset the adapter for editing
     */
    public void editSwitchSuccessShoppingCart(boolean editOk) {
        // Nothing happens before the first adapter exists. Each call replaces the adapter, passing
        // editOk and the current totals.
        if (adapter != null) {
            // editing finished
            if (editOk) {
                // refresh the shopping cart
                shopsModels = adapter.getShopModels();
                adapter = new DPShoppingCartAdapter(DPShoppingcartActivity.this,
                        shopsModels, expandableListView, editOk, dealShowTotalHandler, payTotalValue, payTotalNum);
                expandableListView.setAdapter(adapter);
                // save the value
                recordOprationSave();
            } else {
                adapter = new DPShoppingCartAdapter(DPShoppingcartActivity.this,
                        shopsModels, expandableListView, editOk, dealShowTotalHandler, payTotalValue, payTotalNum);
                // Entering edit mode reuses the shopsModels field as it is.
                expandableListView.setAdapter(adapter);
            }
        }
    }

    /**
     * save the data <br>
     * if login refresh local data
     */
    private void recordOprationSave() {
        // An empty or missing list is not written, so the stored rows stay as they are.
        if (adapter != null && adapter.getShopModels() != null && adapter.getShopModels().size() > 0) {
            // The key here depends on the "owner" preference: when it is empty the rows go under
            // the fixed guest userId, otherwise under the "userId" preference.
            if (DPSharedPreferences.getInstance(DPShoppingcartActivity.this).
                    getStringDefaultValue("owner").equals("")) {
                DPShoppingCartHelp.bornVariationToJson(adapter
                        .getShopModels(), "1caaaaa1", finaldb);
            } else {
                DPShoppingCartHelp.bornVariationToJson(adapter
                        .getShopModels(), DPSharedPreferences.getInstance(DPShoppingcartActivity.this)
                        .getStringDefaultValue("userId"), finaldb);
            }
        }
    }

    /**
     * parse the data
     */
    public ArrayList<DPShopModel> parseJsonToVariation(ArrayList<DPScartModel> scartModels) {
        // Totals are reset so that a re-parse doesn't add to the previous values.
        payTotalNum = 0;
        payTotalValue = 0;
        ArrayList<DPShopModel> showDPShopModels = new ArrayList<DPShopModel>();

        for (int scartShop = 0; scartShop < scartModels.size(); scartShop++) {
            DPScartModel scartModel = scartModels.get(scartShop);
            // Rows with null scartInfos are skipped. Each remaining row holds one shop as JSON
            // with sellerId, shopName, shopId and a "DPGoodsVariationModel" array.
            if (scartModel != null && scartModel.getScartInfos() != null) {
                DPShopModel shopModel = new DPShopModel();
                JSONObject shopJson = null;
                try {
                    shopJson = new JSONObject(scartModel.getScartInfos());
                } catch (JSONException e1) {
                    DPLog.e(TAG, e1.toString());
                    // The first row that fails to parse makes the whole method return null, and
                    // shops built before it are discarded.
                    return null;
                }
                shopModel.setSellerId(DPJsonHelper.jsonToString(shopJson,
                        "sellerId"));
                shopModel.setShopName(DPJsonHelper.jsonToString(shopJson,
                        "shopName"));
                shopModel.setShopId(DPJsonHelper.jsonToString(shopJson,
                        "shopId"));

                // A shop counts as checked only while every one of its items is checked. One
                // unchecked item clears the flag for good.
                boolean isShopCheck = true;
                // The request fields are created here only when null and are then appended to, not
                // reset; parseJsonToParam is what starts them fresh.
                if (goodsId == null) {
                    goodsId = new JSONArray();
                }
                if (skuArray == null) {
                    skuArray = new JSONArray();
                }
                if (tagGoods == null) {
                    tagGoods = new HashMap<String, String>();
                }

                JSONArray DPGoodsVariationModels = DPJsonHelper
                        .getSubArrayObject(shopJson, "DPGoodsVariationModel");
                ArrayList<DPGoodsVariationModel> goodsVariationModels = new ArrayList<DPGoodsVariationModel>();
                int totalBuyNum = 0;
                double totalBuyPrice = 0;
                for (int index = 0; index < DPGoodsVariationModels.length(); index++) {
                    try {
                        JSONObject goodsJson = DPGoodsVariationModels.getJSONObject(index);
                        if (goodsJson != null) {
                            DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
                            boolean isCheck = DPJsonHelper.jsonToBoolean(goodsJson, "isCheck");
                            if (isShopCheck) {
                                if (!isCheck) {
                                    isShopCheck = false;
                                }
                            }
                            variationModel.setCheck(isCheck);
                            variationModel.setDiscountName(DPJsonHelper
                                    .jsonToString(goodsJson, "discountName"));
                            variationModel.setDiscountPrice(DPJsonHelper
                                    .jsonToDouble(goodsJson, "discountPrice"));
                            double skuPrice = DPJsonHelper
                                    .jsonToDouble(goodsJson, "price");
                            variationModel.setPrice(skuPrice);
                            variationModel.setSkuInventory(DPJsonHelper
                                    .jsonToInt(goodsJson, "skuInventory"));
                            int skuNum = DPJsonHelper
                                    .jsonToInt(goodsJson, "skuNum");
                            variationModel.setSkuNum(skuNum);
                            // Only checked items add to the pay totals, while the shop totals
                            // count every item. For example, A at 10.0 × 2 checked and B at 5.0 ×
                            // 1 unchecked give payTotalNum 2 and payTotalValue 20.0, but shop
                            // totals of 3 units and 25.0.
                            if (isCheck) {
                                payTotalNum += skuNum;
                                payTotalValue += (skuNum * skuPrice);
                            }
                            totalBuyNum += skuNum;
                            totalBuyPrice += (skuNum * skuPrice);
                            variationModel.setGoodDesc(DPJsonHelper
                                    .jsonToString(goodsJson, "goodDesc"));
                            variationModel.setGoodId(DPJsonHelper
                                    .jsonToString(goodsJson, "goodId"));

                            // Each goodId is added to the request payload only once; the tagGoods
                            // map records the ids already added.
                            if (!tagGoods.containsKey(DPJsonHelper
                                    .jsonToString(goodsJson, "goodId"))) {
                                JSONObject goodId = new JSONObject();
                                goodId.put("goodsId", DPJsonHelper
                                        .jsonToString(goodsJson, "goodId"));
                                goodsId.put(goodId);
                                tagGoods.put(DPJsonHelper
                                                .jsonToString(goodsJson, "goodId"),
                                        DPJsonHelper.jsonToString(goodsJson, "goodId"));
                            }

                            variationModel.setGoodNo(DPJsonHelper
                                    .jsonToString(goodsJson, "goodNo"));
                            variationModel.setSkuCode(DPJsonHelper
                                    .jsonToString(goodsJson, "skuCode"));
                            variationModel.setSkuColor(DPJsonHelper
                                    .jsonToString(goodsJson, "skuColor"));
                            variationModel.setSkuId(DPJsonHelper
                                    .jsonToString(goodsJson, "skuId"));
                            // Here the sku payload takes skuId. An entry is added only when
                            // jsonToString returns a non-null value.
                            if (DPJsonHelper.jsonToString(goodsJson, "skuId")
                                    != null) {
                                JSONObject skuObject = new JSONObject();
                                skuObject.put("sku", DPJsonHelper.jsonToString(goodsJson,
                                        "skuId"));
                                skuArray.put(skuObject);
                            }
                            variationModel.setSkuImg(DPJsonHelper
                                    .jsonToString(goodsJson, "skuImg"));
                            variationModel.setSkuSize(DPJsonHelper
                                    .jsonToString(goodsJson, "skuSize"));
                            // showLayout 0 marks a goods row. The summary appended after the last
                            // item uses 1, and bornJsonString and deleteJsonString depend on this
                            // marker.
                            variationModel.setShowLayout(0);
                            goodsVariationModels.add(variationModel);
                        }
                        // The summary row is appended only at the last index and only when both
                        // totals are positive. An empty array, a zero total price, or a
                        // JSONException on the last item leaves the shop without a summary.
                        if (index == DPGoodsVariationModels.length() - 1) {
                            if (totalBuyNum > 0 && totalBuyPrice > 0) {
                                // order sum
                                DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
                                variationModel.setShowLayout(1);
                                variationModel.setTotalGood(totalBuyNum);
                                variationModel.setPrice(totalBuyPrice);
                                variationModel.setCheck(true);
                                goodsVariationModels.add(variationModel);
                                shopModel.setSaleNumTotal(totalBuyNum);
                                shopModel.setSalePriceTotal(totalBuyPrice);
                            }
                        }
                    } catch (JSONException e) {
                        DPLog.e(TAG, e.toString());
                    }
                }
                shopModel.setGoodsVariations(goodsVariationModels);
                // The shop is added even when its goods list is empty.
                shopModel.setCheck(isShopCheck);
                showDPShopModels.add(shopModel);
            }
        }
        return showDPShopModels;
    }

    public void parseJsonToParam(ArrayList<DPScartModel> scartModels) {
        // All three request fields start fresh on each call, so goods from an earlier load are not
        // requested again.
        goodsId = new JSONArray();
        skuArray = new JSONArray();
        tagGoods = new HashMap<String, String>();
        for (int scartShop = 0; scartShop < scartModels.size(); scartShop++) {
            DPScartModel scartModel = scartModels.get(scartShop);
            if (scartModel != null && scartModel.getScartInfos() != null) {
                JSONObject shopJson = null;
                try {
                    shopJson = new JSONObject(scartModel.getScartInfos());
                } catch (JSONException e1) {
                    DPLog.e(TAG, e1.toString());
                }
                JSONArray DPGoodsVariationModels = DPJsonHelper
                        .getSubArrayObject(shopJson, "DPGoodsVariationModel");
                // Each goods id is added once, as in parseJsonToVariation.
                for (int index = 0; index < DPGoodsVariationModels.length(); index++) {
                    try {
                        JSONObject goodsJson = DPGoodsVariationModels.getJSONObject(index);
                        if (goodsJson != null) {
                            if (!tagGoods.containsKey(DPJsonHelper
                                    .jsonToString(goodsJson, "goodId"))) {
                                JSONObject goodId = new JSONObject();
                                goodId.put("goodsId", DPJsonHelper
                                        .jsonToString(goodsJson, "goodId"));
                                goodsId.put(goodId);
                                tagGoods.put(DPJsonHelper
                                                .jsonToString(goodsJson, "goodId"),
                                        DPJsonHelper.jsonToString(goodsJson, "goodId"));
                            }
                            // The stock payload here uses skuCode, and parseJsonToCompare looks up
                            // inventory by skuCode.
                            if (DPJsonHelper.jsonToString(goodsJson, "skuCode")
                                    != null) {
                                JSONObject skuObject = new JSONObject();
                                skuObject.put("sku", DPJsonHelper.jsonToString(goodsJson, "skuCode"));
                                skuArray.put(skuObject);
                            }
                        }
                    } catch (JSONException e) {
                        DPLog.e(TAG, e.toString());
                    }
                }

            }
        }
    }

    /**
     * net is complete
     */
    private void afterRequestNetDeal() {
        // The row key follows the token: the fixed guest userId without one, otherwise the escaped
        // "userId" preference.
        String strWhere;
        if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
            strWhere = "userId = '1caaaaa1'";
        } else {
            strWhere = "userId = " + sqlValue(DPSharedPreferences.getInstance(this).getStringDefaultValue("userId"));
        }
        ArrayList<DPScartModel> scartData = (ArrayList<DPScartModel>) finaldb
                .findAllByWhere(DPScartModel.class, strWhere);
        // Without a status reply the stock reply alone is not applied; only the compare path reads
        // inventory.
        if (goodsCurrentStatus == null) {
            // Without a status reply, the stored cart is shown as saved.
            shopNum = scartData.size();
            shopsModels = parseJsonToVariation(scartData);
        } else {
            // The compare path sets shopNum itself, counting only the shops it keeps.
            shopsModels = parseJsonToCompare(scartData);
        }
        initShoppingCartAdatper();
    }

    /**
     * Rebuilds the shop models while checking every item against the status and stock replies.
     * Each stored row may be left alone, rewritten with corrected items, deleted, or have items
     * copied to the invalid-goods table.
     */
    public ArrayList<DPShopModel> parseJsonToCompare(ArrayList<DPScartModel> scartModels) {
        payTotalNum = 0;
        payTotalValue = 0;
        ArrayList<DPShopModel> showDPShopModels = new ArrayList<DPShopModel>();

        for (int scartShop = 0; scartShop < scartModels.size(); scartShop++) {
            DPScartModel scartModel = scartModels.get(scartShop);
            if (scartModel != null && scartModel.getScartInfos() != null) {
                DPShopModel shopModel = new DPShopModel();
                JSONObject shopJson = null;
                try {
                    shopJson = new JSONObject(scartModel.getScartInfos());
                } catch (JSONException e1) {
                    DPLog.e(TAG, e1.toString());
                    // A row that fails to parse makes the whole method return null, discarding the
                    // shops built before it, and shopNum is not updated.
                    return null;

                }
                shopModel.setSellerId(DPJsonHelper.jsonToString(shopJson,
                        "sellerId"));
                shopModel.setShopName(DPJsonHelper.jsonToString(shopJson,
                        "shopName"));
                shopModel.setShopId(DPJsonHelper.jsonToString(shopJson,
                        "shopId"));
                // A copy of the shop fields. The item array is added to it only when the row has
                // to be rewritten.
                JSONObject shopUpdateJson = new JSONObject();
                try {
                    shopUpdateJson.put("sellerId", DPJsonHelper.jsonToString(shopJson,
                            "sellerId"));
                    shopUpdateJson.put("shopName", DPJsonHelper.jsonToString(shopJson,
                            "shopName"));
                    shopUpdateJson.put("shopId", DPJsonHelper.jsonToString(shopJson,
                            "shopId"));
                } catch (JSONException e) {
                    DPLog.e(TAG, e.toString());
                    return null;
                }
                boolean isShopCheck = true;

                // isTimeValid turns true once any item of the shop has status "normal"; a shop
                // without one is deleted below. isRepeatUpdate stays true only while no price
                // changed and no item was found invalid, and in that case the row is not
                // rewritten.
                boolean isTimeValid = false;
                boolean isRepeatUpdate = true;
                JSONArray DPGoodsVariationModels = DPJsonHelper
                        .getSubArrayObject(shopJson, "DPGoodsVariationModel");
                ArrayList<DPGoodsVariationModel> goodsVariationModels = new ArrayList<DPGoodsVariationModel>();
                int totalBuyNum = 0;
                double totalBuyPrice = 0;
                JSONArray updateGoodsVariation = new JSONArray();
                for (int index = 0; index < DPGoodsVariationModels.length(); index++) {
                    try {
                        JSONObject goodsJson = DPGoodsVariationModels.getJSONObject(index);
                        if (goodsJson != null) {
                            // validate the item
                            String goodId = DPJsonHelper.jsonToString(goodsJson, "goodId");
                            String skuId = DPJsonHelper.jsonToString(goodsJson, "skuId");
                            boolean isCheck = DPJsonHelper.jsonToBoolean(goodsJson, "isCheck");
                            double skuPrice = DPJsonHelper.jsonToDouble(goodsJson, "price");
                            String discountName = DPJsonHelper.jsonToString(goodsJson, "discountName");
                            double discountPrice = DPJsonHelper.jsonToDouble(goodsJson, "discountPrice");
                            int skuInventory = DPJsonHelper.jsonToInt(goodsJson, "skuInventory");
                            int skuNum = DPJsonHelper.jsonToInt(goodsJson, "skuNum");
                            String goodDesc = DPJsonHelper.jsonToString(goodsJson, "goodDesc");
                            String goodNo = DPJsonHelper.jsonToString(goodsJson, "goodNo");
                            String skuCode = DPJsonHelper.jsonToString(goodsJson, "skuCode");
                            String skuColor = DPJsonHelper.jsonToString(goodsJson, "skuColor");
                            String skuImg = DPJsonHelper.jsonToString(goodsJson, "skuImg");
                            String skuSize = DPJsonHelper.jsonToString(goodsJson, "skuSize");
                            // Items whose goodId is absent from the reply are only logged. They
                            // are left out of the display and out of the rewrite array, so a
                            // rewrite also removes them from the stored row.
                            if (goodsCurrentStatus != null) {
                                if (goodsCurrentStatus.containsKey(goodId)) {
                                    HashMap<String, String> goodsInfo = goodsCurrentStatus
                                            .get(DPJsonHelper.jsonToString(goodsJson, "goodId"));
                                    if (goodsInfo.get("status").equals("normal")) {
                                        // validate the price
                                        if (!isTimeValid) {
                                            isTimeValid = true;

                                        }
                                        // Every item whose price differs takes the server price,
                                        // and isRepeatUpdate is set to false. Clearing the
                                        // flag also marks the shop row to be rewritten below.
                                        if (Double.valueOf(goodsInfo.get("price")) != skuPrice) {
                                            isRepeatUpdate = false;
                                            // The server price is a string parsed with
                                            // Double.valueOf. For example, a stored 9.9 against
                                            // "10.5" makes the item use 10.5 and marks the row for
                                            // rewrite.
                                            skuPrice = Double.valueOf(goodsInfo.get("price"));
                                        }
                                        // validate the inventory
                                        if (inventory != null) {
                                            if (inventory.containsKey(skuCode)) {
                                                if (inventory.get(skuCode) < skuNum) {
                                                    isCheck = false;
                                                    skuInventory = inventory.get(skuCode);
                                                } else {
                                                    skuInventory = inventory.get(skuCode);
                                                }
                                            } else {
                                                DPLog.e(TAG, " i don't find the  goods inventory");
                                            }
                                        } else {
                                            DPLog.e(TAG, " i don't find the  goods inventory");
                                        }
                                        // finish validate
                                        // valid item
                                        if (isShopCheck) {
                                            if (!isCheck) {
                                                isShopCheck = false;
                                            }
                                        }
                                        DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
                                        variationModel.setSkuId(skuId);
                                        variationModel.setCheck(isCheck);
                                        variationModel.setDiscountName(discountName);
                                        variationModel.setDiscountPrice(discountPrice);
                                        variationModel.setPrice(skuPrice);
                                        variationModel.setSkuInventory(skuInventory);
                                        variationModel.setSkuNum(skuNum);
                                        // The totals follow the same rule as parseJsonToVariation,
                                        // using the corrected price and check state.
                                        if (isCheck) {
                                            payTotalNum += skuNum;
                                            payTotalValue += (skuNum * skuPrice);
                                        }
                                        totalBuyNum += skuNum;
                                        totalBuyPrice += (skuNum * skuPrice);
                                        variationModel.setGoodDesc(goodDesc);
                                        variationModel.setGoodId(goodId);
                                        variationModel.setGoodNo(goodNo);
                                        variationModel.setSkuCode(skuCode);
                                        variationModel.setSkuColor(skuColor);
                                        variationModel.setSkuImg(skuImg);
                                        variationModel.setSkuSize(skuSize);
                                        variationModel.setShowLayout(0);
                                        goodsVariationModels.add(variationModel);

                                        // Same keys as a stored item, so a rewritten row can be
                                        // read back by the parse methods.
                                        JSONObject updategoodsJson = new JSONObject();
                                        updategoodsJson.put("goodId", goodId);
                                        updategoodsJson.put("skuId", skuId);
                                        updategoodsJson.put("isCheck", isCheck);
                                        updategoodsJson.put("price", skuPrice);
                                        updategoodsJson.put("discountName", discountName);
                                        updategoodsJson.put("discountPrice", discountPrice);
                                        updategoodsJson.put("skuInventory", skuInventory);
                                        updategoodsJson.put("skuNum", skuNum);
                                        updategoodsJson.put("goodDesc", goodDesc);
                                        updategoodsJson.put("goodNo", goodNo);
                                        updategoodsJson.put("skuCode", skuCode);
                                        updategoodsJson.put("skuColor", skuColor);
                                        updategoodsJson.put("skuImg", skuImg);
                                        updategoodsJson.put("skuSize", skuSize);
                                        updateGoodsVariation.put(updategoodsJson);

                                    } else {
                                        // invalid item
                                        if (isRepeatUpdate) {
                                            isRepeatUpdate = false;
                                        }
                                        DPScartInvalidGoods invalidGoods = new DPScartInvalidGoods();
                                        invalidGoods.setSkuId(skuId);
                                        invalidGoods.setUserId(DPSharedPreferences.getInstance(this).
                                                getStringDefaultValue("owner"));
                                        JSONObject invalidGoodsJson = new JSONObject();
                                        invalidGoodsJson.put("goodId", goodId);
                                        invalidGoodsJson.put("goodDesc", goodDesc);
                                        invalidGoodsJson.put("skuNum", skuNum);
                                        invalidGoodsJson.put("skuPrice", skuPrice);
                                        invalidGoodsJson.put("skuColor", skuColor);
                                        invalidGoodsJson.put("skuSize", skuSize);
                                        invalidGoodsJson.put("skuImg", skuImg);
                                        // The status text is kept with the invalid entry.
                                        invalidGoodsJson.put("status", goodsInfo.get("status"));
                                        invalidGoods.setValidGoods(invalidGoodsJson.toString());
                                        String updateInvalidWhere;
                                        // Both branches build the same clause: "owner" plus skuId.
                                        if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
                                            updateInvalidWhere = "userId = " + sqlValue(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")) + " and skuId = " + sqlValue(skuId) + " ";
                                        } else {
                                            updateInvalidWhere = "userId = "
                                                    + sqlValue(DPSharedPreferences.getInstance(DPShoppingcartActivity.this).getStringDefaultValue("owner"))
                                                    + " and " + "skuId" + " = " + sqlValue(skuId)
                                                    + " ";
                                        }
                                        // An invalid entry is inserted when no row matches the key
                                        // and updated in place when one does, so repeated loads
                                        // don't create duplicates.
                                        if (finaldb.findAllByWhere(
                                                DPScartInvalidGoods.class, updateInvalidWhere) == null
                                                || finaldb.findAllByWhere(
                                                DPScartInvalidGoods.class, updateInvalidWhere).size() == 0) {
                                            finaldb.save(invalidGoods);
                                        } else {
                                            finaldb.update(invalidGoods, updateInvalidWhere);
                                        }
                                    }
                                } else {
                                    DPLog.e(TAG, " i don't find the back goods");
                                }
                            } else {
                                DPLog.e(TAG, " i don't find the back goods");
                            }
                        }
                        // finish all item
                        if (index == DPGoodsVariationModels.length() - 1) {
                            // The summary row follows the same rule as in parseJsonToVariation.
                            if (totalBuyNum > 0 && totalBuyPrice > 0) {
                                // Order sum
                                DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
                                variationModel.setShowLayout(1);
                                variationModel.setTotalGood(totalBuyNum);
                                variationModel.setPrice(totalBuyPrice);
                                variationModel.setCheck(true);
                                goodsVariationModels.add(variationModel);
                                shopModel.setSaleNumTotal(totalBuyNum);
                                shopModel.setSalePriceTotal(totalBuyPrice);
                            }
                        }
                    } catch (JSONException e) {
                        DPLog.e(TAG, e.toString());
                    }
                }
                // all item is invalid
                if (!isTimeValid) {
                    String deleteWhere;
                    if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
                        deleteWhere = "userId = '1caaaaa1' and shopId = " + sqlValue(shopModel.getShopId()) + " ";
                    } else {
                        deleteWhere = "userId = "
                                + sqlValue(DPSharedPreferences.getInstance(DPShoppingcartActivity.this).getStringDefaultValue("owner"))
                                + " and shopId = " + sqlValue(shopModel.getShopId()) + " ";
                    }
                    finaldb.deleteByWhere(DPScartModel.class, deleteWhere);
                } else {
                    shopModel.setGoodsVariations(goodsVariationModels);
                    shopModel.setCheck(isShopCheck);
                    showDPShopModels.add(shopModel);
                    // update sql
                    if (!isRepeatUpdate) {
                        try {
                            shopUpdateJson.put("DPGoodsVariationModel", updateGoodsVariation);
                        } catch (JSONException e) {
                            DPLog.e(TAG, e.toString());
                        }
                        DPScartModel updateItem = new DPScartModel();
                        updateItem.setScartInfos(shopUpdateJson.toString());
                        String updateWhere;
                        if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
                            updateWhere = "userId = '1caaaaa1' and shopId = " + sqlValue(shopModel.getShopId()) + " ";
                        } else {
                            updateWhere = "userId = "
                                    + sqlValue(DPSharedPreferences.getInstance(DPShoppingcartActivity.this).getStringDefaultValue("owner"))
                                    + " and shopId = " + sqlValue(shopModel.getShopId()) + " ";
                        }
                        finaldb.update(updateItem, updateWhere);
                    }
                }
            }
        }
        // shopNum counts only the shops kept, so a cart where every shop was deleted makes
        // showTotalPay show the empty layout.
        shopNum = showDPShopModels.size();
        return showDPShopModels;
    }

    /**
     * Adds skuNum over all invalid-goods records stored under "owner". A record whose JSON fails
     * to parse is logged and skipped. For example, records with skuNum 2 and 1 give 3, and no
     * records give 0.
     */
    public int invalidNum() {
        int totalInvalidNum = 0;
        String invalidWhere = "userId = " + sqlValue(DPSharedPreferences.getInstance(this).
                getStringDefaultValue("owner"));
        ArrayList<DPScartInvalidGoods> scartInvalidGoods = (ArrayList<DPScartInvalidGoods>) finaldb
                .findAllByWhere(DPScartInvalidGoods.class, invalidWhere);
        if (scartInvalidGoods != null && scartInvalidGoods.size() != 0) {
            for (int index = 0; index < scartInvalidGoods.size(); index++) {
                DPScartInvalidGoods scartGoods = scartInvalidGoods.get(index);
                try {
                    totalInvalidNum += DPJsonHelper.jsonToInt(new JSONObject(
                            scartGoods.getValidGoods()), "skuNum");
                } catch (JSONException e) {
                    DPLog.e(TAG, e.toString());
                }
            }
        }
        return totalInvalidNum;
    }

    /**
     * SQL value of the key the cart rows are stored under: the fixed guest userId without a
     * token, else "owner".
     */
    private String cartOwnerSqlValue() {
        return DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("") ? "'1caaaaa1'"
                : sqlValue(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
    }

    /**
     * String.valueOf turns null into the text "null". sqlEscapeString then wraps the value in
     * single quotes and doubles any quote inside it, so O'Neil becomes 'O''Neil'.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Returns "" for a null or empty list or on a JSONException. It can also return "[]" when no
     * shop has a checked item, because a shop is added only when isSale is set.
     */
    public String bornJsonString(ArrayList<DPShopModel> shopModels) {
        String orderJson = "";
        if (shopModels != null && shopModels.size() > 0) {
            try {
                JSONArray shopArray = new JSONArray();
                for (int index = 0; index < shopModels.size(); index++) {
                    if (shopModels.get(index) != null) {
                        JSONObject shopJson = new JSONObject();
                        shopJson.put("shopId", shopModels.get(index).getShopId());
                        shopJson.put("sellerId", shopModels.get(index).getSellerId());
                        shopJson.put("shopName", shopModels.get(index).getShopName());
                        shopJson.put("check", shopModels.get(index).isCheck());
                        boolean isSale = false;
                        if (shopModels.get(index).getGoodsVariations() != null
                                && shopModels.get(index).getGoodsVariations().size() > 0) {

                            ArrayList<DPGoodsVariationModel> buyGoods = shopModels.get(index)
                                    .getGoodsVariations();
                            JSONArray goodsArray = new JSONArray();
                            HashMap<String, String> goodsId = new HashMap<String, String>();
                            // The loop stops before the last element, which it treats as the
                            // shop's summary row. A shop with only one entry therefore contributes
                            // nothing.
                            for (int goods = 0; goods < (buyGoods.size() - 1); goods++) {
                                if (buyGoods.get(goods) != null && buyGoods.get(goods).isCheck()) {
                                    if (!isSale) {
                                        isSale = true;
                                    }
                                    // Goods are grouped by goodId. The first checked item with a
                                    // given id creates the goods object, and later checked items
                                    // with the same id are skipped here because the inner loop
                                    // below has already collected their skus.
                                    if (!goodsId.containsKey(buyGoods.get(goods).getGoodId())) {
                                        goodsId.put(buyGoods.get(goods).getGoodId(),
                                                buyGoods.get(goods).getGoodId());
                                    } else {
                                        if (goods == buyGoods.size() - 2) {
                                            shopJson.put("goods", goodsArray);
                                        }
                                        continue;
                                    }

                                    JSONObject goodsJson = new JSONObject();
                                    JSONArray skuArray = new JSONArray();
                                    String tagGoodsId = buyGoods.get(goods).getGoodId();
                                    goodsJson.put("goodId", buyGoods.get(goods).getGoodId());
                                    goodsJson.put("goodNo", buyGoods.get(goods).getGoodNo());
                                    goodsJson
                                            .put("goodName", buyGoods.get(goods).getGoodDesc());
                                    // The goods price comes from the first checked item of that
                                    // goodId.
                                    goodsJson.put("price", buyGoods.get(goods).getPrice());
                                    // The inner loop scans every entry of the shop for checked
                                    // skus with the same goodId. For example, A/s1 checked, A/s2
                                    // checked and B/s3 unchecked give one goods entry A holding
                                    // skus s1 and s2, and B is left out.
                                    for (int sku = 0; sku < buyGoods.size(); sku++) {
                                        if (buyGoods.get(sku).getGoodId() != null
                                                && buyGoods.get(sku).getGoodId()
                                                .equals(tagGoodsId)
                                                && buyGoods.get(sku).isCheck()) {
                                            JSONObject skuJson = new JSONObject();
                                            skuJson.put("skuId", buyGoods.get(sku).getSkuId());
                                            skuJson.put("skuCode", buyGoods.get(sku).getSkuCode());
                                            skuJson.put("color", buyGoods.get(sku).getSkuColor());
                                            skuJson.put("size", buyGoods.get(sku).getSkuSize());
                                            skuJson.put("amount", buyGoods.get(sku).getSkuNum());
                                            skuJson.put("skuImg", buyGoods.get(sku).getSkuImg());
                                            skuJson.put("skuInventory", buyGoods.get(sku).getSkuInventory());
                                            skuArray.put(skuJson);
                                        }
                                        if (sku == buyGoods.size() - 2) {
                                            goodsJson.put("sku", skuArray);
                                        }
                                    }
                                    goodsArray.put(goodsJson);
                                    // "goods" is attached when the outer loop reaches the last
                                    // real item, at index size - 2. Every branch does this, so the
                                    // array is attached whichever way that iteration ends.
                                    if (goods == buyGoods.size() - 2) {
                                        shopJson.put("goods", goodsArray);
                                    }
                                } else {
                                    if (goods == buyGoods.size() - 2) {
                                        shopJson.put("goods", goodsArray);
                                    }
                                }
                            }
                        }
                        if (isSale) {
                            shopArray.put(shopJson);
                        }
                    }
                }
                orderJson = shopArray.toString();
            } catch (JSONException e) {
                DPLog.e(TAG, e.toString());
            }
        }
        return orderJson;
    }


    /**
     * Rewrites one shop row without the given item: summary rows (showLayout other than 0) are
     * skipped, and so is every row whose goodId and skuId both match the deleted one.
     */
    public void deleteJsonString(DPShopModel shopModel, DPGoodsVariationModel goodsVariation) {
        if (shopModel != null) {
            if (shopModel.getGoodsVariations() != null
                    && shopModel.getGoodsVariations().size() > 0) {
                try {
                    JSONObject shopJson = new JSONObject();
                    shopJson.put("shopId", shopModel.getShopId());
                    shopJson.put("sellerId", shopModel.getSellerId());
                    shopJson.put("shopName", shopModel.getShopName());
                    // The shop's "check" is recomputed as true only when every remaining item is
                    // checked.
                    boolean isCheck = true;

                    ArrayList<DPGoodsVariationModel> buyGoods = shopModel.getGoodsVariations();
                    Iterator<DPGoodsVariationModel> LoopGoodsVariationModel = buyGoods.iterator();
                    JSONArray goodsArray = new JSONArray();
                    while (LoopGoodsVariationModel.hasNext()) {
                        DPGoodsVariationModel goodsLoopVaration = LoopGoodsVariationModel.next();
                        if (goodsLoopVaration.getShowLayout() == 0) {
                            if (!goodsLoopVaration.getGoodId().equals(goodsVariation.getGoodId())
                                    || !goodsLoopVaration.getSkuId().equals(goodsVariation.getSkuId())) {
                                // is not the deleted item
                                if (goodsLoopVaration.getShowLayout() == 0) {
                                    // is not the total
                                    if (isCheck) {
                                        if (!goodsLoopVaration.isCheck()) {
                                            isCheck = false;
                                        }
                                    }
                                    JSONObject goodsJson = new JSONObject();
                                    goodsJson.put("goodId", goodsLoopVaration.getGoodId());
                                    goodsJson.put("goodNo", goodsLoopVaration.getGoodNo());
                                    goodsJson.put("discountName", goodsLoopVaration.getDiscountName());
                                    goodsJson.put("discountPrice", goodsLoopVaration.getDiscountPrice());
                                    goodsJson.put("price", goodsLoopVaration.getPrice());
                                    goodsJson.put("skuId", goodsLoopVaration.getSkuId());
                                    goodsJson.put("skuCode", goodsLoopVaration.getSkuCode());
                                    goodsJson.put("skuColor", goodsLoopVaration.getSkuColor());
                                    goodsJson.put("skuSize", goodsLoopVaration.getSkuSize());
                                    goodsJson.put("skuNum", goodsLoopVaration.getSkuNum());
                                    goodsJson.put("skuImg", goodsLoopVaration.getSkuImg());
                                    goodsJson.put("skuInventory", goodsLoopVaration.getSkuInventory());
                                    goodsJson.put("goodDesc", goodsLoopVaration.getGoodDesc());
                                    goodsJson.put("isCheck", goodsLoopVaration.isCheck());
                                    goodsArray.put(goodsJson);
                                }
                            }
                        }

                    }
                    shopJson.put("DPGoodsVariationModel", goodsArray);
                    shopJson.put("check", isCheck);
                    if (shopJson != null) {
                        // The row is matched by shopId and by the fixed guest userId for guests,
                        // or by "owner" otherwise.
                        String updateWhere = "userId = "
                                + cartOwnerSqlValue()
                                + " and shopId = " + sqlValue(shopModel.getShopId()) + " ";
                        DPScartModel updateModel = new DPScartModel();
                        updateModel.setScartInfos(shopJson.toString());
                        finaldb.update(updateModel, updateWhere);
                    }
                } catch (JSONException e) {
                    DPLog.e(TAG, e.toString());
                }
            }
        }
    }


    /**
     * Row views carry tags: scart_goods_left_part holds -1 for a group header or the child
     * position, scart_group_title holds the group position, and scart_goods_right_part marks a
     * deletable child with "normal".
     */
    private class varitionLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean isGroup = false;
            // The cast assumes every row view has an Integer in this tag.
            if ((Integer) view.getTag(R.id.scart_goods_left_part) == -1) {
                // this title click
                // group
                final int groupPosition = (Integer) view.getTag(R.id.scart_group_title);
                if (adapter != null) {
                    if (adapter.getShopModels() != null && adapter.getShopModels().size() > 0) {
                        isGroup = true;
                        DPUIUtils.getInstance().showSelectItemDialog(
                                DPShoppingcartActivity.this,
                                getResources().getStringArray(R.array.chat_long_edit), 0,
                                new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                                            int arg2, long arg3) {
                                        // Only the option whose text equals the delete label acts.
                                        // It removes the shop's row from the database, then the
                                        // group from the adapter.
                                        if (((String) arg0.getAdapter().getItem(arg2)).equals("删除")) {
                                            //delete the shop item
                                            String deleteWhere = "userId = "
                                                    + cartOwnerSqlValue()
                                                    + " and shopId = " + sqlValue(adapter.getShopModels().get(groupPosition).getShopId()) + " ";
                                            finaldb.deleteByWhere(DPScartModel.class, deleteWhere);
                                            if (adapter.getShopModels() != null && adapter.getShopModels().size() > 0) {
                                                adapter.deleteGroup(groupPosition);
                                            }
                                        }
                                    }
                                }, false);
                    }
                }
            } else {
                // child this click
                if ((Integer) view.getTag(R.id.scart_goods_left_part) > -1) {
                    final int groupPosition = (Integer) view.getTag(R.id.scart_group_title);
                    final int childPosition = (Integer) view.getTag(R.id.scart_goods_left_part);
                    // Only children whose right-part tag is "normal" get the dialog.
                    if (view.getTag(R.id.scart_goods_right_part).equals("normal")) {
                        if (adapter != null) {
                            if (adapter.getShopModels() != null
                                    && adapter.getShopModels().get(groupPosition) != null) {
                                if (adapter.getShopModels().get(groupPosition).getGoodsVariations() != null
                                        && adapter.getShopModels().get(groupPosition).getGoodsVariations().size() > 0) {
                                    isGroup = true;
                                    DPUIUtils
                                            .getInstance()
                                            .showSelectItemDialog(
                                                    DPShoppingcartActivity.this,
                                                    getResources().getStringArray(
                                                            R.array.chat_long_edit), 0,
                                                    new AdapterView.OnItemClickListener() {

                                                        @Override
                                                        public void onItemClick(
                                                                AdapterView<?> arg0,
                                                                View arg1, int arg2, long arg3) {
                                                            if (((String) arg0.getAdapter().getItem(
                                                                    arg2)).equals("删除")) {
                                                                // Two entries mean one item plus its summary row, so
                                                                // removing the item empties the shop and the whole
                                                                // shop row is deleted. For example, A, B and a
                                                                // summary (size 3) go through deleteJsonString,
                                                                // while A and a summary (size 2) delete the shop.
                                                                if (adapter.getShopModels().get(groupPosition).getGoodsVariations().size() <= 2) {
                                                                    String deleteWhere = "userId = "
                                                                            + cartOwnerSqlValue()
                                                                            + " and shopId = " + sqlValue(adapter.getShopModels().get(groupPosition).getShopId()) + " ";
                                                                    finaldb.deleteByWhere(DPScartModel.class, deleteWhere);
                                                                    if (adapter.getShopModels() != null && adapter.getShopModels().size() > 0) {
                                                                        adapter.deleteGroup(groupPosition);
                                                                    }
                                                                } else {
                                                                    // The database row is rewritten first, from the
                                                                    // models as they are before the adapter removes the
                                                                    // child.
                                                                    deleteJsonString(adapter.getShopModels().get(groupPosition), adapter.getShopModels().get(groupPosition).getGoodsVariations().get(childPosition));
                                                                    adapter.deleteGroupAndChild(groupPosition, childPosition);
                                                                }
                                                            }
                                                        }
                                                    }, false);
                                }
                            }
                        }
                    }
                }
            }
            // Returning true consumes the long press only when a dialog was shown; otherwise it is
            // passed on as usual.
            if (isGroup == true) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void checkGoodsStockNumMethod(String timeStamp, String sku) {
        // The same name=value pairs added to ajaxParams are also listed in arrayMD5, and both are
        // handed to DPHttpUtils.getResponseContent.
        ArrayList<String> arrayMD5 = new ArrayList<String>();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "checkGoodsStockNum");
        arrayMD5.add("cmd=checkGoodsStockNum");
        ajaxParams.put("timeStamp", timeStamp);
        arrayMD5.add("timeStamp=" + timeStamp);
        ajaxParams.put("skus", sku);
        arrayMD5.add("skus=" + sku);
        DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {
            // These overrides only call the AjaxCallBack defaults; only onFailure and onSuccess
            // add behaviour.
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
                // Both server checks must finish before the cart is rebuilt. Each request sets its
                // own done flag once, and whichever finishes second acts. On failure, the progress
                // is cancelled, both results are cleared and afterRequestNetDeal shows the
                // stored cart.
                if (!isInventory) {
                    isInventory = true;
                    if (isCurrentStatus && isInventory) {
                        if (DPShoppingcartActivity.this != null) {
                            cancelLoadingProgress();
                        }
                        inventory = null;
                        goodsCurrentStatus = null;
                        afterRequestNetDeal();
                    }
                }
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
                DPCheckGoodsStockNumDataResponse request = new DPCheckGoodsStockNumDataResponse(t);
                // The flag guard means only the first callback for this request is handled.
                if (!isInventory) {
                    isInventory = true;
                    // An accepted reply stores stock keyed by sku code; any other reply leaves
                    // inventory null, so compare keeps each item's stored stock.
                    if (DPDealBaseResponse.differentResponse(request, DPShoppingcartActivity.this)) {
                        inventory = request.getSingleCheckStockResult();
                    } else {
                        inventory = null;
                    }
                    if (isCurrentStatus && isInventory) {
                        cancelLoadingProgress();
                        // both checks finished, rebuild the cart
                        afterRequestNetDeal();
                    }
                }
            }

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }
        });
    }

    private void cartGoodsCheckMethod(String timeStamp, String goodsId) {
        ArrayList<String> arrayMD5 = new ArrayList<String>();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "cartGoodsCheck");
        arrayMD5.add("cmd=cartGoodsCheck");
        ajaxParams.put("timeStamp", timeStamp);
        arrayMD5.add("timeStamp=" + timeStamp);
        ajaxParams.put("goodsIds", goodsId);
        // The goods ids JSON is sent both as a parameter and in the name=value list.
        arrayMD5.add("goodsIds=" + goodsId);
        DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {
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
                // Mirrors the stock request's failure path: it sets its own flag and acts only if
                // the stock request has already finished.
                if (!isCurrentStatus) {
                    isCurrentStatus = true;
                    if (isCurrentStatus && isInventory) {
                        cancelLoadingProgress();
                        inventory = null;
                        goodsCurrentStatus = null;
                        afterRequestNetDeal();
                    }
                }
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
                DPGoodsCurrentStatusResponse request = new DPGoodsCurrentStatusResponse(t);
                if (!isCurrentStatus) {
                    isCurrentStatus = true;
                    // The response is tagged with the command name before differentResponse judges
                    // it.
                    request.setMessage("cartGoodsCheck");
                    if (DPDealBaseResponse.differentResponse(request, DPShoppingcartActivity.this)) {
                        // Accepted: the status map, keyed by goodId, drives parseJsonToCompare.
                        // Otherwise it is null and the stored cart is shown.
                        goodsCurrentStatus = request.getCurrentGoodsStatus();
                    } else {
                        goodsCurrentStatus = null;
                    }
                    if (isCurrentStatus && isInventory) {
                        cancelLoadingProgress();
                        // both checks finished, rebuild the cart
                        afterRequestNetDeal();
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
