/*
 * Shows the order confirmation screen for wholesale-zone goods. The order model arrives as an
 * intent extra, and the screen builds the goodInfo JSON from checked goods and their SKUs with a
 * positive quantity, fetches the user's default address, and submits a createOrder request.
 * onCreate clears the receiver fields and asks for the default address, then initView binds the
 * widgets and initData builds the payload and totals; the address reply later reads those views
 * and totals. After createOrder succeeds, isSub is set, the bottom menu offers pay, contact seller
 * or cancel, and going back returns RESULT_OK. Results from the address picker (1004) and the
 * payment screen (1005) come back through onActivityResult.
 */
package com.dravelia.buyer.wholesale.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.activity.shoppingcart.DPAddressListActivity;
import com.dravelia.buyer.activity.shoppingcart.DPPaymentMethodActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPGetDefaultAddressResponse;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPPay;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.wholesale.adapter.DPZoneOrderGoodsViewAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneOrderConfirmResponse;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPZoneOrderConfirmActivity extends
		DPParentActivity {
	private final static String TAG = DPZoneOrderConfirmActivity.class
			.getSimpleName();
	private View include_confirm_order_select_bottom_menu;
	private View include_confirm_order_select_bottom_sub_menu;
	private Button bt_order_confirm_select_view_contact_seller;
	private Button bt_order_confirm_select_view_pay;
	private Button bt_order_confirm_select_view_cancel;
	
	private TextView show_tip_for_lowest_price;// 低消查询结果
	
	private TextView realPrice_tv;
	
	private TextView orderCons, orderMoblie, orderConsAddr,
			orderPayMethod, orderDisMethod;
	private RelativeLayout orderConsEdit, orderPayMethodEdit;
	private RelativeLayout orderDisMethodEdit;
	private Button orderNowPay;
	private EditText orderConfirmRemarks;
	private TextView goodsTotalNum_tv, orderTotalPrice_tv;
	private ListView listView;
	private DPZoneOrderGoodsViewAdapter orderGoodsViewAdapter;
	private DPOrderModel orderModel;
	/**
	 * JSON array of the checked goods, sent as the goodInfo parameter of createOrder. initData
	 * rebuilds it from scratch.
	 */
	private JSONArray goodArray = new JSONArray(), skuArray;
	private JSONObject goodjson, skujson;
	/**
	 * Sum of price times quantity over the checked goods. initData copies it into the order model
	 * as the total price.
	 */
	private Double goodsTotial;
	private Integer goodsAllNum, goodsNum;
	private ArrayList<DPZoneGoodsModel> goodsModels;
	private DPZoneShopModel shopModel;
	/**
	 * Becomes true once createOrder has succeeded. From then on the order button only re-shows the
	 * bottom menu, and leaving by back or home returns RESULT_OK to the caller.
	 */
	private boolean isSub = false;
	/**
	 * Amount subtracted from the total when the payable price is computed and shown.
	 */
	private int priceForActivity = 0;// 用于展示的商品满减
	/**
	 * Caller's tag from the intent, with null turned into an empty string. The value "scart" makes
	 * a successful order remove the ordered goods from the local cart.
	 */
	private String method;
	private LinearLayout order_confirm_have_no_address;
	
	/**
	 * Sent as couponCode only when it is non-empty.
	 */
	private String couponNum="";// 优惠券号
	/**
	 * Subtracted from the total, together with priceForActivity, to give the payable price.
	 */
	private int couponPrice=0;//优惠券抵扣价
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_activity_dpsorder_confirm);
		// The order model extra is required, because the next lines dereference it without a null
		// check.
		orderModel = getIntent().getParcelableExtra("orderModel");
		method = getIntent().getStringExtra("method");
		method = method == null ? "" : method;
		
		// The receiver fields start as empty strings, so the order button's empty-id check blocks
		// submission until an address is set by the default-address reply or the picker.
		orderModel.setDisMethod("配送方式：中邮物流");
		orderModel.setPayMethod("在线支付");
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
		showLoadingProgress(DPZoneOrderConfirmActivity.this,
				R.string.dp_loading_tips);

		// Asks for the default address with the stored token and a formatted timestamp. The
		// success handler writes into views and reads the total, so it depends on initView and
		// initData having run by then.
		getDefaultAddressMethod(
				DPSharedPreferences.getInstance(DPZoneOrderConfirmActivity.this)
						.getStringDefaultValue("token"),
				DPResourceUtil.getDateFormatString(new Date()));
		initView();
		initData();
	}

	public void initView() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.zone_confirm_order_scrollview);
		// Scrolling is posted so that it runs after layout. Without it, the list inside the scroll
		// view can leave the page scrolled away from the top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		goodsTotalNum_tv = (TextView) findViewById(R.id.zone_goodsTotalNum_tv);
		orderTotalPrice_tv = (TextView) findViewById(R.id.zone_orderTotalPrice_tv);
		orderCons = (TextView) findViewById(R.id.zone_order_cons);
		orderConsEdit = (RelativeLayout) findViewById(R.id.zone_order_cons_edit);
		orderMoblie = (TextView) findViewById(R.id.zone_order_cons_mobile);
		orderConsAddr = (TextView) findViewById(R.id.zone_order_cons_addr);
		orderPayMethodEdit = (RelativeLayout) findViewById(R.id.zone_order_pay_method_edit);
		orderPayMethod = (TextView) findViewById(R.id.zone_order_pay_method);
		orderDisMethodEdit = (RelativeLayout) findViewById(R.id.zone_order_disp_method_edit);
		orderDisMethod = (TextView) findViewById(R.id.zone_order_disp_method);
		listView = (ListView) findViewById(R.id.zone_order_confim_listView);
		orderNowPay = (Button) findViewById(R.id.order_now_pay);
		orderConfirmRemarks=(EditText)findViewById(R.id.zone_order_confirm_remarks);
		include_confirm_order_select_bottom_menu = findViewById(R.id.zone_confirm_order_select_bottom_menu);
		include_confirm_order_select_bottom_sub_menu = findViewById(R.id.zone_confirm_order_select_bottom_sub_menu);
		bt_order_confirm_select_view_contact_seller = (Button) findViewById(R.id.bt_order_confirm_select_view_contact_seller);
		bt_order_confirm_select_view_pay = (Button) findViewById(R.id.bt_order_confirm_select_view_pay);
		bt_order_confirm_select_view_cancel = (Button) findViewById(R.id.bt_order_confirm_select_view_cancel);
		realPrice_tv=(TextView)findViewById(R.id.realPrice_tv);
		show_tip_for_lowest_price=(TextView)findViewById(R.id.zone_show_tip_for_lowest_price);
		order_confirm_have_no_address=(LinearLayout)findViewById(R.id.zone_order_confirm_have_no_address);
		
		// Every listener is this activity, so all of these clicks arrive in onClick and are
		// dispatched by view id.
		bt_order_confirm_select_view_contact_seller.setOnClickListener(this);
		bt_order_confirm_select_view_pay.setOnClickListener(this);
		bt_order_confirm_select_view_cancel.setOnClickListener(this);
		order_confirm_have_no_address.setOnClickListener(this);
	}

	public void initData() {
		try {
			goodArray = new JSONArray();
			goodsTotial = 0.000;
			goodsModels = new ArrayList<DPZoneGoodsModel>();
			goodsAllNum = 0;
			// The shop is taken from the first good in the list, checked or not, and kept.
			// orderSub and the contact-seller button use it for the seller and shop ids.
			for (DPZoneGoodsModel goodsModel : orderModel.getGoodsZoneModel()) {
				shopModel = shopModel == null ? goodsModel.getShopModel()
						: shopModel;
				goodsNum = 0;
				goodjson = new JSONObject();
				// Only checked goods go into the payload, the totals and goodsModels. Unchecked
				// goods are skipped entirely.
				if (goodsModel.isCheck()) {
					goodjson.put("goodId", goodsModel.getGoodId());
					goodjson.put("goodNo", goodsModel.getGoodNo());
					goodjson.put("goodType", goodsModel.getGoodType());
					skuArray = new JSONArray();
					for (DPZoneSkuModel skuModel : goodsModel.getSkuModels()) {
						skujson = new JSONObject();
						// SKUs with a quantity of zero or less are left out of the payload. For
						// example, a good priced 12.5 with SKU quantities 2, 0 and 3 gives two SKU
						// entries, goodsNum 5, price 62.5, and adds 62.5 to goodsTotial.
						if (skuModel.getNum() > 0) {
							skujson.put("skuId", skuModel.getId());
							skujson.put("amount", skuModel.getNum());
							skujson.put("skuCode", skuModel.getSku());
							skujson.put("size", skuModel.getSize());
							skujson.put("color", skuModel.getColor());
							
							skuArray.put(skujson);
							goodsNum += skuModel.getNum();
						}
					}
					// The summed SKU quantity is written back onto the good, which the list
					// adapter may display.
					goodsModel.setNum(goodsNum);
					goodsTotial += goodsModel.getPrice() * goodsNum;
					goodjson.put("sku", skuArray);
					goodjson.put("goodNo", goodsModel.getGoodNo());
					goodsAllNum += goodsNum;
					goodjson.put("price", goodsNum * goodsModel.getPrice());
					goodjson.put("goodType", goodsModel.getGoodType());
					goodArray.put(goodjson);
					
					goodsModels.add(goodsModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stores the quantity and price totals on the order model. The payable-price checks and
		// the payment screen read them from there.
		orderModel.setGoodsNum(goodsAllNum);
		orderModel.setTotalPrice(goodsTotial);
		
		orderNowPay.setOnClickListener(this);
		orderConsEdit.setOnClickListener(this);
		// 设置值
		orderCons.setText(String.format(getResources().getString(
				R.string.order_cons_title), orderModel.getReceiverName()));
		orderMoblie.setText(String.format(getResources().getString(
				R.string.order_cons_mobile_title), orderModel.getReceiverTel()));
		orderConsAddr.setText(String.format(getResources().getString(
				R.string.order_cons_addr_title), orderModel.getReceiverAddress()));

		orderPayMethodEdit.setOnClickListener(this);
		orderPayMethod.setText(String.format(getResources().getString(
				R.string.order_pay_method_title),orderModel.getPayMethod()));

		orderDisMethodEdit.setOnClickListener(this);
		orderDisMethod.setText(DPResourceUtil.getString(this,
				R.string.zone_chief_logistics_default));
		goodsTotalNum_tv.setText("商品总数："+orderModel.getGoodsNum());
		orderTotalPrice_tv.setText("￥"+String.format("%.2f", orderModel.getTotalPrice()));
		
		// Until an address reply arrives, the payable line shows zero minus priceForActivity, for
		// example "￥0.00" when that amount is 0.
		realPrice_tv.setText("￥"+String.format("%.2f", 0.0-priceForActivity));
		
		orderGoodsViewAdapter = new DPZoneOrderGoodsViewAdapter(this);
		// The adapter receives the whole goods list from the order model, not only the checked
		// goods collected in goodsModels.
		orderGoodsViewAdapter.setDataList(orderModel.getGoodsZoneModel());
		listView.setAdapter(orderGoodsViewAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// Once an order has been created, the caller receives RESULT_OK so it can react to
            	// the submission.
            	if(isSub){
            		setResult(RESULT_OK);
            	}
                finish();
                return true;
            case R.id.zone_back_index:
    			Intent intent = new Intent(this, DPChiefActivity.class);
    			// CLEAR_TOP reuses the existing home activity and drops the screens above it, so
    			// this screen is closed as well as finished.
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			finish();
    			return true;
        }

        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only sets the result here. super.onKeyDown still performs the normal back handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isSub) {
				setResult(RESULT_OK);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_order_confirm_select_view_contact_seller:// 联系商家
			Intent noticeMessage = new Intent(this,
					DPChatMessageActivity.class);
			DPMessageIndex clickItem = new DPMessageIndex();
			// The chat id is the stored owner string followed directly by the seller id. For
			// example, owner "u1" and seller "s9" give "u1s9".
			clickItem.setId(DPSharedPreferences.getInstance(this)
					.getStringDefaultValue("owner")
					+ shopModel.getSellerId());
			clickItem.setUserId(shopModel.getSellerId());
			clickItem.setUserName(shopModel.getShopName());
			noticeMessage.putExtra("chatperson", clickItem);
			startActivity(noticeMessage);
			break;
		case R.id.bt_order_confirm_select_view_pay:// 立即支付
			orderNowPay();
			break;
		// Hides the main bottom menu and shows the sub menu instead. orderSub switches them back
		// after a successful or repeated submission.
		case R.id.bt_order_confirm_select_view_cancel:// 取消
			include_confirm_order_select_bottom_menu.setVisibility(View.GONE);
			include_confirm_order_select_bottom_sub_menu
					.setVisibility(View.VISIBLE);
			break;
		case R.id.order_now_pay:
			// An empty receiver id means no address was loaded or picked. Toasts here return early
			// and skip super.onClick.
			if (orderModel.getReceiverId().equals("")) {
				Toast.makeText(this, R.string.order_addr_not_null,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The remark is limited to 100 characters after trimming. The untrimmed text is what
			// orderSub sends.
			if (orderConfirmRemarks.getText().toString().trim().length()>100) {
				Toast.makeText(this, R.string.order_leave_seller_remark,
						Toast.LENGTH_SHORT).show();
				return;
			}
			orderSub();
			break;
		case R.id.zone_order_cons_edit://用户信息编辑
		// Both the receiver block and the no-address prompt open the address list with request
		// code 1004. The current address id is passed so the list can mark it.
		case R.id.zone_order_confirm_have_no_address:
			Intent it = new Intent(DPZoneOrderConfirmActivity.this, DPAddressListActivity.class);
			it.putExtra("method", DPZoneOrderConfirmActivity.class.getName());
			if(orderModel.getReceiverId()!=null && !orderModel.getReceiverId().equals("")){
				it.putExtra("addressid", orderModel.getReceiverId());
			}
			startActivityForResult(it, 1004);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Opens the payment method screen with the order model, which carries the server order id once
	 * createOrder has succeeded. A RESULT_OK for request 1005 then finishes this screen.
	 */
	public void orderNowPay() {
		Intent it = new Intent(DPZoneOrderConfirmActivity.this,
				DPPaymentMethodActivity.class);
		it.putExtra("method", "main_zone_index");
		Bundle bundle = new Bundle();
		bundle.putParcelable("orderModel", orderModel);
		it.putExtras(bundle);
		startActivityForResult(it, 1005);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		if (resultCode == RESULT_OK) {
			// On RESULT_OK with a bundle, the model stores the city as its address, while the
			// shown address line is city plus detail.
			if (requestCode == 1004) {
				if(data!=null){
					Bundle bundle = data.getBundleExtra("bundle");
					if(bundle!=null) {
						order_confirm_have_no_address.setVisibility(View.GONE);
						
						orderModel.setReceiverId(bundle.getString("addressid", ""));//addressid
						orderModel.setReceiverName(bundle.getString("name", ""));
						orderModel.setReceiverTel(bundle.getString("contactway", ""));
						orderModel.setReceiverAddress(bundle.getString("city", ""));
						
						orderCons.setText(String.format(getResources().getString(
								R.string.order_cons_title), bundle.getString("name", "")));
						orderMoblie.setText(String.format(getResources().getString(
								R.string.order_cons_mobile_title), bundle.getString("contactway", "")));
						orderConsAddr.setText(String.format(getResources().getString(
								R.string.order_cons_addr_title), bundle.getString("city", "")+bundle.getString("detail", "")));
					}
					
					// Payable price is total minus priceForActivity minus couponPrice. Below 1,
					// only the lowest-price tip is shown and the price text is left as it was.
					// From 1 up to under 39, only the text is updated. From 39 on, the tip is
					// hidden and the text updated. For example, a total of 30 shows "￥30.00".
					if(orderModel.getTotalPrice()-priceForActivity-couponPrice<1){
						show_tip_for_lowest_price.setVisibility(View.VISIBLE);
					}else if(orderModel.getTotalPrice()-priceForActivity-couponPrice<39){
						
						realPrice_tv.setText("￥"+String.format("%.2f", orderModel.getTotalPrice()-priceForActivity-couponPrice));
					}else{
						show_tip_for_lowest_price.setVisibility(View.GONE);
						realPrice_tv.setText("￥"+String.format("%.2f", orderModel.getTotalPrice()-priceForActivity-couponPrice));
					}
					orderDisMethod.setText(DPResourceUtil.getString(this,
							R.string.zone_chief_logistics_default));
				}
	        } else if (requestCode == 1005) {
	        	setResult(RESULT_OK);
	        	finish();
	        } else if (requestCode == 1006) {//配送方式
	        	Bundle bundlePay = data.getExtras();
	        	String idPay = bundlePay.getString("id", "");
	        	orderModel.setDisMethod(bundlePay.getString("title", ""));
	        	orderDisMethod.setText(DPResourceUtil.getString(this,
						R.string.zone_chief_logistics_default));
	        }
		}else{
			// Any non-OK return from the address picker clears the receiver and shows the
			// no-address prompt, so the order button is blocked until an address is chosen again.
			if (requestCode == 1004) {
				order_confirm_have_no_address.setVisibility(View.VISIBLE);
				// 未选择地址，清空收货信息
				orderModel.setReceiverId("");//addressid
				orderModel.setReceiverName("");
				orderModel.setReceiverTel("");
				orderModel.setReceiverAddress("");
				
				orderCons.setText("");
				orderMoblie.setText("");
				orderConsAddr.setText("");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// When DPPay judges the intent to be a payment result, the order id from the intent is
		// reported to the server with the payOrder command and the inherited token.
		if (DPPay.initPay().payResult(intent, DPZoneOrderConfirmActivity.this)) {
			String orderId = intent.getStringExtra("orderId");
			// 调用支付成功接口
			showLoadingProgress(DPZoneOrderConfirmActivity.this,
					R.string.dp_loading_tips);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "payOrder");
			ajaxParams.put("orderId", orderId);
			ajaxParams.put("token", token);
			ajaxParams.put("timeStamp",
					DPResourceUtil.getDateFormatString(new Date()).toString());
			DPHttpUtils.getResponseContent("json", ajaxParams,
					new DPAjaxCallBack<String>(this) {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							cancelLoadingProgress();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d(TAG, t);
							cancelLoadingProgress();
							DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(
									t);
							// The reply is handed to DPDealBaseResponse, which takes care of the
							// outcome for this screen.
							if (response != null) {
								DPDealBaseResponse.differentResponse(response,
										DPZoneOrderConfirmActivity.this);
							}
						}
					});
		}
		super.onNewIntent(intent);
	}

	/**
	 * 提交订单
	 */
	public void orderSub() {
		// A second press after a successful submission only re-shows the bottom menu, so
		// createOrder is not sent again.
		if (isSub) {
			include_confirm_order_select_bottom_menu.setVisibility(View.VISIBLE);
			include_confirm_order_select_bottom_sub_menu
					.setVisibility(View.GONE);
		} else {
			// 提交商品
			AjaxParams ajaxParams = new AjaxParams();
			Log.d(TAG, goodArray.toString());
			ajaxParams.put("cmd", "createOrder");
			// The seller and shop ids come from the first good's shop, as chosen in initData.
			ajaxParams.put("sellerId", shopModel.getSellerId());
			ajaxParams.put("shopId", shopModel.getShopId());
			ajaxParams.put("goodInfo", goodArray.toString());
			ajaxParams.put("addressId", orderModel.getReceiverId());
			ajaxParams.put("remark", this.orderConfirmRemarks.getText().toString());
			ajaxParams.put("token", token);
			if(couponNum!=null && !"".equals(couponNum)){
				ajaxParams.put("couponCode", couponNum);
			}
			ajaxParams.put("timeStamp",
					DPResourceUtil.getDateFormatString(new Date()).toString());
			showLoadingProgress(DPZoneOrderConfirmActivity.this,
					R.string.dp_loading_tips);
			DPHttpUtils.getResponseContent("json", ajaxParams,
					new DPAjaxCallBack<String>(this) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d(TAG, t);
							cancelLoadingProgress();
							DPZoneOrderConfirmResponse response = new DPZoneOrderConfirmResponse(
									t);
							if (response != null) {
								if (DPDealBaseResponse.differentResponse(
										response,
										DPZoneOrderConfirmActivity.this)) {

									// Cart cleanup happens only for orders started from the cart.
									// A checked shop removes every local cart row for this user
									// and shop; otherwise the helper removes just the goods of
									// this order.
									if (method.equals("scart")
											&& shopModel != null) {
										if(shopModel.isCheck()){
											// 单引号转义，避免拼接的条件被改写
											String deleteWhere = "userId = '" + String.valueOf(DPSharedPreferences.getInstance(DPZoneOrderConfirmActivity.this).getStringDefaultValue("owner")).replace("'", "''") + "' and shopId = '" + String.valueOf(shopModel.getShopId()).replace("'", "''") + "' ";
	                						DPDatabase.getInstance(DPZoneOrderConfirmActivity.this).deleteByWhere(DPZoneScartModel.class, deleteWhere);
										}else{
											DPShoppingCartHelp.deleteZoneScartSuccess(DPZoneOrderConfirmActivity.this, orderModel.getGoodsZoneModel(), shopModel.getShopId());
										}
									}
									isSub = true;
									// Keeps the server order id on the model, so the payment
									// screen opened by orderNowPay receives it.
									orderModel.setId(response.getOrder().getId());
									include_confirm_order_select_bottom_menu
											.setVisibility(View.VISIBLE);
									include_confirm_order_select_bottom_sub_menu
											.setVisibility(View.GONE);
								}
							}
						}
					});
		}
	}

	private void getDefaultAddressMethod(final String token, String timeStamp) {
		
		// Collects the same parameters as "key=value" strings, in the order cmd, timeStamp, token.
		// They are passed together with ajaxParams to DPHttpUtils.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "myDefaultAddress");
		arrayMD5
				.add("cmd=myDefaultAddress");
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request hides the loading indicator and shows a network error
						// toast. The receiver fields keep their empty values.
						super.onFailure(t, errorNo, strMsg);
						cancelLoadingProgress();
						DPUIUtils
								.getInstance()
								.showToast(
										getApplicationContext(),
										"网络连接错误");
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
						DPGetDefaultAddressResponse baseResponse = new DPGetDefaultAddressResponse(
								t);
						if (baseResponse != null) {
							// The address is used only when the response is handled successfully
							// and carries an address id. Otherwise the no-address prompt is shown.
							if (DPDealBaseResponse.differentResponse(
									baseResponse,
									DPZoneOrderConfirmActivity.this)
									&& baseResponse.getAddressId()!=null) {
									orderCons.setText(String.format(getResources().getString(
											R.string.order_cons_title), baseResponse.getName()));
									orderMoblie.setText(String.format(getResources().getString(
											R.string.order_cons_mobile_title), baseResponse.getPhone()));
									orderConsAddr.setText(String.format(getResources().getString(
											R.string.order_cons_addr_title), baseResponse.getAddress())+baseResponse.getDetail());
									
									orderModel.setReceiverId(baseResponse.getAddressId());
									orderModel.setReceiverName(baseResponse.getName());
									orderModel.setReceiverTel(baseResponse.getPhone());
									orderModel.setReceiverAddress(baseResponse.getAddress()+baseResponse.getDetail());
									
								// Unlike the picker path, a payable price below 1 here sets the
								// shown price to "￥1.00" as well as showing the lowest-price tip.
								if(orderModel.getTotalPrice()-priceForActivity-couponPrice<1){
									realPrice_tv.setText("￥1.00");
									show_tip_for_lowest_price.setVisibility(View.VISIBLE);
								}else if(orderModel.getTotalPrice()-priceForActivity-couponPrice<39){
									realPrice_tv.setText("￥"+String.format("%.2f", orderModel.getTotalPrice()-priceForActivity-couponPrice));
								}else{
									show_tip_for_lowest_price.setVisibility(View.GONE);
									realPrice_tv.setText("￥"+String.format("%.2f", orderModel.getTotalPrice()-priceForActivity-couponPrice));
								}
									DPResourceUtil.getString(DPZoneOrderConfirmActivity.this,
											R.string.zone_chief_logistics_default);
									orderConsAddr.setText(String.format(getResources().getString(
											R.string.order_cons_addr_title), orderModel.getReceiverAddress()));
							}else {
									order_confirm_have_no_address.setVisibility(View.VISIBLE);
									
							}
						}

						// Runs after every successful reply, whether or not an address was found,
						// so the loading shown in onCreate is always dismissed on success.
						cancelLoadingProgress();
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
       // A touch that reaches the activity hides the soft keyboard. The return value is whether
       // the keyboard was hidden. With no focused view nothing is hidden.
       View focus = getCurrentFocus();
       return  focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

}
