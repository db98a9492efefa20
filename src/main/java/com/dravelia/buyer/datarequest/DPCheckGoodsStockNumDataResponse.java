/*
 * Maps each sku in a stock-check reply to its available quantity. parseJsonDataObject walks the
 * goodsStockNum array. For each element, getSingleStock builds a one-entry map, and these maps are
 * merged. Only after the loop is the merged map assigned to singleCheckStockResult.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPCheckGoodsStockNumDataResponse extends DPJsonOrXmlBaseResponse {
	
	private HashMap<String,Integer> singleCheckStockResult;
	
	public DPCheckGoodsStockNumDataResponse(String response)
	{
		this(response, true);
	}
	public DPCheckGoodsStockNumDataResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}
	public HashMap<String, Integer> getSingleCheckStockResult() {
		return singleCheckStockResult;
	}
	public void setSingleCheckStockResult(
			HashMap<String, Integer> singleCheckStockResult) {
		this.singleCheckStockResult = singleCheckStockResult;
	}
	
	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseJsonDataObject(jsonObject);
		if(jsonObject == null)
		{
			return;
		}
		
		JSONArray subArrayObject = DPJsonHelper.getSubArrayObject(jsonObject, "goodsStockNum");
		if(subArrayObject == null)
		{
			return;
		}
		
		try {
			// Every goodsStockNum element is read (the cart checks several skus at once).
			HashMap<String,Integer> allStock = new HashMap<String, Integer>();
			for (int i = 0; i < subArrayObject.length(); i++) {
				allStock.putAll(getSingleStock(subArrayObject.getJSONObject(i)));
			}
			// This assignment must come last, because each getSingleStock call overwrites the
			// field with a one-entry map. For example, [{sku:"A",num:2},{sku:"B",num:0}] ends as
			// {A=2, B=0}. A repeated sku keeps the later num. If an element throws, this line is
			// skipped and the field holds the last single-entry map.
			singleCheckStockResult = allStock;
		} catch (JSONException e) {
			DPLog.d("checkStock", e.toString());
		}
	}
	
	private HashMap<String,Integer> getSingleStock(JSONObject jsonObject) {
		// Reuses the result field as scratch; the caller replaces it with the merged map at the
		// end.
		singleCheckStockResult = new HashMap<String, Integer>();
		singleCheckStockResult.put(DPJsonHelper.jsonToString(jsonObject, "sku") , DPJsonHelper.jsonToInt(jsonObject, "num"));
		return singleCheckStockResult;
	}
	
}
