/*
 * Reads a promotion rule: the object under rule gives the activity name, start and end times, and
 * a list of full-price and discount pairs. parseJsonDataObject swaps its argument for that nested
 * object and fills a DPActivityRuleModel. The model's discounts list is the same list
 * getOnlyRuleModel appends to. The base parser runs on the nested object last.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPActivityRuleModel;
import com.dravelia.buyer.datamodel.DPOnlyRuleModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPGetActivityRuleResponse extends DPJsonOrXmlBaseResponse{
	private static final String TAG = DPGetActivityRuleResponse.class.getSimpleName();
	
	DPActivityRuleModel ruleModel ;
	ArrayList<DPOnlyRuleModel> discounts;
	
	public DPGetActivityRuleResponse(String response)
	{
		this(response, true);
	}

	public DPGetActivityRuleResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}
	
	@Override
	public void parseJsonDataObject(JSONObject taObject)
	{
		// The try keeps logging from throwing on a null argument; the real null check is on the
		// next line.
		try{
			Log.i(TAG, taObject.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		if (taObject == null) return;
		try {
			// If rule is missing, the exception is printed and parsing goes on against the outer
			// object.
			taObject = taObject.getJSONObject("rule");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		taObject.toString();
		Log.i(TAG, taObject.toString());
		
		Log.i(TAG, taObject.toString());
		
		// These locals are not used afterwards; the model setters below read the same keys again.
		String activityName = DPJsonHelper.jsonToString(taObject, "activityName");
		String startTime = DPJsonHelper.jsonToString(taObject, "startTime");
		
		
		ruleModel = new DPActivityRuleModel();
		discounts = new ArrayList<DPOnlyRuleModel>();
		// The model holds this same list, so entries added later by getOnlyRuleModel show up in it
		// without another set call.
		ruleModel.setDiscounts(discounts);
		
		ruleModel.setName(DPJsonHelper.jsonToString(taObject, "activityName"));
		ruleModel.setStartTime(DPJsonHelper.jsonToString(taObject, "startTime"));
		ruleModel.setEndTime(DPJsonHelper.jsonToString(taObject, "endTime"));
		
		JSONArray jsonArray = DPJsonHelper.getSubArrayObject(taObject, "discounts");
		if(jsonArray != null)
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				getOnlyRuleModel(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The base class receives the nested rule object, not the argument the method was called
		// with.
		super.parseJsonDataObject(taObject);
	}
	
	private void getOnlyRuleModel(JSONObject jsonObject) {
		DPOnlyRuleModel onlyRuleModel = new DPOnlyRuleModel();
		// Both values are parsed from strings; non-numeric text throws NumberFormatException,
		// which the caller catches, skipping that entry.
		onlyRuleModel.setFullPrice(Integer.valueOf(DPJsonHelper.jsonToString(jsonObject, "fullPrice")));
		onlyRuleModel.setSubPrice(Integer.valueOf(DPJsonHelper.jsonToString(jsonObject, "subPrice")));
		// Appends to the list shared with ruleModel. For example,
		// {"fullPrice":"100","subPrice":"10"} adds an entry with fullPrice 100 and subPrice 10.
		discounts.add(onlyRuleModel);
	}
	
	public DPActivityRuleModel getRuleModel()
	{
		return ruleModel;
	}

	public void setRuleModel(DPActivityRuleModel ruleModel)
	{
		this.ruleModel = ruleModel;
	}

}
