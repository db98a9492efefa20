/*
 * Copies the "sex" value from a sex-edit response's data object into the sex field, which callers
 * read through getSex.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPUserSexEditResponse extends DPJsonOrXmlBaseResponse {

	/** 用户性别 */
	private String sex;

	public String getSex() {
	
		return sex;
	}

	public void setSex(String sex) {
	
		this.sex = sex;
	}

	public DPUserSexEditResponse(String responseData) {
		this(responseData, true);
	}

	public DPUserSexEditResponse(String responseData, Boolean jsonOrXml) {
		super(responseData, jsonOrXml);
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);

		// No null check is made here; dataObject goes straight to jsonToString.
		sex = DPJsonHelper.jsonToString(dataObject, "sex");

	}

}
