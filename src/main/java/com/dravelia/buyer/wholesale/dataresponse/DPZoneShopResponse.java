/*
 * Turns a shop-list payload into DPZoneShopModel objects. After the base-class parse, each element
 * of "shops" supplies an id, name, icon, address and a numeric grade, and the models are collected
 * in shopModels for the getter.
 */
package com.dravelia.buyer.wholesale.dataresponse;

import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPZoneShopResponse extends DPJsonOrXmlBaseResponse{
	private final static String TAG = DPZoneShopResponse.class.getSimpleName();
	private ArrayList<DPZoneShopModel> shopModels;
	
	public ArrayList<DPZoneShopModel> getShopModels() {
		return shopModels;
	}

	public void setShopModels(ArrayList<DPZoneShopModel> shopModels) {
		this.shopModels = shopModels;
	}

	public DPZoneShopResponse(String content) {
		this(content, true);
	}

	public DPZoneShopResponse(String content, Boolean isJson) {
		super(content, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// The list is reset before the null check, so even a null json leaves an empty list rather
		// than null.
		shopModels = new ArrayList<DPZoneShopModel>();
		if ( json != null ) {
			
			JSONArray jsonArray = DPJsonHelper.getSubArrayObject(json, "shops");
			if (jsonArray != null) {
				// A single try wraps the whole loop: a JSONException on one element ends the loop,
				// shops added earlier stay in the list, later ones are dropped, and the error goes
				// to DPLog.
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject shopJson = jsonArray.getJSONObject(i);
						DPZoneShopModel shopModel = new DPZoneShopModel();
						shopModel.setShopId(DPJsonHelper.jsonToString(shopJson, "shopId"));
						shopModel.setShopName(DPJsonHelper.jsonToString(shopJson, "shopName"));
						shopModel.setIcon(DPJsonHelper.jsonToString(shopJson, "icon"));
						shopModel.setShopAddress(DPJsonHelper.jsonToString(shopJson, "shopAddress"));
						shopModel.setGrade(DPJsonHelper.jsonToDouble(shopJson, "grade"));
						shopModels.add(shopModel);
					}
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}

			}
			
		}
	}
}
