/*
 * Parses the reply to a profile picture change. Once the base class has read the common fields,
 * the new image URL is taken from the buyer_icon key.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPEditHeadImageResponse extends DPJsonOrXmlBaseResponse {

	private String imageURL;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public DPEditHeadImageResponse(String response) {
		this(response, true);
	}

	public DPEditHeadImageResponse(String response, Boolean isJson) {
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseJsonDataObject(jsonObject);

		// There is no null check here, so a null data object is passed straight to
		// DPJsonHelper.jsonToString.
		imageURL = DPJsonHelper.jsonToString(jsonObject, "buyer_icon");

	}

}
