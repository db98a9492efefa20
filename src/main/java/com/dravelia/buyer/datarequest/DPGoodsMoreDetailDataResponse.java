/*
 * Reads only the "images" array of a goods response into a list of URL strings, one per object
 * element, via getImage. The list is recreated on every parse, so it is empty rather than null
 * when json is null or the array is absent. Elements that are not objects are printed and skipped.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPGoodsMoreDetailDataResponse extends DPJsonOrXmlBaseResponse {
	public DPGoodsMoreDetailDataResponse(String content) {
		this(content, true);
	}

	public DPGoodsMoreDetailDataResponse(String content, Boolean isJson) {
		super(content, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		goodImages = new ArrayList<String>();
		if (null == json) {
			return;
		}
		JSONArray jsonArrayImages = DPJsonHelper.getSubArrayObject(json,
				"images");
		if (null != jsonArrayImages) {
			for (int i = 0; i < jsonArrayImages.length(); i++) {
				try {
					goodImages.add(getImage(jsonArrayImages.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ArrayList<String> goodImages;

	public ArrayList<String> getGoodImages() {
		return goodImages;
	}

	public void setGoodImages(ArrayList<String> goodImages) {
		this.goodImages = goodImages;
	}

	private String getImage(JSONObject jsonObject) {
		String imageUrl;
		// Only the "imgUrl" key is read.
		imageUrl = DPJsonHelper.jsonToString(jsonObject, "imgUrl");
		return imageUrl;
	}
}
