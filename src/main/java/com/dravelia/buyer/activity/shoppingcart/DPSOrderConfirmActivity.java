/*
 * Checkout screen that turns the order passed in its Intent into a per-shop JSON payload plus a
 * flat list of SKU rows, adds up quantity and price, and shows the amount to pay. With a stored
 * token it requests the default address and the activity rules. Their callbacks, and the address
 * and coupon pickers returned through onActivityResult, recompute the payable text as total minus
 * activity discount minus coupon, adding 6 or 8 postage below 39 once a city is known. Submitting
 * posts createOrderNew once, then opens the payment screen, whose OK result closes this one with
 * RESULT_OK. onNewIntent reports a payment result with payOrder.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPOrderGoodsViewAdapter;
import com.dravelia.buyer.datamodel.DPActivityRuleModel;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datarequest.DPGetActivityRuleResponse;
import com.dravelia.buyer.datarequest.DPGetDefaultAddressResponse;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPOrderConfirmResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.fragment.DPShoppingCartFragment;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPPay;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车结算页面
 * 
 */
public class DPSOrderConfirmActivity extends DPParentActivity {
	private static final String TAG = DPSOrderConfirmActivity.class.getSimpleName();
	/**
	 * 商铺数据
	 */
	private DPShopModel shopModel;
	/**
	 * 规则数据
	 */
	private DPActivityRuleModel ruleModel;
	/**
	 * 订单对象
	 */
	private DPOrderModel orderModel;
	private TextView orderCons;
	private RelativeLayout orderConsEdit;
	private TextView orderMoblie;
	private TextView orderConsAddr;
	private RelativeLayout orderPayMethodEdit;
	private TextView orderPayMethod;
	private RelativeLayout orderDisMethodEdit;
	private TextView orderDisMethod;
	private ListView listView;
	private DPOrderGoodsViewAdapter orderGoodsViewAdapter;
	private ArrayList<DPGoodsVariationModel> goodsModels;
	private TextView orderNum;
	private TextView orderTotal;
	private Button orderCallSeller;
	private Button orderNowPay;
	private EditText orderConfirmRemarks;

	/**
	 * 来源方式
	 */
	private String method;
	/** 下单提交数据 */
	private JSONArray skuArray;
	private JSONObject skujson;
	private JSONArray goodArray = new JSONArray();
	private JSONObject goodjson;

	/**
	 * Becomes true only after createOrderNew succeeds; from then on orderSub sends nothing, so
	 * repeated taps on the pay button cannot create a second order.
	 */
	private boolean isSub = false;
	private TextView goodsTotalNum_tv;
	private TextView orderTotalPrice_tv;

	/**
	 * Activity discount subtracted from the total in every payable-amount calculation; it stays 0
	 * until the rule response arrives and one of its entries matches, and is then that entry's
	 * subPrice.
	 */
	private int priceForActivity = 0;
	/**
	 * Code of the coupon chosen in the coupon screen; empty means no coupon, and orderSub only
	 * sends couponCode when this is non-empty.
	 */
	private String couponNum = "";
	/**
	 * Category returned with the coupon: "1" is shown as a threshold coupon ("满 fullPrice 减
	 * couponPrice"), any other non-empty value as a direct reduction.
	 */
	private String couponCategory = "";
	/**
	 * Coupon threshold returned by the coupon screen; it is only used in the coupon label text.
	 */
	private int fullPrice = 0;
	/**
	 * Coupon value as a whole number, subtracted from the total alongside priceForActivity and
	 * displayed with ".00" appended, e.g. 5 becomes "-￥5.00".
	 */
	private int couponPrice = 0;
	private RelativeLayout order_coupon_edit_rl;
	private TextView order_coupon_tv;

	private View include_confirm_order_select_bottom_menu;
	private Button bt_order_confirm_select_view_pay;
	private Button bt_order_confirm_select_view_cancel;
	private View include_confirm_order_select_bottom_sub_menu;
	private TextView activity_orderconfirm_order_price_tv;
	private TextView activity_orderconfirm_reduce_tv;
	private TextView activity_orderconfirm_couponprice_tv;
	private TextView show_tip_for_lowest_price;
	private TextView realPrice_tv;
	private TextView activity_orderconfirm_postage_tv;
	/**
	 * Postage as display text, "6.00" for Beijing or "8.00" otherwise; the numeric 6 or 8 added to
	 * the payable amount is written separately in each branch.
	 */
	private String postage;
	/**
	 * Region part of the current address, from the default-address response or the address picker;
	 * while it is null or empty no postage is added.
	 */
	private String city;

	// 关闭界面 标识
	private boolean isFromScartSuccess = false;
	// 收货地址
	private LinearLayout order_confirm_have_no_address;
	/**
	 * True when the address region starts with "北京"; selects 6 instead of 8 postage.
	 */
	private boolean isBeijing = false;

	/**
	 * Fixes the delivery and payment defaults and blanks the receiver, builds the views and the
	 * order payload, then starts the two network requests when a token is stored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dpsorder_confirm);
		// The caller must supply this Parcelable extra; every following step dereferences it.
		orderModel = getIntent().getParcelableExtra("orderModel");

		method = getIntent().getStringExtra("method");
		// A missing "method" extra becomes "", so the equals checks in orderSub need no null
		// guard.
		method = method == null ? "" : method;
		orderModel.setDisMethod("中邮物流");
		orderModel.setPayMethod("在线支付");
		// Blank receiver fields mark the order as having no address; the pay button is refused
		// until the default address or the picker fills receiverId.
		orderModel.setReceiverId("");
		orderModel.setReceiverAddress("");
		orderModel.setReceiverName("");
		orderModel.setReceiverTel("");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.order_confirm_name));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}

		// initView must run first, because initData sets listeners and text on the views it finds.
		initView();
		initData();
		// Both requests share one loading dialog: the rule callback dismisses it on success, and
		// either callback dismisses it on failure, while a successful address response leaves it
		// up.
		if (!DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
			showLoadingProgress(this, R.string.dp_loading_tips);
			getDefaultAddressMethod(
					DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
					DPResourceUtil.getDateFormatString(new Date()));
			getRuleMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
					DPResourceUtil.getDateFormatString(new Date()));
		}

	}

	/**
	 * initView
	 */
	public void initView() {
		// 初始化后滚动到顶部
		final ScrollView scrollView = (ScrollView) findViewById(R.id.confirm_order_scrollview);
		// Posting the scroll makes it run after the first layout pass, when the content height is
		// known, so the page opens at its top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});

		order_coupon_edit_rl = (RelativeLayout) findViewById(R.id.order_coupon_edit_rl);
		goodsTotalNum_tv = (TextView) findViewById(R.id.goodsTotalNum_tv);
		orderTotalPrice_tv = (TextView) findViewById(R.id.orderTotalPrice_tv);
		orderCons = (TextView) findViewById(R.id.order_cons);
		orderConsEdit = (RelativeLayout) findViewById(R.id.order_cons_edit);
		orderMoblie = (TextView) findViewById(R.id.order_cons_mobile);
		orderConsAddr = (TextView) findViewById(R.id.order_cons_addr);
		orderPayMethodEdit = (RelativeLayout) findViewById(R.id.order_pay_method_edit);
		orderPayMethod = (TextView) findViewById(R.id.order_pay_method);
		orderDisMethodEdit = (RelativeLayout) findViewById(R.id.order_disp_method_edit);
		orderDisMethod = (TextView) findViewById(R.id.order_disp_method);
		listView = (ListView) findViewById(R.id.order_confim_listView);
		orderNum = (TextView) findViewById(R.id.order_num);
		orderTotal = (TextView) findViewById(R.id.order_total);
		orderCallSeller = (Button) findViewById(R.id.order_call_seller);
		orderNowPay = (Button) findViewById(R.id.order_now_pay);
		orderConfirmRemarks = (EditText) findViewById(R.id.order_confirm_remarks);
		include_confirm_order_select_bottom_menu = findViewById(R.id.include_confirm_order_select_bottom_menu);
		bt_order_confirm_select_view_pay = (Button) findViewById(R.id.bt_order_confirm_select_view_pay);
		bt_order_confirm_select_view_cancel = (Button) findViewById(R.id.bt_order_confirm_select_view_cancel);
		include_confirm_order_select_bottom_sub_menu = findViewById(R.id.include_confirm_order_select_bottom_sub_menu);
		activity_orderconfirm_order_price_tv = (TextView) findViewById(R.id.activity_orderconfirm_order_price_tv);
		activity_orderconfirm_reduce_tv = (TextView) findViewById(R.id.activity_orderconfirm_reduce_tv);
		activity_orderconfirm_couponprice_tv = (TextView) findViewById(R.id.activity_orderconfirm_couponprice_tv);
		order_coupon_tv = (TextView) findViewById(R.id.order_coupon_tv);
		show_tip_for_lowest_price = (TextView) findViewById(R.id.show_tip_for_lowest_price);
		realPrice_tv = (TextView) findViewById(R.id.realPrice_tv);
		activity_orderconfirm_postage_tv = (TextView) findViewById(R.id.activity_orderconfirm_postage_tv);

		// 收货地址
		order_confirm_have_no_address = (LinearLayout) findViewById(R.id.order_confirm_have_no_address);
		// The activity itself is the click listener for these views and for the ones registered in
		// initData; onClick dispatches on the view id.
		bt_order_confirm_select_view_pay.setOnClickListener(this);
		bt_order_confirm_select_view_cancel.setOnClickListener(this);
		order_confirm_have_no_address.setOnClickListener(this);
		order_coupon_edit_rl.setOnClickListener(this);
	}

	/**
	 * initData
	 */
	public void initData() {
		// Parses orderModel's goods JSON once into the adapter's row list and the shopsOrderArray
		// payload, accumulates the quantity and price totals, and fills every price and address
		// text with its starting value.
		goodsModels = new ArrayList<DPGoodsVariationModel>();

		// With no goods JSON the adapter receives a null list and both totals stay at 0.
		if (orderModel.getJsonGoodsItems() == null) {
			goodsModels = null;
		} else {
			JSONArray shopJsons = null;
			try {
				shopJsons = new JSONArray(orderModel.getJsonGoodsItems());
				// The payload array is created only after the goods string parses; orderSub later
				// sends it as goodInfo.
				shopsOrderArray  = new JSONArray();
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
			// Each shop object becomes one payload entry holding shopId, sellerId, shopName and
			// its goods.
			for (int shop = 0; shop < shopJsons.length(); shop++) {
				try {
					JSONObject shopJson = shopJson = shopJsons.getJSONObject(shop);
					JSONObject shopOrderJson = new JSONObject();
					shopOrderJson.put("shopId", DPJsonHelper.jsonToString(shopJson, "shopId"));
					shopOrderJson.put("sellerId", DPJsonHelper.jsonToString(shopJson, "sellerId"));
					shopOrderJson.put("shopName", DPJsonHelper.jsonToString(shopJson, "shopName"));
					
					JSONArray goodsOrderArray= new JSONArray();
					// getJSONArray throws when "goods" is absent, which drops into the catch below
					// and skips the whole shop.
					JSONArray goodsArray = shopJson.getJSONArray("goods");
					if (goodsArray!=null) {
						for (int good = 0; good < goodsArray.length(); good++) {
							JSONObject goodJson = goodsArray.getJSONObject(good);
							String goodId=DPJsonHelper.jsonToString(goodJson, "goodId");
							String goodName=DPJsonHelper.jsonToString(goodJson, "goodName");
							String goodNo=DPJsonHelper.jsonToString(goodJson, "goodNo");
							double price = DPJsonHelper.jsonToDouble(goodJson, "price");
							
							JSONObject goodOrderJson = new JSONObject();
							goodOrderJson.put("goodId", goodId);
							goodOrderJson.put("goodNo", goodNo);
							goodOrderJson.put("price", price);
							// Every good in the payload is sent with the fixed type "sell".
							goodOrderJson.put("goodType", "sell");
							JSONArray skuOrderJsons = new JSONArray();
							JSONArray skuArray = goodJson.getJSONArray("sku");
							// Each SKU yields one list row (DPGoodsVariationModel) and one payload
							// object; skuId, skuCode, color, amount and size go to both, while
							// skuImg and skuInventory go only to the row.
							for (int sku = 0; sku < skuArray.length(); sku++) {
								DPGoodsVariationModel goodsVariation = new DPGoodsVariationModel();
								goodsVariation.setGoodId(goodId);
								goodsVariation.setGoodDesc(goodName);
								goodsVariation.setGoodNo(goodNo);
								goodsVariation.setPrice(price);
								
								goodsVariation.setSkuId(DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "skuId"));
								JSONObject skuOrderJson = new JSONObject();
								skuOrderJson.put("skuId", DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "skuId"));
								
								
								goodsVariation.setSkuCode(DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "skuCode"));
								skuOrderJson.put("skuCode", DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "skuCode"));
								
								
								goodsVariation.setSkuColor(DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "color"));
								skuOrderJson.put("color", DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "color"));
								
								goodsVariation.setSkuImg(DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "skuImg"));
								
								int skuNum = DPJsonHelper.jsonToInt(skuArray.getJSONObject(sku), "amount");
								skuOrderJson.put("amount", skuNum);
								goodsVariation.setSkuNum(skuNum);
								//数据
								goodsAllNum=goodsAllNum+skuNum;
								goodsTotial = goodsTotial+skuNum*price;
								
							
								goodsVariation.setSkuInventory(DPJsonHelper.jsonToInt(skuArray.getJSONObject(sku), "skuInventory"));
								
								goodsVariation.setSkuSize(DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "size"));
								skuOrderJson.put("size", DPJsonHelper.jsonToString(skuArray.getJSONObject(sku), "size"));
								skuOrderJsons.put(skuOrderJson);
								goodsModels.add(goodsVariation);

							}
							goodOrderJson.put("sku", skuOrderJsons);
							goodsOrderArray.put(goodOrderJson);
						}
					}
					shopOrderJson.put("goods", goodsOrderArray);
					shopsOrderArray.put(shopOrderJson);

					
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
			}

		}
		// The totals are written into the order before it is displayed and before it is passed to
		// the coupon and payment screens.
		orderModel.setGoodsNum(goodsAllNum);
		orderModel.setTotalPrice(goodsTotial);
		/** 下订单 */
		orderNowPay.setOnClickListener(this);
		// 修改收货人
		orderConsEdit.setOnClickListener(this);
		// The receiver fields are still "" here, so these lines show only their format labels
		// until an address arrives.
		orderCons.setText(String.format(getResources().getString(R.string.order_cons_title),
				orderModel.getReceiverName()));
		orderMoblie.setText(String.format(getResources().getString(R.string.order_cons_mobile_title),
				orderModel.getReceiverTel()));
		orderConsAddr.setText(String.format(getResources().getString(R.string.order_cons_addr_title),
				orderModel.getReceiverAddress()));

		// 支付方式渲染
		orderPayMethodEdit.setOnClickListener(this);
		orderPayMethod.setText(String.format(getResources().getString(R.string.order_pay_method_title),
				orderModel.getPayMethod()));

		// 配送方式渲染
		orderDisMethodEdit.setOnClickListener(this);
		orderDisMethod.setText(String.format(getResources().getString(R.string.order_disp_method_title),
				orderModel.getDisMethod()));

		orderNum.setText(String.format(getResources().getString(R.string.scart_num), orderModel.getGoodsNum()));
		goodsTotalNum_tv
				.setText(DPResourceUtil.getString(this, R.string.order_pay_total_num) + orderModel.getGoodsNum());
		// The goods_price format receives the double total, while the other totals below use a
		// fixed two-decimal format.
		orderTotal.setText("￥" + String.format(getString(R.string.goods_price), orderModel.getTotalPrice()));
		orderTotalPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice()));
		activity_orderconfirm_order_price_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice()));
		activity_orderconfirm_reduce_tv.setText("-￥0.00");
		Double realPrice = 0.0;
		if (orderModel.getCouponPrice() != null) {
			realPrice = orderModel.getTotalPrice() - Double.valueOf(orderModel.getCouponPrice());
		} else {
			realPrice = orderModel.getTotalPrice();
		}
		realPrice_tv.setText("￥" + String.format("%.2f", realPrice - priceForActivity));

		// couponNum starts as "", so on first display the coupon row prompts for a choice and
		// shows a zero deduction.
		if (couponNum == null || "".equals(couponNum)) {
			order_coupon_tv.setText("优 惠 券：请选择优惠券");
			activity_orderconfirm_couponprice_tv.setText("-￥0.00");
		} else {
			order_coupon_tv.setText("优 惠 券：优惠金额为￥" + couponPrice + ".00");
			activity_orderconfirm_couponprice_tv.setText("-￥" + couponPrice + ".00");
		}

		// 小于1元不能购买
		if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 1) {
			realPrice_tv.setText("￥1.00");
			show_tip_for_lowest_price.setVisibility(View.VISIBLE);
		} else {
			show_tip_for_lowest_price.setVisibility(View.GONE);
			realPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
		}

		// The adapter gets the row list built above (possibly null) and fills the order goods
		// list.
		orderGoodsViewAdapter = new DPOrderGoodsViewAdapter(this);
		orderGoodsViewAdapter.setDataList(goodsModels);
		listView.setAdapter(orderGoodsViewAdapter);

	}

	/**
	 * No menu items are added; returning true lets the menu be created empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The home button closes the screen, reporting RESULT_OK only after an order from the shopping
	 * cart has been created; other items go to the parent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (isFromScartSuccess) {
				this.setResult(RESULT_OK);
			}
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The nested if is the body of the key check, so the result is set only for the back key,
		// and the parent handles the key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK)

			if (isFromScartSuccess) {
				this.setResult(RESULT_OK);
			}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Routes clicks: the address rows, delivery row and coupon row open pickers for result, the
	 * bottom-menu buttons pay or switch menus, and order_now_pay validates and submits. Validation
	 * failures return before super.onClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 设置收货人信息 */
		case R.id.order_cons_edit:
		// The address-edit row and the no-address placeholder both open the address list, only
		// when judgeTokenIsNull returns true for the stored token.
		case R.id.order_confirm_have_no_address:
			if (judgeTokenIsNull(this,
					DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
				Intent it = new Intent(this, DPAddressListActivity.class);
				// 标识
				it.putExtra("method", DPSOrderConfirmActivity.class.getSimpleName());
				// The current address id is passed only when one is set, so a blank order opens
				// the list without it.
				if (orderModel.getReceiverId() != null && !orderModel.getReceiverId().equals("")) {
					it.putExtra("addressid", orderModel.getReceiverId());
				}
				startActivityForResult(it, 1004);
			}

			break;
		/** 设置配送方式 */
		case R.id.order_disp_method_edit:
			startActivityForResult(new Intent(this, DPDeliverhMethodActivity.class), 1006);
			break;
		case R.id.order_coupon_edit_rl:
			if (judgeTokenIsNull(this,
					DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
				Intent intent = new Intent(this, DPSelectCouponsActivity.class);
				intent.putExtra("couponNum", couponNum);
				// The coupon screen receives the current code and the total before any discount.
				intent.putExtra("totalprice", orderModel.getTotalPrice());

				startActivityForResult(intent, 1009);
			}
			break;

		// Opens the payment screen with the order as it stands, without going through orderSub.
		case R.id.bt_order_confirm_select_view_pay:
			orderNowPay();
			break;

		// Cancel swaps the bottom selection menu for the sub-menu.
		case R.id.bt_order_confirm_select_view_cancel:
			include_confirm_order_select_bottom_menu.setVisibility(View.GONE);
			include_confirm_order_select_bottom_sub_menu.setVisibility(View.VISIBLE);
			break;

		/** 去结算 */
		case R.id.order_now_pay:
			// An empty receiverId means no address was loaded or picked. A remark longer than 100
			// characters after trimming is also refused. Only then is the order submitted.
			if (orderModel.getReceiverId().equals("")) {
				Toast.makeText(this, R.string.order_addr_not_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (orderConfirmRemarks.getText().toString().trim().length() > 100) {
					Toast.makeText(this, R.string.order_leave_seller_remark, Toast.LENGTH_SHORT).show();
					return;
				} else {
					orderSub();
				}
			}

			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Passes orderModel, which carries the server id once orderSub has succeeded, to the payment
	 * screen under request code 1005; an OK result from it closes this screen too.
	 */
	public void orderNowPay() {
		Intent it = new Intent(this, DPPaymentMethodActivity.class);
		it.putExtra("method", "main_index");
		Bundle bundle = new Bundle();
		bundle.putParcelable("orderModel", orderModel);
		it.putExtras(bundle);
		startActivityForResult(it, 1005);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied. The one exception is a cancelled address pick
		// (1004), which clears the receiver instead.
		Log.d(TAG, "onActivityResult");
		if (resultCode == RESULT_OK) {
			/** 选择收货地址返回 */
			if (requestCode == 1004) {
				// The placeholder is hidden as soon as the picker returns OK, even when it
				// returned no bundle.
				order_confirm_have_no_address.setVisibility(View.GONE);
				Bundle bundle = null;
				if (data!=null) {
					bundle = data.getBundleExtra("bundle");
				}
				// 保存地址信息
				if (bundle != null) {
					orderModel.setReceiverId(bundle.getString("addressid", ""));
					orderModel.setReceiverName(bundle.getString("name", ""));
					orderModel.setReceiverTel(bundle.getString("contactway", ""));
					// receiverAddress holds only the city value, while the address text on screen
					// shows city followed by detail.
					orderModel.setReceiverAddress(bundle.getString("city", ""));
					orderCons.setText(String.format(getResources().getString(R.string.order_cons_title),
							bundle.getString("name", "")));
					orderMoblie.setText(String.format(getResources().getString(R.string.order_cons_mobile_title),
							bundle.getString("contactway", "")));
					// 城市加详细地址
					orderConsAddr.setText(String.format(getResources().getString(R.string.order_cons_addr_title),
							bundle.getString("city", "") + bundle.getString("detail", "")));
					city = bundle.getString("city", "");
					// The prefix check on the region decides the postage tier used just below.
					if (bundle.getString("city", "").startsWith("北京")) {
						isBeijing = true;
					} else {
						isBeijing = false;
					}
				}

				// 邮费计算
				if (city != null && !city.equals("")) {
					if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 1) {
						if (isBeijing) {
							realPrice_tv.setText("￥7.00");
							postage = "6.00";
						} else {
							realPrice_tv.setText("￥9.00");
							postage = "8.00";
						}
						activity_orderconfirm_postage_tv.setText("+￥" + postage);
						show_tip_for_lowest_price.setVisibility(View.VISIBLE);
						orderDisMethod.setText("配送方式：中邮物流(￥" + postage + ")");
					} else if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 39) {
						if (isBeijing) {
							postage = "6.00";
							realPrice_tv.setText("￥"
									+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice + 6));
						} else {
							postage = "8.00";
							realPrice_tv.setText("￥"
									+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice + 8));
						}
						orderDisMethod.setText("配送方式：中邮物流(￥" + postage + ")");
						activity_orderconfirm_postage_tv.setText("+￥" + postage);
					} else {
						show_tip_for_lowest_price.setVisibility(View.GONE);
						realPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
						orderDisMethod.setText("配送方式：中邮物流");
						activity_orderconfirm_postage_tv.setText("+￥0.00");
					}
				} else {
					realPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
					activity_orderconfirm_postage_tv.setText("+￥0.00");
					orderDisMethod.setText("配送方式：中邮物流");
				}

			} else if (requestCode == 1005) {
				// A successful payment screen closes this one and passes RESULT_OK on to its
				// caller.
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 1006) {
				/** 编辑配送方式的事件 */
				Bundle bundle = data.getExtras();
				bundle.getString("id", "");
				orderModel.setDisMethod(bundle.getString("title", ""));
				orderDisMethod.setText(String.format(getResources().getString(R.string.order_disp_method_title),
						orderModel.getDisMethod()));
			} else if (requestCode == 1009) {
				Bundle bundle = data.getExtras();
				// The price defaults to 0 when absent, so returning with no coupon removes any
				// earlier deduction from the calculation below.
				couponPrice = bundle.getInt("couponFromList_price", 0);
				couponNum = bundle.getString("couponFromList_code");
				fullPrice = bundle.getInt("couponFromList_fullprice");
				couponCategory = bundle.getString("couponFromList_couponCategory");
				// An empty code resets the coupon texts; a non-empty code with a null or empty
				// category leaves the previous texts in place.
				if (couponNum == null || "".equals(couponNum)) {
					order_coupon_tv.setText("优 惠 券：请选择优惠券");
					activity_orderconfirm_couponprice_tv.setText("-￥0.00");
				} else {
					if (couponCategory != null && !couponCategory.equals("")) {

						if (couponCategory.equals("1")) {
							order_coupon_tv.setText("优 惠 券：满" + fullPrice + "减" + couponPrice);
						} else {
							order_coupon_tv.setText("优 惠 券：立减" + couponPrice);
						}
						activity_orderconfirm_couponprice_tv.setText("-￥" + couponPrice + ".00");
					}

				}

				// Recomputes the payable text with the new couponPrice, using the same tiers as
				// the address branch above.
				if (city != null && !city.equals("")) {
					if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 1) {
						if (isBeijing) {
							realPrice_tv.setText("￥7.00");
							postage = "6.00";
						} else {
							realPrice_tv.setText("￥9.00");
							postage = "8.00";
						}
						activity_orderconfirm_postage_tv.setText("+￥" + postage);
						show_tip_for_lowest_price.setVisibility(View.VISIBLE);
						orderDisMethod.setText("配送方式：中邮物流(￥" + postage + ")");
					} else if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 39) {
						if (isBeijing) {
							postage = "6.00";
							realPrice_tv.setText("￥"
									+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice + 6));
						} else {
							postage = "8.00";
							realPrice_tv.setText("￥"
									+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice + 8));
						}
						orderDisMethod.setText("配送方式：中邮物流(￥" + postage + ")");
						activity_orderconfirm_postage_tv.setText("+￥" + postage);
					} else {
						show_tip_for_lowest_price.setVisibility(View.GONE);
						realPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
						activity_orderconfirm_postage_tv.setText("+￥0.00");
						orderDisMethod.setText("配送方式：中邮物流");
					}
				} else {
					realPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
					activity_orderconfirm_postage_tv.setText("+￥0.00");
					orderDisMethod.setText("配送方式：中邮物流");
				}

			} else if (requestCode == 5) {
				showLoadingProgress(this, R.string.dp_loading_tips);
				getDefaultAddressMethod(
						DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
						DPResourceUtil.getDateFormatString(new Date()));
				getRuleMethod(
						DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
						DPResourceUtil.getDateFormatString(new Date()));
			}
		} else if (requestCode == 1004) {
			order_confirm_have_no_address.setVisibility(View.VISIBLE);
			orderModel.setReceiverId("");
			orderModel.setReceiverName("");
			orderModel.setReceiverTel("");
			orderModel.setReceiverAddress("");
			orderCons.setText("");
			orderMoblie.setText("");
			orderConsAddr.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When DPPay.payResult accepts the new intent, the orderId it carries is reported with
	 * payOrder, using the token field of the parent activity. The response goes to
	 * DPDealBaseResponse, and the parent still receives the intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (DPPay.initPay().payResult(intent, this)) {
			String orderId = intent.getStringExtra("orderId");
			showLoadingProgress(this, R.string.dp_loading_tips);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "payOrder");
			ajaxParams.put("orderId", orderId);
			ajaxParams.put("token", token);
			ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
			DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DPSOrderConfirmActivity.this.cancelLoadingProgress();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(TAG, t);
					DPSOrderConfirmActivity.this.cancelLoadingProgress();
					DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(t);
					if (response != null) {
						DPDealBaseResponse.differentResponse(response, DPSOrderConfirmActivity.this);
					}
				}
			});
		}
		super.onNewIntent(intent);
	}

	/**
	 * Posts createOrderNew with the shop payload, address id, remark, token and optional coupon
	 * code, then opens the payment screen. Submission is skipped once isSub is set.
	 */
	public void orderSub() {

		if (!isSub) {
			AjaxParams ajaxParams = new AjaxParams();
			Log.d(TAG, goodArray.toString());
			ajaxParams.put("cmd", "createOrderNew");
			// shopsOrderArray is the per-shop goods payload built in initData.
			ajaxParams.put("goodInfo", shopsOrderArray.toString());
			ajaxParams.put("addressId", orderModel.getReceiverId());
			ajaxParams.put("remark", orderConfirmRemarks.getText().toString());
			ajaxParams.put("token",
					DPSharedPreferences.getInstance(getApplicationContext()).getStringDefaultValue("token"));

			if (couponNum != null && !"".equals(couponNum)) {
				ajaxParams.put("couponCode", couponNum);
			}
			ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()).toString());
			showLoadingProgress(this, R.string.dp_loading_tips);
			DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(TAG, t);
					DPSOrderConfirmActivity.this.cancelLoadingProgress();
					DPOrderConfirmResponse response = new DPOrderConfirmResponse(t);
					if (response != null) {
						// On success, the ordered rows are removed from the stored cart for the
						// current owner. This happens only when the caller came from the shopping
						// cart: method must equal the fragment's full class name or the cart
						// activity's simple name.
						if (DPDealBaseResponse.differentResponse(response, DPSOrderConfirmActivity.this)) {
							// 如果是来源于购物车的话，删除对应的表格
							if (method.equals(DPShoppingCartFragment.class.getName())
									|| method.equals(DPShoppingcartActivity.class.getSimpleName())) {
								/**
								 * 删除成功 修改购物车的数量
								 */
								DPShoppingCartHelp.deleteScartOrderSuccess(DPSharedPreferences.getInstance(DPSOrderConfirmActivity.this)
										.getStringDefaultValue("owner"), DPDatabase.getInstance(DPSOrderConfirmActivity.this));
								// Makes home and back return RESULT_OK so the cart caller can
								// react to the removed items.
								isFromScartSuccess = true;
							}
							// Set before opening payment, so a later tap does not submit the same
							// order again.
							isSub = true;
							// The server's order id is stored on the model that orderNowPay hands
							// to the payment screen.
							orderModel.setId(response.getOrder().getId());
							orderNowPay(); 
						}

					}
				}

			});
		}
	}
    /**
     * Payload built by initData; it stays null when the goods string is missing or fails to parse.
     */
    private JSONArray shopsOrderArray;
	/**
	 * Quantity and price totals summed by initData over every SKU; they start at 0 and are never
	 * reset, which relies on initData running once.
	 */
	private int goodsAllNum;
	private double goodsTotial;
	/**
	 * 获取收货地址
	 * 
	 * @param token
	 * @param timeStamp
	 */
	private void getDefaultAddressMethod(String token, String timeStamp) {

		// Keeps a "key=value" string for each parameter, in the same order they are put, and
		// passes it to DPHttpUtils together with the params.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 构造上传请求参数
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "myDefaultAddress");
		arrayMD5.add("cmd=myDefaultAddress");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

		// The overrides other than onFailure and onSuccess only delegate to AjaxCallBack.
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
				// A failed request dismisses the shared loading dialog and shows a network error
				// toast.
				cancelLoadingProgress();
				DPUIUtils.getInstance().showToast(getApplicationContext(), "网络连接错误");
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
				DPGetDefaultAddressResponse baseResponse = new DPGetDefaultAddressResponse(t);
				if (baseResponse != null) {
					// A handled response with an address id fills the receiver on screen and on
					// the order; otherwise the no-address placeholder is shown.
					if (DPDealBaseResponse.differentResponse(baseResponse, DPSOrderConfirmActivity.this)
							&& baseResponse.getAddressId() != null) {
						orderCons.setText(String.format(getResources().getString(R.string.order_cons_title),
								baseResponse.getName()));
						orderMoblie.setText(String.format(getResources().getString(R.string.order_cons_mobile_title),
								baseResponse.getPhone()));
						orderConsAddr.setText(String.format(getResources().getString(R.string.order_cons_addr_title),
								baseResponse.getAddress() + baseResponse.getDetail()));
						orderModel.setReceiverId(baseResponse.getAddressId());
						orderModel.setReceiverName(baseResponse.getName());
						orderModel.setReceiverTel(baseResponse.getPhone());
						orderModel.setReceiverAddress(baseResponse.getAddress() + baseResponse.getDetail());
						// The null check comes first because getAddress may be null here, and
						// startsWith would throw on it.
						if (baseResponse.getAddress() != null && baseResponse.getAddress().startsWith("北京")) {
							isBeijing = true;
						} else {
							isBeijing = false;
						}
						// Storing the region here lets later coupon and address updates apply
						// postage without another request.
						city = baseResponse.getAddress();

						// An empty region adds no postage; the other branches use the same tiers
						// as onActivityResult.
						if (baseResponse.getAddress() == null || baseResponse.getAddress().equals("")) {
							realPrice_tv.setText("￥"
									+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
							activity_orderconfirm_postage_tv.setText("+￥0.00");
							orderDisMethod.setText("配送方式：中邮物流");
							// 小于1元不能购买
						} else if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 1) {
							 if(isBeijing){
								 realPrice_tv.setText("￥7.00");
								 postage = "6.00";
							 }else{
								 realPrice_tv.setText("￥9.00");
								 postage = "8.00";
							 }
							 activity_orderconfirm_postage_tv.setText("+￥" + postage);
							show_tip_for_lowest_price.setVisibility(View.VISIBLE);
							orderDisMethod.setText("配送方式：中邮物流(￥" + postage + ")");

						} else if (orderModel.getTotalPrice() - priceForActivity - couponPrice < 39) {
							if(isBeijing){
								postage = "6.00";
								realPrice_tv.setText("￥"
										+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice + 6));
							 }else{
								 postage = "8.00";
								 realPrice_tv.setText("￥"
											+ String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice + 8));
							 }
							
							orderDisMethod.setText("配送方式：中邮物流(￥" + postage + ")");
							activity_orderconfirm_postage_tv.setText("+￥" + postage);
						} else {

							show_tip_for_lowest_price.setVisibility(View.GONE);
							realPrice_tv.setText("￥" + String.format("%.2f", orderModel.getTotalPrice() - priceForActivity - couponPrice));
							activity_orderconfirm_postage_tv.setText("+￥0.00");
							orderDisMethod.setText("配送方式：中邮物流");
						}
					} else {
						order_confirm_have_no_address.setVisibility(View.VISIBLE);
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
	 * Requests the activity rules. The same token and timestamp parameters are passed as a
	 * key=value list plus params, as in getDefaultAddressMethod. On success the first discount
	 * entry whose threshold the order total reaches becomes priceForActivity.
	 */
	private void getRuleMethod(String token, String timeStamp) {

		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 构造上传请求参数
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "getActivityApp");
		arrayMD5.add("cmd=getActivityApp");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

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
				cancelLoadingProgress();
				DPUIUtils.getInstance().showToast(getApplicationContext(), "网络连接错误");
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
				// Unlike the address callback, this success path dismisses the shared loading
				// dialog.
				cancelLoadingProgress();

				DPGetActivityRuleResponse baseResponse = new DPGetActivityRuleResponse(t);
				if (baseResponse != null) {
					if (DPDealBaseResponse.differentResponse(baseResponse, DPSOrderConfirmActivity.this)) {
						ruleModel = baseResponse.getRuleModel();

						if (ruleModel != null && ruleModel.getDiscounts() != null) {
							// tempPosition holds one index into the discount list per slot. Each
							// slot's index comes from comparing entry i with the entries after it.
							// The last slot instead takes the previous index plus one, capped at the last entry.
							int[] tempPosition = new int[ruleModel.getDiscounts().size()];
							int temp = 0;
							// Each inner loop keeps only its last comparison: slot i gets the last
							// entry's index when entry i's fullPrice is lower, otherwise i. With
							// fullPrices [50, 100], slot 0 gets 1, and the last slot gets min(1 +
							// 1, 1) = 1, giving [1, 1].
							for (int i = 0; i < ruleModel.getDiscounts().size(); i++) {
								if (ruleModel.getDiscounts().size() != i + 1) {
									for (int j = i + 1; j < ruleModel.getDiscounts().size(); j++) {
										if (ruleModel.getDiscounts().get(i).getFullPrice() < ruleModel.getDiscounts().get(j).getFullPrice()) {
											temp = j;
										} else {
											temp = i;
										}
									}
								} else {
									temp = Math.min(temp + 1, ruleModel.getDiscounts().size() - 1);
								}
								tempPosition[i] = temp;
							}

							// Slots are scanned in order, and the first whose entry's fullPrice is
							// at most the total before discounts wins. With [1, 1] and thresholds
							// [50, 100], a total of 120 applies entry 1's subPrice. A total of 80
							// matches nothing, leaving priceForActivity at 0 and the reduce text
							// at -￥0.00.
							for (int i = 0; i < tempPosition.length; i++) {
								if (ruleModel.getDiscounts().get(tempPosition[i]).getFullPrice() <= orderModel.getTotalPrice()) {
									priceForActivity = ruleModel.getDiscounts().get(tempPosition[i]).getSubPrice();
									activity_orderconfirm_reduce_tv.setText("-￥" + ruleModel.getDiscounts().get(tempPosition[i]).getSubPrice());
									// This text subtracts the activity discount and any chosen
									// coupon, keeps the 1.00 minimum, and adds postage once a
									// city is known.
									double rest = orderModel.getTotalPrice() - priceForActivity - couponPrice;
									// For example, rest 30 with a Beijing address gives 30 + 6 =
									// 36.00. Rest 0.4 outside Beijing gives max(0.4, 1) + 8 =
									// 9.00.
									double post = (city != null && !city.equals("") && rest < 39) ? (isBeijing ? 6 : 8) : 0;
									realPrice_tv.setText("￥" + String.format("%.2f", Math.max(rest, 1) + post));
									// Returning stops the scan at the first matching entry, so
									// later slots cannot override it.
									return;
								}
							}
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

}
