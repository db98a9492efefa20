/*
 * Lets a buyer pick colour and size SKUs and their quantities for one wholesale goods item, then
 * add them to the local cart, rewrite an existing cart entry, or go on to order confirmation,
 * depending on the "method" intent extra. onCreate resolves that mode, wires the views and
 * adapters, then requests the goods detail. The success callback fills goodsModel, shopModel and
 * int_stock and calls changeData, which builds a DPSkuDataFilter and loads the colour, size and
 * selection adapters from it. After that the handler keeps the filter's master SKU list and the
 * three adapters in step as messages 1002 to 1005 arrive. onClick checks the summed quantity
 * against int_stock before writing DPZoneScartModel rows or starting DPZoneOrderConfirmActivity.
 */
package com.dravelia.buyer.wholesale.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPKeyboardListenRelativeLayout;
import com.dravelia.buyer.wholesale.adapter.DPZoneGoodsColorGridAdapter;
import com.dravelia.buyer.wholesale.adapter.DPZoneGoodsSelectAdapter;
import com.dravelia.buyer.wholesale.adapter.DPZoneGoodsSizeGridAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneKeyValueModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneGoodsResponse;
import com.dravelia.buyer.wholesale.util.DPSkuDataFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lint suppression covers the anonymous Handler field further down, which holds a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class DPGoodsSCartActivity extends DPParentActivity {

	private static final String TAG = DPGoodsSCartActivity.class.getSimpleName();
	// SKU选择
	private String nowcolor;
	private GridView colorGridView;
	private GridView sizGridView;
	private ListView goodslistview;
	private ArrayList<DPZoneSkuModel> skuModels;
	private DPZoneGoodsColorGridAdapter colorGridAdapter;
	private DPZoneGoodsSizeGridAdapter sizeGridAdapter;
	private DPZoneGoodsSelectAdapter selectAdapter;
	private Button scartAddscart;
	private ImageView goodsPic;
	private TextView goodsTitle, goodsPrice, goods_scar_stock_or_sendtime;
	/**
	 * Total quantity over the selected SKUs, recomputed on each confirm click.
	 */
	private Integer goodsNum;
	private DPZoneGoodsModel goodsModel;
	private DPZoneShopModel shopModel;
	private DPOrderModel orderModel;
	private DPKeyboardListenRelativeLayout scart_root;
	/**
	 * method is one of "scart", "edit" or anything else (buy), and it drives the title, the button
	 * text and the onClick branch; goodId is the goods requested from the server.
	 */
	private String goodId, method;
	/**
	 * Built in changeData; every handler case and the edit-mode restore read it, so they rely on
	 * changeData having run first.
	 */
	private DPSkuDataFilter dpSkuDataFilter;
	private ArrayList<DPZoneGoodsModel> goodsModels;
	/**
	 * int_stock is the upper bound for the summed quantity: the server stock for "sell" goods,
	 * 99999 for "booking" goods.
	 */
	private int i = 0, int_stock = 0;
	private View scartBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_dpgoodsscart);
		// method must be resolved before initView, because initView reads it to label the confirm
		// button.
		method = getIntent().getStringExtra("method");
		method = method == null ? "sell" : method;
		goodId = getIntent().getStringExtra("goodId");
		if (null != getSupportActionBar()) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);

			if (method.equals("scart")) {
				getSupportActionBar().setTitle(getResources().getString(R.string.goods_details_addscart));
			} else if (method.equals("edit")) {
				getSupportActionBar().setTitle(getResources().getString(R.string.scart_goods_edit_title));
			} else {
				getSupportActionBar().setTitle(getResources().getString(R.string.goods_details_buy_title));
			}
		}
		// Views and adapters must exist before dataInit, since its asynchronous callback fills
		// those adapters.
		initView();
		dataInit();
	}

	public void initView() {
		colorGridView = (GridView) findViewById(R.id.zone_goods_color_gridview);
		sizGridView = (GridView) findViewById(R.id.zone_goods_size_gridview);
		goodslistview = (ListView) findViewById(R.id.zone_goodslistview);
		scartAddscart = (Button) findViewById(R.id.zone_scart_addscart);
		goodsPic = (ImageView) findViewById(R.id.zone_goods_scart_pic);
		goodsTitle = (TextView) findViewById(R.id.zone_goods_scart_title);
		goodsPrice = (TextView) findViewById(R.id.zone_goods_scart_price);
		goods_scar_stock_or_sendtime = (TextView) findViewById(R.id.zone_goods_scar_stock_or_sendtime);
		scart_root = (DPKeyboardListenRelativeLayout) findViewById(R.id.zone_scart_root);
		scartBottom = findViewById(R.id.zone_goods_scart_bottom_menu);
		colorGridAdapter = new DPZoneGoodsColorGridAdapter(this);
		colorGridView.setAdapter(colorGridAdapter);
		sizeGridAdapter = new DPZoneGoodsSizeGridAdapter(this);
		sizGridView.setAdapter(sizeGridAdapter);

		selectAdapter = new DPZoneGoodsSelectAdapter(this);

		goodslistview.setAdapter(selectAdapter);
		if (method.equals("scart")) {
			scartAddscart.setText(R.string.goods_details_addscart_conf_title);
		} else if (method.equals("edit")) {
			scartAddscart.setText(R.string.scart_goods_edit);
		} else {
			scartAddscart.setText(R.string.goods_details_buy_conf_title);
		}
		// 软键盘隐藏显示监听
		scart_root.setOnKeyboardStateChangedListener(new DPKeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// The bottom menu is hidden while the keyboard shows and shown when it hides; other
				// states leave it unchanged.
				case DPKeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
					scartBottom.setVisibility(View.INVISIBLE);
					break;
				case DPKeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
					scartBottom.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// The activity itself is the click listener, so the confirm button is routed through
		// onClick below.
		scartAddscart.setOnClickListener(this);
	}

	public void dataInit() {
		// Without a network only a toast is shown and nothing loads, so goodsModel stays null and
		// the confirm button does nothing.
		if (!(DPHttpUtils.isNet(this))) {
			DPUIUtils.getInstance().showToast(this,R.string.yournethasproblem_pleasecheck_the_net);
		} else {
			// The request is sent only when this inherited check returns true for the inherited
			// token.
			if (judgeTokenIsNull(this, token)) {
				showLoadingProgress(this, R.string.dp_loading_tips);
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("cmd", "buyerGoodDetail");
				ajaxParams.put("goodId", goodId);
				// The timestamp is the formatted current time.
				ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()).toString());
				ajaxParams.put("token", token);
				DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d(TAG, t);
						// The progress dialog is dismissed before the response is checked, so it
						// also closes when the response is rejected.
						cancelLoadingProgress();
						DPZoneGoodsResponse response = new DPZoneGoodsResponse(t);
						if (null != response && DPDealBaseResponse.differentResponse(response, DPGoodsSCartActivity.this)) {
							goodsModel = response.getGoodsModel();
							// A fresh shop model with only id, name, seller id and mobile copied
							// and the check flag set; this is the shop entry later written into
							// the cart JSON.
							shopModel = new DPZoneShopModel();
							shopModel.setShopId(goodsModel.getShopModel().getShopId());
							shopModel.setShopName(goodsModel.getShopModel().getShopName());
							shopModel.setSellerId(goodsModel.getShopModel().getSellerId());
							shopModel.setMobile(goodsModel.getShopModel().getMobile());
							shopModel.setCheck(true);
							// Provisional stock limit; changeData overwrites it for "sell" and
							// "booking" goods and keeps it for any other type.
							int_stock = goodsModel.getStock();
							changeData();
						}
					}
				});

			}
		}
	}

	/**
	 * Fills the SKU views from goodsModel, which must already be set by the detail response.
	 */
	public void changeData() {
		skuModels = goodsModel.getSkuModels();

		dpSkuDataFilter = new DPSkuDataFilter(skuModels);
		// The first colour is preselected; with no colours the key is "" and the size grid gets
		// whatever the map holds for "".
		nowcolor = dpSkuDataFilter.getColorList() == null || dpSkuDataFilter.getColorList().isEmpty() ? "" : dpSkuDataFilter.getColorList().get(0).getKey();
		colorGridAdapter.setGridList(dpSkuDataFilter.getColorList());
		colorGridAdapter.notifyDataSetChanged();
		sizeGridAdapter.setGridList(dpSkuDataFilter.getSkuDataMap().get(nowcolor));
		sizeGridAdapter.notifyDataSetChanged();
		
		// In edit mode the SKUs already in the cart (intent extra "skus") are marked checked in
		// the filter's master list before the selection list is built from it.
		if (method.equals("edit")) {
			@SuppressWarnings("unchecked")
			final ArrayList<DPZoneSkuModel> selectList = (ArrayList<DPZoneSkuModel>) getIntent().getSerializableExtra("skus");
			if (selectList != null && selectList.size() > 0) {
				// Sequence numbers follow the order of the passed list, counting only SKUs that
				// match: for passed SKUs [B, X, A] where X is not in this goods, B gets 1 and A
				// gets 2, and each takes its passed quantity.
				int sequencyNum = 1;
				for (int select = 0; select < selectList.size(); select++) {
					DPZoneSkuModel zoneModel = selectList.get(select);
					for (int whole = 0; whole < dpSkuDataFilter.getSkuModels().size(); whole++) {
						if (zoneModel.getSku().equals(dpSkuDataFilter.getSkuModels().get(whole).getSku())) {
							dpSkuDataFilter.getSkuModels().get(whole).setIscheck(true);
							dpSkuDataFilter.getSkuModels().get(whole).setSequencyNum(sequencyNum);
							dpSkuDataFilter.getSkuModels().get(whole).setNum(zoneModel.getNum());
							sequencyNum++;
							// Each passed SKU matches at most one entry, so the search stops at
							// the first match.
							break;
						}
					}
				}
			}
			selectAdapter.setGridList(dpSkuDataFilter.getSkuSelectData());
		} else {
			selectAdapter.setGridList(dpSkuDataFilter.getSkuSelectData());
		}
		// In both modes the selection list is the filter's derived select data, which in edit mode
		// already holds the restored checks and quantities.
		selectAdapter.notifyDataSetChanged();
		FinalBitmap.create(this).display(goodsPic, goodsModel.getImage());
		goodsTitle.setText(goodsModel.getGoodDesc());
		goodsPrice.setText(String.format(getResources().getString(R.string.goods_single_price), goodsModel.getPrice()));
		// The type decides both the stock limit and the label: stock count for "sell", send date
		// for "booking"; other types leave the label unset.
		if ("sell".equals(goodsModel.getGoodType())) {
			int_stock = goodsModel.getStock();
			goods_scar_stock_or_sendtime.setText("库存: " + goodsModel.getStock());
		} else if ("booking".equals(goodsModel.getGoodType())) {
			int_stock = 99999;
			goods_scar_stock_or_sendtime.setText("发货时间: " + goodsModel.getSendDate());
		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// A null value stays null, and the WHERE text built from it then reads 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onClick(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		switch (v.getId()) {
		case R.id.zone_scart_addscart:
			// Before the detail response arrives goodsModel is null and the click just returns
			// without calling super.onClick.
			if (null != goodsModel) {
				// The selection adapter's list replaces the goods' SKUs, so only what is shown
				// there is counted and saved.
				goodsModel.setSkuModels(selectAdapter.getGridList());
				goodsNum = 0;
				for (DPZoneSkuModel skuModel : goodsModel.getSkuModels()) {
					// Null quantities count as zero: quantities 2, null and 3 give 5.
					goodsNum = goodsNum + (skuModel.getNum() == null ? 0 : skuModel.getNum());
				}
				// A zero total returns early and skips super.onClick; a total above int_stock only
				// shows a toast and then falls through to break.
				if (goodsNum <= 0) {
					Toast.makeText(this, R.string.order_goods_nut_null, Toast.LENGTH_SHORT).show();
					return;
				} else if (goodsNum > int_stock){
					DPUIUtils.getInstance().showToast(getApplicationContext(), "商品数量请勿超过库存量");
				} else {
					if (method.equals("scart")) {
						// Cart rows are stored per user (the "owner" preference) and per shop,
						// with the shop's goods held as JSON in scartInfos.
						String strWhere = "userId = '" + escapeSql(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"))
								+ "'";
						ArrayList<DPZoneScartModel> scartModels = (ArrayList<DPZoneScartModel>) DPDatabase.getInstance(this).findAllByWhere(DPZoneScartModel.class,
								strWhere);
						// A null result means a new row is saved holding only this goods;
						// otherwise the returned list becomes the shop's goods and the existing
						// row for this user and shop is updated.
						ArrayList<DPZoneGoodsModel> goodModels = DPShoppingCartHelp.dealRepeatGoods(shopModel.getShopId(), goodsModel, scartModels);
						if (null == goodModels) {
							ArrayList<DPZoneGoodsModel> emptyGoodModels = new ArrayList<DPZoneGoodsModel>();
							emptyGoodModels.add(goodsModel);
							shopModel.setGoodsModels(emptyGoodModels);
							String insertShops = DPShoppingCartHelp.bornZoneCartJson(shopModel);
							DPZoneScartModel cartModel = new DPZoneScartModel();
							cartModel.setScartInfos(insertShops);
							cartModel.setShopId(shopModel.getShopId());
							cartModel.setUserId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
							DPDatabase.getInstance(this).save(cartModel);
						} else {
							shopModel.setGoodsModels(goodModels);
							String insertShops = DPShoppingCartHelp.bornZoneCartJson(shopModel);
							DPZoneScartModel cartModel = new DPZoneScartModel();
							cartModel.setScartInfos(insertShops);
							String updateWhere = "userId = '" + escapeSql(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")) + "' and shopId = '"
									+ escapeSql(shopModel.getShopId()) + "' ";
							// The update object has only scartInfos set and is matched on user and
							// shop id.
							DPDatabase.getInstance(this).update(cartModel, updateWhere);
						}
						Toast.makeText(this, R.string.add_scart_success, Toast.LENGTH_SHORT).show();
						this.finish();
					} else if (method.equals("edit")) {
						goodsModel.setSkuModels(selectAdapter.getGridList());
						String strWhere = "userId = '" + escapeSql(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"))
								+ "'";
						ArrayList<DPZoneScartModel> scartModels = (ArrayList<DPZoneScartModel>) DPDatabase.getInstance(this).findAllByWhere(DPZoneScartModel.class,
								strWhere);
						// Same save-or-update flow as the add branch, but the goods list comes
						// from the edit variant of the merge helper.
						ArrayList<DPZoneGoodsModel> goodModels = DPShoppingCartHelp.dealRepeatGoodsEdit(shopModel.getShopId(), goodsModel, scartModels);
						if (null == goodModels) {
							ArrayList<DPZoneGoodsModel> emptyGoodModels = new ArrayList<DPZoneGoodsModel>();
							emptyGoodModels.add(goodsModel);
							shopModel.setGoodsModels(emptyGoodModels);
							String insertShops = DPShoppingCartHelp.bornZoneCartJson(shopModel);
							DPZoneScartModel cartModel = new DPZoneScartModel();
							cartModel.setScartInfos(insertShops);
							cartModel.setShopId(shopModel.getShopId());
							cartModel.setUserId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
							DPDatabase.getInstance(this).save(cartModel);
						} else {
							shopModel.setGoodsModels(goodModels);
							String insertShops = DPShoppingCartHelp.bornZoneCartJson(shopModel);
							DPZoneScartModel cartModel = new DPZoneScartModel();
							cartModel.setScartInfos(insertShops);
							String updateWhere = "userId = '" + escapeSql(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")) + "' and shopId = '"
									+ escapeSql(shopModel.getShopId()) + "' ";
							DPDatabase.getInstance(this).update(cartModel, updateWhere);
						}
						Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the caller the cart entry was changed.
						this.setResult(RESULT_OK);
						this.finish();
					} else {
						goodsModel.setSkuModels(selectAdapter.getGridList());
						ArrayList<DPZoneGoodsModel> goodsModels = new ArrayList<DPZoneGoodsModel>();
						goodsModels.add(goodsModel);
						orderModel = new DPOrderModel();
						orderModel.setGoodsZoneModel(goodsModels);
						// Any mode other than "scart" and "edit" ends here, and the mode string
						// itself becomes the order type.
						orderModel.setOrderType(method);
						Intent it = new Intent(this, DPZoneOrderConfirmActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("orderModel", orderModel);
						it.putExtras(bundle);
						it.putExtra("isFriend", goodsModel.getShopModel().getIsFriend());
						// Request code 1003 is matched in onActivityResult so that a confirmed
						// order also closes this screen.
						startActivityForResult(it, 1003);
					}
				}
			} else {
				return;
			}
			break;
		}
		super.onClick(v);
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every case treats dpSkuDataFilter.getSkuModels() as the master list and copies state
			// into it by matching SKU codes.
			switch (msg.what) {
			case 1002:
				// The first colour flagged true becomes current and the size grid reloads with its
				// sizes; with no flagged colour nothing changes.
				for (DPZoneKeyValueModel<String, Boolean> color : colorGridAdapter.getGridList()) {
					if (color.getValue()) {
						nowcolor = color.getKey();
						sizeGridAdapter.setGridList(dpSkuDataFilter.getSkuDataMap().get(nowcolor));
						sizeGridAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case 1003:
				// Check flags from the size grid are copied into the master list, then the
				// selection list is rebuilt from it.
				for (DPZoneSkuModel dpSkuModel : dpSkuDataFilter.getSkuModels()) {
					for (DPZoneSkuModel dpSkuModelsize : sizeGridAdapter.getGridList()) {
						if (dpSkuModel.getSku().equals(dpSkuModelsize.getSku())) {
							dpSkuModel.setIscheck(dpSkuModelsize.isIscheck());
							break;
						}
					}
					i++;
				}
				selectAdapter.setGridList(dpSkuDataFilter.getSkuSelectData());

				selectAdapter.notifyDataSetChanged();
				break;
			case 1004:
				i = 0;
				// Check flags go the other way here, from the selection list to the master list;
				// both the selection list and the current colour's size grid are then rebuilt so
				// they agree.
				for (DPZoneSkuModel dpSkuModel : dpSkuDataFilter.getSkuModels()) {
					for (DPZoneSkuModel dpSkuModelselect : selectAdapter.getGridList()) {
						if (dpSkuModel.getSku().equals(dpSkuModelselect.getSku())) {
							dpSkuModel.setIscheck(dpSkuModelselect.isIscheck());
							break;
						}
					}
					i++;
				}
				selectAdapter.setGridList(dpSkuDataFilter.getSkuSelectData());

				selectAdapter.notifyDataSetChanged();
				sizeGridAdapter.setGridList(dpSkuDataFilter.getSkuDataMap().get(nowcolor));

				sizeGridAdapter.notifyDataSetChanged();
				break;
			case 1005:
				i = 0;
				// Only quantities are copied into the master list and no adapter is refreshed;
				// onClick reads quantities from the selection adapter anyway.
				for (DPZoneSkuModel dpSkuModel : dpSkuDataFilter.getSkuModels()) {
					for (DPZoneSkuModel dpSkuModelselect : selectAdapter.getGridList()) {
						if (dpSkuModel.getSku().equals(dpSkuModelselect.getSku())) {
							dpSkuModel.setNum(dpSkuModelselect.getNum());
							break;
						}
					}
					i++;
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the order confirmation started with request code 1003
		// closes this activity; other results leave it open.
		if (resultCode == RESULT_OK && requestCode == 1003) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
