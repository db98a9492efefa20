/*
 * Parses one supplier's detail data object into a DPSupplierModel, which callers read through
 * getSupplier. supplier is left null when the data object is null or serialises to "{}".
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

public class DPSupplierInfoResponse extends DPJsonOrXmlBaseResponse {
private DPSupplierModel supplier;
    
    public DPSupplierInfoResponse(String responseData) {
    	this(responseData,true);
	}
    
	public DPSupplierInfoResponse(String responseData,Boolean jsonOrXml) {
		super(responseData,jsonOrXml);
	}
	
	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		if (dataObject!=null) {
			// Only an object with no keys at all counts as empty; any key, even one not read
			// below, produces a model with the other fields filled by jsonToString.
			if (dataObject.toString().equals("{}")) {
				supplier=null;
			}else {
				supplier = new DPSupplierModel();
				supplier.setUserId(DPJsonHelper.jsonToString(dataObject,"userId"));
				supplier.setName(DPJsonHelper.jsonToString(dataObject,"userName"));
				supplier.setIcon(DPJsonHelper.jsonToString(dataObject,"icon"));
				supplier.setTel(DPJsonHelper.jsonToString(dataObject,"tel"));
				supplier.setRemarkName(DPJsonHelper.jsonToString(dataObject, "remarkName"));
				supplier.setRemarkTel(DPJsonHelper.jsonToString(dataObject, "remarkTel"));
				supplier.setShopId(DPJsonHelper.jsonToString(dataObject, "shopId"));
				supplier.setShopName(DPJsonHelper.jsonToString(dataObject, "shopName"));
				// The JSON key here is "address", not "shopAddress".
				supplier.setShopAddress(DPJsonHelper.jsonToString(dataObject, "address"));
				// "isFriend" is read as a boolean through jsonToBoolean.
				supplier.setFriend(DPJsonHelper.jsonToBoolean(dataObject, "isFriend"));
			}
		}else {
			supplier=null;
		}
	}
	/**
	 * @return the supplier
	 */
	public DPSupplierModel getSupplier() {
	
		return supplier;
	}
	/**
	 * @param supplier the supplier to set
	 */
	public void setSupplier(DPSupplierModel supplier) {
	
		this.supplier = supplier;
	}

}
