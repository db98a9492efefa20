/*
 * Lets a buyer pick color and size variants of one product, then either save them to a locally
 * stored shopping cart or go straight to order confirmation. Product detail arrives as a JSON
 * string in the launching intent and is parsed into product fields and a DPSkuDataFilter. That
 * filter feeds three adapters: the color grid, the size grid and the selected-items list. Handler
 * messages 1002 to 1006 copy adapter state back into the filter's SKU models, with the chosen
 * color kept in nowcolor. Choosing a size also asks the server for that SKU's stock, and the
 * intent's "whereFrom" extra fixes what the bottom button does.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.shoppingcart.DPSOrderConfirmActivity;
import com.dravelia.buyer.adapter.DPGoodsColorGridAdapter;
import com.dravelia.buyer.adapter.DPGoodsSelectAdapter;
import com.dravelia.buyer.adapter.DPGoodsSizeGridAdapter;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datamodel.DPSkuDataFilter;
import com.dravelia.buyer.datamodel.DPSkuModel;
import com.dravelia.buyer.datarequest.DPCheckGoodsStockNumDataResponse;
import com.dravelia.buyer.datarequest.DPGoodsDetailDataResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPNoScrollGridView;
import com.dravelia.buyer.views.DPNoScrollListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Silences the lint warning raised because the anonymous Handler below keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class DPAddToCartAndDirectBuyActivity extends DPParentActivity {

	private static final String TAG = DPAddToCartAndDirectBuyActivity.class
			.getSimpleName();

	private ImageView goodPictureIv;
	private TextView goodDescTv;
	private TextView goodPriceTv;
	public TextView goodInventoryTv;
	private DPNoScrollGridView selectColorListNgv;
	private DPNoScrollGridView selectSizeNgv;
	private DPNoScrollListView selectedGoodsNlv;

	private DPGoodsColorGridAdapter colorGridAdapter;
	private DPGoodsSizeGridAdapter sizeGridAdapter;
	private DPGoodsSelectAdapter selectAdapter;

	private String whereFrom;

	private FinalDb finalDb;

	private String goodName;
	private String goodNo;
	private double goodPrice;
	/**
	 * The product's full SKU list from the parsed response; the same list is wrapped by
	 * skuDataFilter.
	 */
	private ArrayList<DPSkuModel> skuModels;
	private String goodId;
	private String goodDiscountName;

	private String jsonForGoodDetail;
	private String firstBigPic;
	private ArrayList<String> imageUrl;

	public DPSkuDataFilter skuDataFilter;

	/**
	 * Key of the color currently checked in the color grid; set by message 1002 and used by the
	 * later cases to look up that color's SKUs in the filter's map.
	 */
	private String nowcolor;
	/**
	 * Running total of inventory across all SKUs, accumulated from zero in
	 * showGoodInformationInView.
	 */
	private int goodsInventory;
	/**
	 * Last arg1 for which the out-of-stock toast was shown; starting at 1000 means the first 1006
	 * message with any other arg1 shows the toast.
	 */
	int tagEditNum=1000;
	/**
	 * Counts 1003 (size-selection) messages received.
	 */
	int tagSlectSize=0;

	private DPShopModel shopInfo;
	private Button confirmBtn;

	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper and may touch views directly.
	 */
	public Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Color chosen: find the checked entry in the color grid, make it nowcolor, show
                // its stock and reload the size grid with that color's SKUs.
                case 1002:
                    for (int j = 0; j < colorGridAdapter.getGridList().size(); j++) {
                        if (colorGridAdapter.getGridList().get(j).getValue()){
                            goodInventoryTv.setText("库存:"+colorGridAdapter.getGridList().get(j).getColorSku());
                            nowcolor=colorGridAdapter.getGridList().get(j).getKey();
                            // The label is written twice; the second value, read from the filter's
                            // color list at the same index j, is the one shown.
                            goodInventoryTv.setText("库存:"+skuDataFilter.getColorList().get(j).getColorSku());
                            sizeGridAdapter.setGridList(skuDataFilter.getSkuDataMap().get(nowcolor));
                            sizeGridAdapter.notifyDataSetChanged();
                        }

                    }
                    // Show the picture of the first SKU of this color whose inventory is non-zero;
                    // if every size has zero stock the picture is left unchanged.
                    for (int j = 0; j < skuDataFilter.getSkuDataMap().get(nowcolor).size(); j++) {
                        if(skuDataFilter.getSkuDataMap().get(nowcolor).get(j).getInventory()!=0){
                            FinalBitmap.create(DPAddToCartAndDirectBuyActivity.this).configLoadingImage(R.drawable.default_image).configLoadfailImage(R.drawable.default_image).display(goodPictureIv, skuDataFilter.getSkuDataMap().get(nowcolor).get(j).getImgUrl());
                            break;
                        }
                    }
                    break;
                // Size toggled: copy each size entry's check state onto the filter's SKU with the
                // same code, start a stock query for it and show its image.
                case 1003:
                    tagSlectSize++;
                    for (int i = 0; i < skuDataFilter.getSkuModels().size(); i++) {
                        for (int j = 0; j < sizeGridAdapter.getGridList().size(); j++) {
                            if(skuDataFilter.getSkuModels().get(i).getCode().equals(sizeGridAdapter.getGridList().get(j).getCode())){
                                skuDataFilter.getSkuModels().get(i).setIscheck(sizeGridAdapter.getGridList().get(j).isIscheck());
                                startCheckStock(i);
                                FinalBitmap.create(DPAddToCartAndDirectBuyActivity.this).configLoadingImage(R.drawable.default_image).configLoadfailImage(R.drawable.default_image).display(goodPictureIv, skuDataFilter.getSkuModels().get(i).getImgUrl());
                                // This break only leaves the inner loop, so every SKU model that
                                // matches a size entry gets its own stock request.
                                break;
                            }
                        }
                    }
                    // Rebuild the selected-items list from the filter so checked SKUs appear and
                    // unchecked ones disappear.
                    selectAdapter.setGridList(skuDataFilter.getSkuSelectData());
                    selectAdapter.notifyDataSetChanged();
                    break;
                // Selected list edited: copy check state and quantity from the selected list back
                // into the filter's SKU models by matching code.
                case 1004:{
                    boolean thisColorHaveNoSelectedSku=false;
                    int nowColorSku=0;
                    for (DPSkuModel dpSkuModel : skuDataFilter.getSkuModels()) {
                        for (DPSkuModel dpSkuModelselect : selectAdapter.getGridList()) {
                            if(dpSkuModel.getCode().equals(dpSkuModelselect.getCode())){
                                dpSkuModel.setIscheck(dpSkuModelselect.isIscheck());
                                dpSkuModel.setNum(dpSkuModelselect.getNum());
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < skuDataFilter.getSkuDataMap().get(nowcolor).size(); i++) {
                        // Despite its name, the flag becomes true when any SKU of the current
                        // color is checked; only when none is does the label fall back to the
                        // color's summed stock, e.g. sizes with inventory 3, 5 and 0 give "库存:8".
                        if (skuDataFilter.getSkuDataMap().get(nowcolor).get(i).isIscheck()){
                            thisColorHaveNoSelectedSku=true;
                        }
                        nowColorSku+=skuDataFilter.getSkuDataMap().get(nowcolor).get(i).getInventory();
                    }
                    if (!thisColorHaveNoSelectedSku){
                        goodInventoryTv.setText("库存:" + nowColorSku );
                    }
                    // An arg1 of 1007 skips refreshing both lists, so only the model and the stock
                    // label are updated.
                    if (msg.arg1!=1007){
                        selectAdapter.setGridList(skuDataFilter.getSkuSelectData());
                        selectAdapter.notifyDataSetChanged();
                        sizeGridAdapter.setGridList(skuDataFilter.getSkuDataMap().get(nowcolor));
                        sizeGridAdapter.notifyDataSetChanged();
                    }
                }
                    break;
                // Quantity changed: copy just the quantity into the filter's models, then redraw
                // the size grid for the current color.
                case 1005:
                    for (DPSkuModel dpSkuModel : skuDataFilter.getSkuModels()) {
                        for (DPSkuModel dpSkuModel2 : selectAdapter.getGridList()) {
                            if(dpSkuModel.getCode().equals(dpSkuModel2.getCode())){
                                dpSkuModel.setNum(dpSkuModel2.getNum());
                                break;
                            }
                        }
                    }
                    sizeGridAdapter.setGridList(skuDataFilter.getSkuDataMap().get(nowcolor));
                    sizeGridAdapter.notifyDataSetChanged();
                    break;
                // Quantity exceeds stock: sync check state and quantity, then warn once per
                // distinct arg1; two messages with arg1 2 give one toast, and a following message
                // with arg1 3 gives another.
                case 1006:
                    for (DPSkuModel dpSkuModel : skuDataFilter.getSkuModels()) {
                        for (DPSkuModel dpSkuModel2 : selectAdapter.getGridList()) {
                            if(dpSkuModel.getCode().equals(dpSkuModel2.getCode())){
                                dpSkuModel.setIscheck(dpSkuModel2.isIscheck());
                                dpSkuModel.setNum(dpSkuModel2.getNum());
                                break;
                            }
                        }
                    }
                    if (tagEditNum!=msg.arg1){
                        tagEditNum=msg.arg1;
                        DPUIUtils.getInstance().showToast(DPAddToCartAndDirectBuyActivity.this, "库存不足");
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}

		// The layout must be set before setUI looks up its views.
		setContentView(R.layout.activity_dpadd_to_cart_and_direct_buy);

		// whereFrom has to be read before setUI, because setUI uses it to choose the button's
		// text, title and click action.
		jsonForGoodDetail = getIntent().getStringExtra("jsonForGoodDetail");
		firstBigPic = getIntent().getStringExtra("firstBigPic");
		whereFrom = getIntent().getStringExtra("whereFrom");

		finalDb = DPDatabase.getInstance(this);

		// setUI runs before parsing because the parse path writes product data into the views that
		// setUI finds; without JSON the filter and adapters are never built.
		setUI();
		if (jsonForGoodDetail != null && !"".equals(jsonForGoodDetail)) {
			parseJSONForGoodDetail(jsonForGoodDetail);
		}
	}

	/**
	 * Product fields, shop info and the SKU filter are filled only when
	 * DPDealBaseResponse.differentResponse accepts the parsed response; otherwise the screen keeps
	 * just the picture from the intent.
	 */
	private void parseJSONForGoodDetail(String jsonForGoodDetail) {
		DPGoodsDetailDataResponse request = new DPGoodsDetailDataResponse(
				jsonForGoodDetail);
		if (request != null
				&& DPDealBaseResponse.differentResponse(request, this)) {
			goodName = request.getGoodName();
			goodNo = request.getGoodNo();
			goodPrice = request.getPrice();
			skuModels = request.getSkuModles();
			goodId = request.getGoodId();
			goodDiscountName = (request.getDiscountName());
			imageUrl = request.getGoodImages();
			// Builds the shop model later used both to scope cart rows in the database and to
			// build the immediate-buy order.
			shopInfo = new DPShopModel();
			shopInfo.setShopId((request.getShopId()));
			shopInfo.setSellerId((request.getSellerId()));
			shopInfo.setShopName(request.getShopName());
			shopInfo.setSellerName(request.getSellerName());
			initDataFilter();
			showGoodInformationInView();
		}
	}

	private void initDataFilter() {
		skuDataFilter = new DPSkuDataFilter(skuModels);
	}

	private void showGoodInformationInView() {
		goodDescTv.setText(goodName);
		// Price is the single_price resource text followed by two decimals, e.g. 12.5 becomes
		// "12.50".
		goodPriceTv.setText(getResources().getString(R.string.single_price)
				+ String.format("%.2f", goodPrice));
		// Total stock is the sum over every SKU, e.g. SKUs holding 3, 5 and 0 give 8.
		for (int i = 0; i < skuModels.size(); i++) goodsInventory += skuModels
				.get(i).getInventory();
		goodInventoryTv.setText(getResources()
				.getString(R.string.inventory)
				+ goodsInventory);
		showDataInAdapter();
	}

	/**
	 * Each adapter is created with this activity and attached to its view before being filled from
	 * the filter.
	 */
	private void showDataInAdapter() {
		colorGridAdapter = new DPGoodsColorGridAdapter(this);
		selectColorListNgv.setAdapter(colorGridAdapter);

		sizeGridAdapter = new DPGoodsSizeGridAdapter(this);
		selectSizeNgv.setAdapter(sizeGridAdapter);

		selectAdapter = new DPGoodsSelectAdapter(this);
		selectedGoodsNlv.setAdapter(selectAdapter);

		colorGridAdapter.setGridList(DPAddToCartAndDirectBuyActivity.this.skuDataFilter.getColorList());
		colorGridAdapter.notifyDataSetChanged();
		// The size grid is keyed by nowcolor, which only the 1002 handler case assigns; at first
		// load it holds whatever value nowcolor has before any color is chosen.
		sizeGridAdapter.setGridList(DPAddToCartAndDirectBuyActivity.this.skuDataFilter.getSkuDataMap().get(nowcolor));
		sizeGridAdapter.notifyDataSetChanged();
		selectAdapter.setGridList(DPAddToCartAndDirectBuyActivity.this.skuDataFilter.getSkuSelectData());
		selectAdapter.notifyDataSetChanged();
	}

	private void setUI() {
		confirmBtn = (Button) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_bottom_btn);
		// Only "addToCart" and "immediateBuy" wire the button; any other whereFrom value leaves it
		// with no listener.
		if ("addToCart".equals(whereFrom)) {
			confirmBtn.setText(R.string.add_to_shopcart);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.add_to_shopcart));

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int listSize = 0;
					// Sums the quantities of the selected SKUs while removing entries whose
					// quantity is zero; a total of zero shows the "亲，请至少添加一件商品" toast and stops,
					// and an empty or null selection asks the buyer to pick color and size.
					if (skuDataFilter.getSkuSelectData()!= null && skuDataFilter.getSkuSelectData().size() != 0) {
						for (int i = 0; i < skuDataFilter.getSkuSelectData()
								.size(); i++) {
							if (skuDataFilter.getSkuSelectData().get(i)
									.getNum()==0)
								skuDataFilter.getSkuSelectData().remove(i);
							listSize += skuDataFilter.getSkuSelectData().get(i)
									.getNum();
						}
						if (listSize == 0) {
							DPUIUtils.getInstance().showToast(
									DPAddToCartAndDirectBuyActivity.this,
									"亲，请至少添加一件商品");
							return;
						}
						startShoppingScart();
					} else
						DPUIUtils.getInstance()
								.showToast(DPAddToCartAndDirectBuyActivity.this,
										R.string.please_color_and_size);

				}
			});
		} else if ("immediateBuy".equals(whereFrom)) {
			confirmBtn.setText(R.string.immediate_buy);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.immediate_buy));

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int listSize = 0;
					// Same selection check as the add-to-cart path, with an extra token check
					// before buying.
					if (skuDataFilter.getSkuSelectData() != null && skuDataFilter.getSkuSelectData().size() != 0) {
						for (int i = 0; i < skuDataFilter.getSkuSelectData()
								.size(); i++) {
							if (skuDataFilter.getSkuSelectData().get(i)
									.getNum()==0)
								skuDataFilter.getSkuSelectData().remove(i);
							listSize += skuDataFilter.getSkuSelectData().get(i)
									.getNum();
						}
						if (listSize == 0) {
							DPUIUtils.getInstance().showToast(
									DPAddToCartAndDirectBuyActivity.this,
									"亲，请至少添加一件商品");
							return;
						}
						// judgeTokenIsNull, inherited from the parent activity, is given the saved
						// "token" preference; the order screen opens only when it returns true.
						if (judgeTokenIsNull(
								DPAddToCartAndDirectBuyActivity.this,
								DPSharedPreferences
										.getInstance(
												DPAddToCartAndDirectBuyActivity.this)
										.getStringDefaultValue(
												"token"))) {
							startImmediateBuy();
						}
					} else
						DPUIUtils.getInstance()
								.showToast(DPAddToCartAndDirectBuyActivity.this,
										R.string.please_color_and_size);

				}
			});
		}

		goodPictureIv = (ImageView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_good_picture_iv);
		goodDescTv = (TextView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_goodname_tv);
		goodPriceTv = (TextView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_price_tv);
		goodInventoryTv = (TextView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_inventory_tv);
		selectColorListNgv = (DPNoScrollGridView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellect_color_ngv);
		selectSizeNgv = (DPNoScrollGridView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellect_size_ngv);
		selectedGoodsNlv = (DPNoScrollListView) findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellected_goods_ngv);
		// The picture passed in the intent is shown at once, before any SKU-specific image
		// replaces it.
		FinalBitmap.create(this)
				.configLoadingImage(R.drawable.default_image)
				.configLoadfailImage(R.drawable.default_image)
				.display(goodPictureIv, firstBigPic);
	}

	/**
	 * Converts the selection into an order model via DPShoppingCartHelp.immediateToBuy and opens
	 * order confirmation with request code 1003, passing this class's simple name as "method".
	 */
	private void startImmediateBuy() {

		ArrayList<DPGoodsVariationModel> goodsModel=newInsertGoods();
		DPOrderModel orderModel = new DPOrderModel();
		orderModel.setJsonGoodsItems(DPShoppingCartHelp.immediateToBuy(
				shopInfo, goodsModel));
		Intent it = new Intent(DPAddToCartAndDirectBuyActivity.this,
				DPSOrderConfirmActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("orderModel", orderModel);
		it.putExtras(bundle);
		it.putExtra("method", TAG);
		startActivityForResult(it, 1003);
	}

	/**
	 * Builds one DPGoodsVariationModel per selected SKU, combining product-level fields (id,
	 * number, name, price, discount) with the SKU's own code, color, size, stock and quantity.
	 */
	private ArrayList<DPGoodsVariationModel> newInsertGoods() {
		ArrayList<DPGoodsVariationModel> newInsertGoods = new ArrayList<DPGoodsVariationModel>();
		selectAdapter.getGridList();
		for (DPSkuModel dpSkuMode : skuDataFilter.getSkuSelectData()) {
			DPGoodsVariationModel insertItem = new DPGoodsVariationModel();
			insertItem.setGoodId(goodId);
			insertItem.setGoodNo(goodNo);
			insertItem.setGoodDesc(goodName);
			insertItem.setCheck(true);
			insertItem.setDiscountName(goodDiscountName);
			insertItem.setPrice(goodPrice);
			insertItem.setShowLayout(0);
			insertItem.setSkuCode(dpSkuMode.getCode());
			insertItem.setSkuColor(dpSkuMode.getColor());
			insertItem.setSkuId(dpSkuMode.getId());
			// A SKU with a null or empty image URL falls back to the product's first gallery
			// image.
			if (dpSkuMode.getImgUrl()!=null && !dpSkuMode.getImgUrl().equals("")){
				insertItem.setSkuImg(dpSkuMode.getImgUrl());
			}else {
				insertItem.setSkuImg(imageUrl.get(0));	
			}
			insertItem.setSkuInventory(dpSkuMode.getInventory());
			insertItem.setSkuNum(dpSkuMode.getNum());
			insertItem.setSkuSize(dpSkuMode.getSize());
			// SKUs with a quantity of zero are left out, so the result can be empty even when the
			// selection list is not.
			if (insertItem.getSkuNum()!=0)
			newInsertGoods.add(insertItem);
		}
		return newInsertGoods;
	}

	/**
	 * Merges the new selection into the stored cart rows for the current user and shop, saves it,
	 * confirms with a toast and closes the screen.
	 */
	private void startShoppingScart() {
		ArrayList<DPGoodsVariationModel> goodsModel=newInsertGoods();
		String strWhere;
		
		// With an empty "owner" preference the query uses a fixed literal user id; otherwise the
		// owner value is used, and both it and the shop id are quoted by sqlEscapeString.
		if(DPSharedPreferences.getInstance(this)
				.getStringDefaultValue("owner").equals("")){
			strWhere="userId = '" + "1caaaaa1"	+ "' and " + "shopId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(shopInfo.getShopId()))	+ " ";
		}else{
			strWhere = "userId = "	+ DatabaseUtils.sqlEscapeString(String.valueOf(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")))
			+ " and " + "shopId" + " = "	+ DatabaseUtils.sqlEscapeString(String.valueOf(shopInfo.getShopId()))
			+ " ";
		}
		
		ArrayList<DPScartModel> DPScartModels = (ArrayList<DPScartModel>) finalDb
				.findAllByWhere(DPScartModel.class, strWhere);
		// Existing rows for this shop are combined with the new items by DPShoppingCartHelp before
		// insertion, so an item already in the cart is handled by that helper rather than here.
		goodsModel = DPShoppingCartHelp.parseJsonToVariation(
				shopInfo.getShopId(), DPScartModels, goodsModel);
		DPShoppingCartHelp.insertVariationToData(shopInfo, goodsModel, this,
				finalDb);
		DPUIUtils.getInstance().showToast(this,
				R.string.add_goods_to_shopping_cart);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		// The action-bar home icon closes the screen, going back to the product page.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the order confirmation started by startImmediateBuy returns RESULT_OK, this picker
		// closes as well.
		if (resultCode == RESULT_OK && requestCode == 1003) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the server for the current stock of the SKU at this index in the filter's model list
	 * and writes the answer back into that model.
	 */
	private void startCheckStock(final int position) {
		// Shows a loading dialog when online and a network warning otherwise; the request below is
		// sent in either case.
		prepareStartGetNetData();
		final AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "checkGoodsStockNum");
		// The skus parameter is a JSON array with a single entry, e.g. code A01 gives
		// [{"sku":"A01"}].
		ajaxParams.put("skus", "[{\"sku\":\""
				+ skuDataFilter.getSkuModels().get(position).getCode()
				+ "\"}]");
		ajaxParams.put("timeStamp",
				DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The loading dialog is dismissed on failure as well as on success.
						cancelLoadingProgress();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						DPLog.d("DPAddToCart", t);
						cancelLoadingProgress();
						DPCheckGoodsStockNumDataResponse request = new DPCheckGoodsStockNumDataResponse(
								t);
						// The model is updated only when the response is accepted and includes a
						// stock map; the stock is looked up in that map by the SKU's code.
						if (request != null
								&& DPDealBaseResponse
										.differentResponse(
												request,
												DPAddToCartAndDirectBuyActivity.this)
								&& request.getSingleCheckStockResult() != null) {
							skuDataFilter.getSkuModels().get(position)
									.setInventory(request
											.getSingleCheckStockResult().get(
													skuDataFilter
															.getSkuModels()
															.get(position)
															.getCode()));
							// The fetched stock value is also posted to the handler as a message
							// with what 4103 and the value in obj.
							Message msg=new Message();
							msg.what=4103;
							msg.obj=request
									.getSingleCheckStockResult().get(
											skuDataFilter
													.getSkuModels()
													.get(position)
													.getCode());
							handler.sendMessage(msg);
						}
						super.onSuccess(t);
					}
				});
	}
	
	// 准备加载网络数据
	private void prepareStartGetNetData() {
		// 检测网络状态
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);

		} else {
			showLoadingProgress(this, R.string.dp_loading_tips);
		}
	}

}
