/*
 * Converts a coupon-list reply into DPCouponsModel entries. The coupons array is read first and
 * each element goes to getCouponModel, which appends to couponsDataList. An element whose JSON or
 * number parsing fails is logged and left out. The base parser runs after the loop.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPCouponsModel;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPCouponsListResponse extends DPJsonOrXmlBaseResponse {

	private ArrayList<DPCouponsModel> couponsDataList;

	public ArrayList<DPCouponsModel> getCouponsDataList() {
		return couponsDataList;
	}

	public void setCouponsDataList(ArrayList<DPCouponsModel> couponsDataList) {
		this.couponsDataList = couponsDataList;
	}

	public DPCouponsListResponse(String response) {
		this(response, true);
	}

	public DPCouponsListResponse(String response, Boolean isJson) {
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		JSONArray jsonArray = DPJsonHelper.getSubArrayObject(jsonObject, "coupons");
		// The list is created before the array is checked, so a reply without a coupons key yields
		// an empty list rather than null.
		couponsDataList = new ArrayList<DPCouponsModel>();
		
		// Without braces, this if guards the whole for loop below.
		if(jsonArray != null)
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				getCouponModel(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
				DPLog.d(DPCouponsListResponse.class.getSimpleName(), e.toString());
			} catch (NumberFormatException e) {
				DPLog.d(DPCouponsListResponse.class.getSimpleName(), e.toString());
			}
		}
		// Common fields are parsed last; the coupon loop does not read anything the base class
		// sets.
		super.parseJsonDataObject(jsonObject);

	}
	
	/**
	 * Depends on couponsDataList having been created in parseJsonDataObject before the call.
	 */
	private void getCouponModel(JSONObject jsonObject){
		
		DPCouponsModel couponsModel = new DPCouponsModel();
		couponsModel.setCouponCategory(DPJsonHelper.jsonToString(jsonObject, "couponCategory"));
		// subPrice is read as a string and converted; a non-numeric value throws
		// NumberFormatException, which the loop catches so that coupon is skipped.
		// fullPrice is read as an int directly.
		couponsModel.setSubPrice(Integer.valueOf((DPJsonHelper.jsonToString(jsonObject, "subPrice"))));
		couponsModel.setFullPrice((DPJsonHelper.jsonToInt(jsonObject, "fullPrice")));
		couponsModel.setCouponCode(DPJsonHelper.jsonToString(jsonObject, "couponCode"));
		// The start and deadline values are kept as strings; no date parsing happens here.
		couponsModel.setCouponStarttime(DPJsonHelper.jsonToString(jsonObject, "couponStarttime"));
		couponsModel.setCouponDeadline(DPJsonHelper.jsonToString(jsonObject, "couponDeadline"));
		couponsDataList.add(couponsModel);
	}

}
