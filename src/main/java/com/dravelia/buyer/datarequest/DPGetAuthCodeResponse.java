/*
 * Handles the reply to an auth-code request. The reply has no fields of its own, so all parsing is
 * left to the base class.
 */
package com.dravelia.buyer.datarequest;

import org.json.JSONObject;

public class DPGetAuthCodeResponse extends DPJsonOrXmlBaseResponse{

	public DPGetAuthCodeResponse(String response)
	{
		this(response, true);
	}

	public DPGetAuthCodeResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject)
	{
		super.parseJsonDataObject(jsonObject);
	}
}
