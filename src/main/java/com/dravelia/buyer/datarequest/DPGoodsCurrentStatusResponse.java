/*
 * Builds a map from each cart good's id to its latest status and price, read from the "goods"
 * array. parseJsonDataObject runs the base parse, replaces the map, then hands each array element
 * to getGoodsCurrentStatus. That method writes into the same map, so the map must exist before the
 * loop runs.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车商品最新状态
 */
public class DPGoodsCurrentStatusResponse extends DPJsonOrXmlBaseResponse {

	/**Log Tag*/
	private static final String TAG = DPGoodsCurrentStatusResponse.class.getSimpleName();
	/**Key:商品id, Value:商品最新价格 (price) 和库存状态 (status)*/
	private HashMap<String, HashMap<String, String>> currentGoodsStatus;
	public HashMap<String, HashMap<String, String>> getCurrentGoodsStatus() {
		return currentGoodsStatus;
	}
	public void setCurrentGoodsStatus(
			HashMap<String, HashMap<String, String>> currentGoodsStatus) {
		this.currentGoodsStatus = currentGoodsStatus;
	}
	public DPGoodsCurrentStatusResponse(String content) {
		this(content, true);
	}

	public DPGoodsCurrentStatusResponse(String content, Boolean isJson) {
		super(content, isJson);
	}
	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// The map is recreated on every parse, so a null json or a missing array yields an empty
		// map rather than null or stale entries.
		currentGoodsStatus = new HashMap<String, HashMap<String,String>>();
		if(null == json){
			return;
		}
		JSONArray jsonArrayGoods = DPJsonHelper.getSubArrayObject(json, "goods");
		if (null != jsonArrayGoods) {
			for (int i = 0; i < jsonArrayGoods.length(); i++) {
				try {
					getGoodsCurrentStatus(jsonArrayGoods.getJSONObject(i));
				} catch (JSONException e) {
					// An element that is not an object is logged and skipped, and the rest still
					// parse.
					DPLog.d(TAG, e.toString());
				}
			}
		}
	}
	private void getGoodsCurrentStatus(JSONObject json) throws JSONException{
		HashMap<String, String> goodsItem = new HashMap<String, String>();
		goodsItem.put("status", DPJsonHelper.jsonToString(json, "status"));
		// The price is stored as text, so a price of 12 becomes "12.0".
		goodsItem.put("price", String.valueOf(DPJsonHelper.jsonToDouble(json, "price")));
		// A repeated goodId replaces the earlier entry for that id.
		currentGoodsStatus.put(DPJsonHelper.jsonToString(json, "goodId"), goodsItem);
	}

}
