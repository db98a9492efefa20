/*
 * Parses an order detail reply into three results: the isFriend flag, a DPOrderModel built from
 * the nested "order" object, and a flat goodsList for display. The list is built by walking
 * "shops", then each shop's "goods", then each good's "skuInfos". Each row it adds carries a show
 * type: 0 for a shop header, 1 for one SKU line and 2 for a shop footer. getShopsModel and
 * getGoodsModel both append to the shared goodsList field, so the list must exist before they run.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPOrderDetailsResponse extends DPJsonOrXmlBaseResponse {
	private static final String TAG = DPOrderDetailsResponse.class.getSimpleName();
	private boolean isFriend;
	/**
	 * A flat list that mixes header, SKU and footer rows in display order; each parse of a
	 * non-null object replaces it.
	 */
	private ArrayList<DPGoodsModel> goodsList;

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public ArrayList<DPGoodsModel> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<DPGoodsModel> goodsList) {
		this.goodsList = goodsList;
	}

	private DPOrderModel order;

	public DPOrderModel getOrder() {
		return order;
	}

	public void setOrder(DPOrderModel order) {
		this.order = order;

	}

	public DPOrderDetailsResponse(String content) {
		this(content, true);
	}

	public DPOrderDetailsResponse(String content, Boolean isJson) {
		super(content, isJson);

	}

	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// The logging is wrapped so that a null object, whose toString call throws, does not end
		// the method before the null check below.
		try {
			Log.i(TAG, json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (json != null) {
			order = new DPOrderModel();
			// isFriend comes from the top level; every other order field is read from the "order"
			// sub-object.
			isFriend = DPJsonHelper.jsonToBoolean(json, "isFriend");

			JSONObject orderjson = DPJsonHelper.getSubObject(json, "order");
			order.setId(DPJsonHelper.jsonToString(orderjson, "orderId"));
			order.setOrderNo(DPJsonHelper.jsonToString(orderjson, "orderNo"));

			// Maps the status text to a number: waitPay 1, payed 2, confirmed 3, sended 4, finish
			// 5, canceled 6. Any other text leaves the status at whatever the new model holds.
			if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("waitPay")) {
				order.setOrderStatus(1);
			} else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("payed")) {
				order.setOrderStatus(2);
			} else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("confirmed")) {
				order.setOrderStatus(3);
			} else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("sended")) {
				order.setOrderStatus(4);
			} else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("finish")) {
				order.setOrderStatus(5);

			} else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("canceled")) {
				order.setOrderStatus(6);
			}

			order.setSellerId(DPJsonHelper.jsonToString(orderjson, "sellerId"));
			order.setSellerName(DPJsonHelper.jsonToString(orderjson, "sellerName"));
			order.setSellerTel(DPJsonHelper.jsonToString(orderjson, "sellerTel"));
			// totalPrice is read as a double, while couponPrice, discountPrice (fed to
			// setDisCouponPrice) and totalAmount stay strings.
			order.setTotalPrice(DPJsonHelper.jsonToDouble(orderjson, "totalPrice"));
			order.setBuyerId(DPJsonHelper.jsonToString(orderjson, "buyerId"));
			order.setBuyerName(DPJsonHelper.jsonToString(orderjson, "buyerName"));
			order.setCreatTime(DPJsonHelper.jsonToString(orderjson, "creatTime"));
			order.setReceiverName(DPJsonHelper.jsonToString(orderjson, "receiverName"));
			order.setReceiverTel(DPJsonHelper.jsonToString(orderjson, "receiverTel"));
			order.setReceiverAddress(DPJsonHelper.jsonToString(orderjson, "receiverAddress"));
			order.setBuyerRemark(DPJsonHelper.jsonToString(orderjson, "buyerRemark"));
			order.setSellerRemark(DPJsonHelper.jsonToString(orderjson, "sellerRemark"));
			order.setCouponPrice(DPJsonHelper.jsonToString(orderjson, "couponPrice"));
			order.setDisCouponPrice(DPJsonHelper.jsonToString(orderjson, "discountPrice"));
			// Carriage is read as an int and stored as its decimal text, so 12 becomes "12".
			order.setCarriage(String.valueOf(DPJsonHelper.jsonToInt(orderjson, "carriage")));
			order.setTotalAmount(DPJsonHelper.jsonToString(orderjson, "totalAmount"));
			
			JSONArray shopsArray = DPJsonHelper.getSubArrayObject(orderjson, "shops");
			// Created before the shop loop because getShopsModel and getGoodsModel add to it
			// directly.
			goodsList = new ArrayList<DPGoodsModel>();
			if (shopsArray != null) {
				for (int i = 0; i < shopsArray.length(); i++) {
					// The try is per shop, so a shop element that fails is skipped and the loop
					// goes on with the next one.
					try {
						DPLog.d(TAG, shopsArray.getJSONObject(0).toString());
						JSONObject shopJson = shopsArray.getJSONObject(i);
						getShopsModel(shopJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Adds one header row (show type 0, with shop name and id), then the SKU rows of each good in
	 * order, then one footer row (show type 2, with seller account id, seller id and seller name).
	 * For a shop with two goods holding 2 and 1 SKUs, the list gains the types 0, 1, 1, 1, 2,
	 * which is five rows. A shop with no goods still gains its header and footer.
	 */
	private void getShopsModel(JSONObject shopJson) {
		DPGoodsModel shopsHeaderModel = new DPGoodsModel();
		shopsHeaderModel.setShopName(DPJsonHelper.jsonToString(shopJson, "shopName"));
		shopsHeaderModel.setShopId(DPJsonHelper.jsonToString(shopJson, "shopId"));
		shopsHeaderModel.setShowType(0);
		goodsList.add(shopsHeaderModel);

		JSONArray goodsArray = DPJsonHelper.getSubArrayObject(shopJson, "goods");
		if (goodsArray != null) {

			for (int i = 0; i < goodsArray.length(); i++) {
				try {
					DPLog.d(TAG, goodsArray.getJSONObject(0).toString());
					JSONObject goodJson = goodsArray.getJSONObject(i);
					getGoodsModel(goodJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		DPGoodsModel shopsBottomModel = new DPGoodsModel();
		shopsBottomModel.setSellerAccountId(DPJsonHelper.jsonToString(shopJson, "sellerAccountId"));
		shopsBottomModel.setSellerId(DPJsonHelper.jsonToString(shopJson, "sellerId"));
		shopsBottomModel.setSellerName(DPJsonHelper.jsonToString(shopJson, "sellerName"));
		shopsBottomModel.setShowType(2);
		goodsList.add(shopsBottomModel);
	}

	/**
	 * The goodsModel built here serves only as a template. Each SKU row copies its id, number,
	 * description, image, price and type, then adds code as sku, plus color, size, id and amount.
	 * The template itself is never added, so a good with no "skuInfos" entries contributes no row.
	 */
	private void getGoodsModel(JSONObject goodsJson) {
		DPGoodsModel goodsModel = new DPGoodsModel();
		goodsModel.setGoodId(DPJsonHelper.jsonToString(goodsJson, "goodId"));
		goodsModel.setGoodNo(DPJsonHelper.jsonToString(goodsJson, "goodNo"));
		goodsModel.setGoodDesc(DPJsonHelper.jsonToString(goodsJson, "goodDesc"));
		goodsModel.setImage(DPJsonHelper.jsonToString(goodsJson, "goodImg"));
		goodsModel.setPrice(DPJsonHelper.jsonToDouble(goodsJson, "price"));
		goodsModel.setGoodType(DPJsonHelper.jsonToString(goodsJson, "goodType"));
		JSONArray goodsKindArray = DPJsonHelper.getSubArrayObject(goodsJson, "skuInfos");
		if (goodsKindArray != null) {

			for (int good = 0; good < goodsKindArray.length(); good++) {
				// A failing SKU element is skipped, and the remaining SKUs of the same good are
				// still read.
				try {
					DPGoodsModel skuGoodModel = new DPGoodsModel();
					skuGoodModel.setGoodId(goodsModel.getGoodId());
					skuGoodModel.setGoodNo(goodsModel.getGoodNo());
					skuGoodModel.setGoodDesc(goodsModel.getGoodDesc());
					skuGoodModel.setImage(goodsModel.getImage());
					skuGoodModel.setPrice(goodsModel.getPrice());
					skuGoodModel.setGoodType(goodsModel.getGoodType());
					skuGoodModel.setSku(DPJsonHelper.jsonToString(goodsKindArray.getJSONObject(good), "code"));
					skuGoodModel.setColor(DPJsonHelper.jsonToString(goodsKindArray.getJSONObject(good), "color"));
					skuGoodModel.setSize(DPJsonHelper.jsonToString(goodsKindArray.getJSONObject(good), "size"));
					skuGoodModel.setId(DPJsonHelper.jsonToString(goodsKindArray.getJSONObject(good), "id"));
					skuGoodModel.setAmount(DPJsonHelper.jsonToInt(goodsKindArray.getJSONObject(good), "amount"));
					skuGoodModel.setShowType(1);
					goodsList.add(skuGoodModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
