/*
 * Parses a supplier list response. The "applySellers" value is kept as a string, and each entry of
 * the "sellers" array becomes a DPSupplierModel through getsupplier. The list is only assigned
 * when the array exists and has entries, so on a fresh instance supplierlist stays null for a
 * missing or empty array.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DPSupplierResponse extends DPJsonOrXmlBaseResponse {
	private static final String TAG = DPSupplierResponse.class.getSimpleName();
	private String supplierLengh;
	public ArrayList<DPSupplierModel> supplierlist;
    
    public DPSupplierResponse(String responseData) {
    	this(responseData,true);
	}
    
	public DPSupplierResponse(String responseData,Boolean jsonOrXml) {
		super(responseData,jsonOrXml);
	}
	
	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		// Logs the whole data object at info level on every parse.
		Log.i(TAG, dataObject+"");
		if (dataObject!=null) {
			// Stored as returned by jsonToString, without conversion to a number.
			supplierLengh = DPJsonHelper.jsonToString(dataObject, "applySellers");
			JSONArray suppliers=DPJsonHelper.getSubArrayObject(dataObject, "sellers");
			if(suppliers!=null&&suppliers.length()>0){
				supplierlist = new ArrayList<DPSupplierModel>();
				 for (int i = 0; i < suppliers.length(); i ++) {
					    try {
					    	supplierlist.add(getsupplier(suppliers.getJSONObject(i)));
					     } catch (Exception ex) {
					      // A failing entry is skipped and the loop goes on, so the list can be
					      // shorter than the array: five entries with one bad entry give four
					      // suppliers.
					      continue;
					     }
					   }
			}
		}
		
		
	}
	
	private DPSupplierModel getsupplier(JSONObject jsonObject) {
		DPSupplierModel supplier = new DPSupplierModel();
		supplier.setUserId(DPJsonHelper.jsonToString(jsonObject,"userId"));
		supplier.setName(DPJsonHelper.jsonToString(jsonObject,"userName"));
		supplier.setRemarkName(DPJsonHelper.jsonToString(jsonObject, "remarkName"));
		supplier.setIcon(DPJsonHelper.jsonToString(jsonObject,"icon"));
		supplier.setTel(DPJsonHelper.jsonToString(jsonObject,"tel"));
		// The phone number falls back to "userTel" when "tel" yields an empty string.
		if (supplier.getTel().equals("")) {
			supplier.setTel(DPJsonHelper.jsonToString(jsonObject,"userTel"));
		}
		supplier.setRemarkTel(DPJsonHelper.jsonToString(jsonObject,"remarkTel"));
		supplier.setStatus(DPJsonHelper.jsonToString(jsonObject,"status"));
		// An empty status is replaced with a fixed default status text.
		if (supplier.getStatus().equals("")) {
			supplier.setStatus("通过申请");
		}
		return supplier;
	}

	public String getSupplierLengh() {
	
		return supplierLengh;
	}

	public void setSupplierLengh(String supplierLengh) {
	
		this.supplierLengh = supplierLengh;
	}

	public ArrayList<DPSupplierModel> getSupplierlist() {
	
		return supplierlist;
	}

	public void setSupplierlist(ArrayList<DPSupplierModel> supplierlist) {
	
		this.supplierlist = supplierlist;
	}
	
	
	

}
