/*
 * Parses a verification-code check reply and keeps the flag string the server sends, after the
 * base class has read the common fields.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPCheckCodeResponse extends DPJsonOrXmlBaseResponse
{
	private static final String TAG = DPCheckCodeResponse.class.getSimpleName();

	/**
	 * 返回的flag
	 */
	private String flag;

	public DPCheckCodeResponse(String response)
	{
		this(response, true);
	}

	public DPCheckCodeResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject)
	{
		// String.valueOf prints "null" instead of throwing when jsonObject is null, so the log
		// line is reached before the null check.
		Log.i(TAG, String.valueOf(jsonObject));
		super.parseJsonDataObject(jsonObject);
		if (jsonObject == null) return;
		flag = DPJsonHelper.jsonToString(jsonObject, "flag");
	}

	public String getFlag()
	{
		return flag;
	}

	public void setFlag(String token)
	{
		this.flag = token;
	}
}
