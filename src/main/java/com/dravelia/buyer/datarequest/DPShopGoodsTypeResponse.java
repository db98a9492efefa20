/*
 * Reads a shop's goods-category response into a list of category models, each with a name, id and
 * sort value. parseJsonDataObject logs the raw data, lets the base class parse first, then walks
 * the shopGoodsType array, and getGoodsType appends one model per entry.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPShopGoodsTypeModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺商品分类列表
 * 
 */
public class DPShopGoodsTypeResponse extends DPJsonOrXmlBaseResponse {
	private static final String TAG = DPShopGoodsTypeResponse.class.getSimpleName();
	private ArrayList<DPShopGoodsTypeModel> shopGoodsTypeDataList;

	DPShopGoodsTypeModel shopGoodsTypeModel;

	
	public DPShopGoodsTypeResponse(String responseString) {
		this(responseString, true);
	}

	public DPShopGoodsTypeResponse(String responseString, Boolean isJSON) {
		super(responseString, isJSON);
	}

	public ArrayList<DPShopGoodsTypeModel> getShopGoodsTypeDataList() {
		return shopGoodsTypeDataList;
	}

	public void setShopGoodsTypeDataList(
			ArrayList<DPShopGoodsTypeModel> shopGoodsTypeDataList) {
		this.shopGoodsTypeDataList = shopGoodsTypeDataList;
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		if (json != null) {
			Log.i(TAG, json.toString());
		}
		super.parseJsonDataObject(json);
		JSONArray jsonArray = DPJsonHelper
				.getSubArrayObject(json, "shopGoodsType");
		// The list is created only when the array is present; otherwise it keeps its previous
		// value, which is null if no list was ever set.
		if (json != null && jsonArray != null) {

			shopGoodsTypeDataList = new ArrayList<DPShopGoodsTypeModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// getGoodsType appends to shopGoodsTypeDataList, so it relies on the list
					// created just above. A bad entry is skipped with a stack trace.
					getGoodsType(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		

		}

	}

	private void getGoodsType(JSONObject json) {
		shopGoodsTypeModel = new DPShopGoodsTypeModel();
		shopGoodsTypeModel.setTypeName(DPJsonHelper.jsonToString(json, "goodTypeName"));
		shopGoodsTypeModel.setTypeId(DPJsonHelper.jsonToString(json, "goodTypeId"));
		// sort is kept as the int the server gives, and the list keeps array order without sorting
		// by it here.
		shopGoodsTypeModel.setSort(DPJsonHelper.jsonToInt(json, "sort"));

		shopGoodsTypeDataList.add(shopGoodsTypeModel);
	}

}
