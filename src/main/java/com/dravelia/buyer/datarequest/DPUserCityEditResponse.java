/*
 * Copies the "city" value from a city-edit response's data object into the city field, which
 * callers read through getCity.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPUserCityEditResponse extends DPJsonOrXmlBaseResponse {

	/** 用户所在城市 */
	private String city;

	public String getCity() {

		return city;
	}

	public void setCity(String city) {

		this.city = city;
	}

	public DPUserCityEditResponse(String responseData) {
		this(responseData, true);
	}

	public DPUserCityEditResponse(String responseData, Boolean jsonOrXml) {
		super(responseData, jsonOrXml);
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);

		// No null check is made here; dataObject goes straight to jsonToString.
		city = DPJsonHelper.jsonToString(dataObject, "city");

	}

}
