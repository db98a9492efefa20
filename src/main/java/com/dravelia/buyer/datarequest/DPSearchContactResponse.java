/*
 * Reads a contact-search response into at most one supplier model, read through getSupplier. An
 * empty data object means no contact was found, and a null data object means the call failed; in
 * both cases supplier ends up null. Otherwise each field is copied from the data object.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPSearchContactResponse extends DPJsonOrXmlBaseResponse {

	private DPSupplierModel supplier;

	public DPSearchContactResponse(String url) {
		this(url, true);
	}
	public DPSearchContactResponse(String responseString, Boolean isJSON) {
		super(responseString, isJSON);

	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {


		super.parseJsonDataObject(dataObject);
		if (dataObject != null) {
			// Compares the serialized text, so only an object with no keys at all counts as empty.
			if(dataObject.toString().equals("{}")){//没联系人
				supplier = null;
			}else{//有联系人
				supplier = new DPSupplierModel();
				supplier.setUserId(DPJsonHelper.jsonToString(dataObject, "userId"));
				supplier.setName(DPJsonHelper.jsonToString(dataObject, "name"));
				supplier.setIcon(DPJsonHelper.jsonToString(dataObject, "icon"));
				supplier.setTel(DPJsonHelper.jsonToString(dataObject, "tel"));
				supplier.setRemarkName(DPJsonHelper.jsonToString(dataObject, "remarkName"));
				supplier.setRemarkTel(DPJsonHelper.jsonToString(dataObject, "remarkTel"));
				supplier.setShopId(DPJsonHelper.jsonToString(dataObject, "shopId"));
				supplier.setShopName(DPJsonHelper.jsonToString(dataObject, "shopName"));
				// The address key feeds shopAddress.
				supplier.setShopAddress(DPJsonHelper.jsonToString(dataObject, "address"));
			}
		}else{//接口错误
			supplier = null;
		}
	}
	public DPSupplierModel getSupplier() {
		return supplier;
	}
	public void setSupplier(DPSupplierModel supplier) {
		this.supplier = supplier;
	}



}
