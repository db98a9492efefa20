/*
 * Reads a response holding delivery addresses into a list of address models, returned by
 * getAddressesList and replaced through setGoodsList. parseJsonDataObject creates the list, then
 * turns each entry of the addresses array into a model through getDPReceiveAddressModel.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPReceiveAddressModel;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPReceivAddressInfoListResponse extends DPJsonOrXmlBaseResponse{
	private static final String TAG = DPReceivAddressInfoListResponse.class.getSimpleName();
	private ArrayList<DPReceiveAddressModel> addressList;

	public ArrayList<DPReceiveAddressModel> getAddressesList() {
		return addressList;
	}

	public void setGoodsList(ArrayList<DPReceiveAddressModel> addressList) {
		this.addressList = addressList;
	}

	private DPReceiveAddressModel addressModel;

	public DPReceiveAddressModel getAddressModel() {
		return addressModel;
	}

	public void setAddressModel(DPReceiveAddressModel addressModel) {
		this.addressModel= addressModel;
	}

	public DPReceivAddressInfoListResponse(String responseString) {
		this(responseString,true);  		
	}

	public DPReceivAddressInfoListResponse(String responseString,
			Boolean isJSON) {
		super(responseString, isJSON);
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		if (dataObject != null ) {
			addressModel = new DPReceiveAddressModel();
			JSONArray jsonAddressArray = DPJsonHelper.getSubArrayObject(
					dataObject, "addresses");
			// Created before the array check, so a data object without addresses yields an empty
			// list rather than null.
			addressList= new ArrayList<DPReceiveAddressModel>();
			if (jsonAddressArray != null) {
				for (int i = 0; i < jsonAddressArray.length(); i++) {
					try {
						addressList.add(getDPReceiveAddressModel(jsonAddressArray
								.getJSONObject(i)));
					} catch (JSONException e) {

						// An entry that is not a JSON object is logged and skipped, and the other
						// entries are still added.
						DPLog.d(TAG, "解析出错");
					}
				}
			}

		}
	}

	private DPReceiveAddressModel getDPReceiveAddressModel(
			JSONObject json) {
		DPReceiveAddressModel receiveAddressModel = new DPReceiveAddressModel();
		receiveAddressModel.setAddressID(DPJsonHelper.jsonToString(json, "addressId"));
		receiveAddressModel.setname(DPJsonHelper.jsonToString(json, "name"));
		receiveAddressModel.setcity(DPJsonHelper.jsonToString(json, "city"));
		// Replaces the plain city set just before with province, city and district joined by
		// hyphens; for example, A, B and C give "A-B-C".
		receiveAddressModel.setcity(DPJsonHelper.jsonToString(json, "province")+ "-"+DPJsonHelper.jsonToString(json, "city")+"-"+ DPJsonHelper.jsonToString(json, "district"));
		receiveAddressModel.setdetailaddress(DPJsonHelper.jsonToString(json,"address"));
		// The server's defaultAddress flag becomes the model's isSelected value.
		receiveAddressModel.setIsSelected(DPJsonHelper.jsonToBoolean(json, "defaultAddress"));
		receiveAddressModel.setContactway(DPJsonHelper.jsonToString(json, "tel"));
		return receiveAddressModel;
	}
}
