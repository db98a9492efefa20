/*
 * Reads the first entry of the "addresses" array into flat fields: the name, the phone from "tel",
 * the id, the street line from "address" (stored as detail), and a region string built from
 * province, city and district (stored as address). parseJsonDataObject overrides the base
 * response's hook and runs the base parse first. The constructors only forward the content and a
 * format flag, with JSON as the default.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPGetDefaultAddressResponse extends DPJsonOrXmlBaseResponse {

	/**
	 * Holds the entry's "address" value, while the address field holds the combined region string.
	 */
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	private String addressId;
	
	
	private static final String TAG = DPGetDefaultAddressResponse.class.getSimpleName();
	private String name;
	private String phone;
	private String address;

	public DPGetDefaultAddressResponse(String content) {
		this(content, true);
		
	}

	public DPGetDefaultAddressResponse(String content, Boolean isJson) {
		super(content, isJson);
	}
	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		JSONArray jsonArray = DPJsonHelper.getSubArrayObject(json, "addresses");
		// Only element 0 is read, and an absent or empty array leaves every field unset.
		if (jsonArray != null && jsonArray.length() > 0) {
			try {
				setName(DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "name"));
				setPhone(DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "tel"));
				setAddressId(DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "addressId"));
				setDetail(DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "address"));
				// Every "市辖区" and "县" substring is removed from the city before joining. So
				// province "P", city "C县" and district "D" give "PCD", with no separators.
				setAddress(DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "province") + 
						 DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "city").replace("市辖区", "").replace("县", "") +	
						 DPJsonHelper.jsonToString(jsonArray.getJSONObject(0), "district"));
			} catch (JSONException e) {
				// A failure here skips the remaining setters, and fields already set keep their
				// values.
				DPLog.e(TAG, e.toString());
			}
		}
		
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
}
