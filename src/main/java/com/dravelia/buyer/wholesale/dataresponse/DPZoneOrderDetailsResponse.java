/*
 * Turns an order-detail JSON payload into one order model, a friend flag and a list of goods,
 * where each goods entry carries its SKU entries. parseJsonDataObject runs the base-class parse
 * first. It then reads the top-level "isFriend" flag and the nested "order" object, and maps the
 * textual order status to a number. Next it walks the order's "goods" array, building each entry
 * with getGoodsModel, which calls getGoodsKindModel for each item of "skuInfos". The results are
 * kept in fields that callers read through the getters after parsing.
 */
package com.dravelia.buyer.wholesale.dataresponse;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPZoneOrderDetailsResponse extends DPJsonOrXmlBaseResponse{
	private static final String TAG = DPZoneOrderDetailsResponse.class.getSimpleName();
	
	/**
	 * Null until a parse with a non-null json, after which it is a new list that may be empty.
	 */
	private ArrayList<DPZoneGoodsModel> goodsList;
	private DPOrderModel order;
	/**
	 * Read from the top level of the payload, not from inside the "order" object.
	 */
	private boolean isFriend;
	
	public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public ArrayList<DPZoneGoodsModel> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<DPZoneGoodsModel> goodsList) {
		this.goodsList = goodsList;
	}

	public DPOrderModel getOrder() {
		return order;
	}

	public void setOrder(DPOrderModel order) {
		this.order = order;
	}

	public DPZoneOrderDetailsResponse(String content) {
		// Delegates with isJson set to true, so the content is handled as JSON.
		this(content, true);
	}

	public DPZoneOrderDetailsResponse(String content, Boolean isJson) {
		super(content, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// If json is null, the toString call throws and this catch swallows it, so the null check
		// below is what decides whether anything is parsed.
		try {
			 Log.i(TAG, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ( json != null ) {
			// A new order model is built on every parse with a non-null json; with a null json the
			// order and goods fields keep their earlier values.
			order = new DPOrderModel();
			isFriend=DPJsonHelper.jsonToBoolean(json, "isFriend");
			JSONObject orderjson=DPJsonHelper.getSubObject(json, "order");
			order.setId(DPJsonHelper.jsonToString(orderjson, "orderId"));
			Log.i(TAG, DPJsonHelper.jsonToString(orderjson, "orderId"));
			order.setOrderNo(DPJsonHelper.jsonToString(orderjson, "orderNo"));
			// Status mapping: waitPay is 1, payed 2, confirmed 3, sended 4, finish 5 and canceled
			// 6, so for example "sended" stores 4. Any other string leaves the status at whatever
			// DPOrderModel starts with.
			if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("waitPay")) {
				order.setOrderStatus(1);
			}else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("payed")) {
				order.setOrderStatus(2);
			}else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("confirmed")) {
				order.setOrderStatus(3);
			}else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("sended")) {
				order.setOrderStatus(4);
			}else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("finish")) {
				order.setOrderStatus(5);
			}else if (DPJsonHelper.jsonToString(orderjson, "orderStatus").equals("canceled")) {
				order.setOrderStatus(6);
			}
			order.setSellerId(DPJsonHelper.jsonToString(orderjson, "sellerId"));
			order.setSellerName(DPJsonHelper.jsonToString(orderjson, "sellerName"));
			order.setSellerTel(DPJsonHelper.jsonToString(orderjson, "sellerTel"));
			order.setTotalPrice(DPJsonHelper.jsonToDouble(orderjson,"totalPrice"));
			order.setBuyerId(DPJsonHelper.jsonToString(orderjson, "buyerId"));
			order.setBuyerName(DPJsonHelper.jsonToString(orderjson, "buyerName"));
			order.setCreatTime(DPJsonHelper.jsonToString(orderjson, "creatTime"));
			order.setReceiverName(DPJsonHelper.jsonToString(orderjson, "receiverName"));
			order.setReceiverTel(DPJsonHelper.jsonToString(orderjson, "receiverTel"));
			order.setReceiverAddress(DPJsonHelper.jsonToString(orderjson, "receiverAddress"));
			order.setBuyerRemark(DPJsonHelper.jsonToString(orderjson, "buyerRemark"));
			order.setSellerRemark(DPJsonHelper.jsonToString(orderjson, "sellerRemark"));
			// Coupon and discount prices are stored as strings, while totalPrice above is stored
			// as a double; the "discountPrice" key feeds setDisCouponPrice.
			order.setCouponPrice(DPJsonHelper.jsonToString(orderjson, "couponPrice"));
			order.setDisCouponPrice(DPJsonHelper.jsonToString(orderjson, "discountPrice"));
			
			
			JSONArray goodsArray=DPJsonHelper.getSubArrayObject(orderjson, "goods");
			// The list is recreated even when the order has no "goods" array, so after a parse
			// getGoodsList returns an empty list rather than null.
			this.goodsList = new ArrayList<DPZoneGoodsModel>();
			if (goodsArray != null) {
				for (int i = 0; i < goodsArray.length(); i++) {
					// Each element has its own try, so a JSONException on one goods entry skips
					// only that entry and the loop continues.
					try {
						Log.i(TAG, goodsArray.getJSONObject(0).toString());
						goodsList.add(getGoodsModel(goodsArray.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			
		}
	}
	
	/**
	 * Maps one goods object, reading "amount" into num and "goodImg" into image, and attaches a
	 * SKU list that is never null, even when "skuInfos" is absent.
	 */
	private DPZoneGoodsModel getGoodsModel(JSONObject goodsJson) {
		DPZoneGoodsModel goodsModel = new DPZoneGoodsModel();
		goodsModel.setGoodId(DPJsonHelper.jsonToString(goodsJson, "goodId"));
		goodsModel.setGoodNo(DPJsonHelper.jsonToString(goodsJson, "goodNo"));
		goodsModel.setGoodDesc(DPJsonHelper.jsonToString(goodsJson, "goodDesc"));
		goodsModel.setNum(DPJsonHelper.jsonToInt(goodsJson, "amount"));
		goodsModel.setImage(DPJsonHelper.jsonToString(goodsJson, "goodImg"));
		goodsModel.setPrice(DPJsonHelper.jsonToDouble(goodsJson, "price"));
		goodsModel.setGoodType(DPJsonHelper.jsonToString(goodsJson, "goodType"));

		ArrayList<DPZoneSkuModel> goodsKindList = new ArrayList<DPZoneSkuModel>();
		JSONArray goodsKindArray = DPJsonHelper.getSubArrayObject(goodsJson, "skuInfos");
		if (goodsKindArray != null) {

			for (int good = 0; good < goodsKindArray.length(); good++) {
				try {
					Log.i(TAG, goodsKindArray.getJSONObject(good).toString());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// getGoodsKindModel returns null for those entries, which is why the null check
				// filters them; a JSONException on one SKU drops only that SKU.
				try {
					// SKUs with a zero amount are skipped
					if (getGoodsKindModel(goodsKindArray.getJSONObject(good)) != null) {
						goodsKindList.add(getGoodsKindModel(goodsKindArray.getJSONObject(good)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		goodsModel.setSkuModels(goodsKindList);

		return goodsModel;
	}
	
	/**
	 * Maps one SKU object, reading "code" into sku. When amount is 0 it returns null instead of
	 * the model: an amount of 0 gives null, an amount of 3 gives a model with num 3. Any other
	 * amount, including a negative one, is kept.
	 */
	private DPZoneSkuModel getGoodsKindModel(JSONObject goodsKindJson) {
		DPZoneSkuModel goodsKindModel = new DPZoneSkuModel();
		goodsKindModel.setSku(DPJsonHelper.jsonToString(goodsKindJson, "code"));
		goodsKindModel.setColor(DPJsonHelper.jsonToString(goodsKindJson, "color"));
		goodsKindModel.setSize(DPJsonHelper.jsonToString(goodsKindJson, "size"));
		goodsKindModel.setId(DPJsonHelper.jsonToString(goodsKindJson, "id"));
		goodsKindModel.setNum(DPJsonHelper.jsonToInt(goodsKindJson, "amount"));
		if ( DPJsonHelper.jsonToInt(goodsKindJson, "amount") == 0) {
			goodsKindModel=null;
		}

		return goodsKindModel;
	}
}
