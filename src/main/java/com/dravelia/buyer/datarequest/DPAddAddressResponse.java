/*
 * Parses the add-address reply: once the base class has read the common response fields, the new
 * address id is taken from the addressId key of the data object.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPAddAddressResponse extends DPJsonOrXmlBaseResponse
{
	/**
	 * 新增收货地址成功，返回的地址id
	 */
	private String addressId;

	public String getAddressId()
	{
		return addressId;
	}

	public void setAddressId(String addressId)
	{
		this.addressId = addressId;
	}

	public DPAddAddressResponse(String response)
	{
		this(response, true);
	}

	public DPAddAddressResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject)
	{
		super.parseJsonDataObject(jsonObject);
		// A null data object leaves addressId null.
		if (jsonObject == null) return;
		addressId = DPJsonHelper.jsonToString(jsonObject, "addressId");
	}
}
