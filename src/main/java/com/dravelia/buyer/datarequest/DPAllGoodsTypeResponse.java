/*
 * Turns a goods-type listing reply into a parent type name and id plus a list of child type
 * models. parseJsonDataObject logs the data, lets the base class parse, and reads the two parent
 * fields. It then passes each element of the goodTypes array to getGoodsType, which builds a model
 * and appends it to allGoodsTypeDataList. If the array is absent the list stays null.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPAllGoodsTypeModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询全部商品返回模型
 *
 */
public class DPAllGoodsTypeResponse extends DPJsonOrXmlBaseResponse
{
	private static final String TAG = DPAllGoodsTypeResponse.class.getSimpleName();

	/**
	 * 商品种类模型列表
	 */
	private ArrayList<DPAllGoodsTypeModel> allGoodsTypeDataList;

	/**
	 * Scratch field that getGoodsType overwrites for each element; only allGoodsTypeDataList keeps
	 * the finished models.
	 */
	private DPAllGoodsTypeModel allGoodsTypeModel;
	
	private String pTypeName;
	private String pTypeId;

	public String getpTypeName() {
		return pTypeName;
	}

	public void setpTypeName(String pTypeName) {
		this.pTypeName = pTypeName;
	}

	public String getpTypeId() {
		return pTypeId;
	}

	public void setpTypeId(String pTypeId) {
		this.pTypeId = pTypeId;
	}

	public DPAllGoodsTypeResponse(String response)
	{
		this(response, true);
	}

	public DPAllGoodsTypeResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}

	public ArrayList<DPAllGoodsTypeModel> getAllGoodsTypeDataList()
	{
		return allGoodsTypeDataList;
	}

	public void setAllGoodsTypeDataList(ArrayList<DPAllGoodsTypeModel> allGoodsTypeDataList)
	{
		this.allGoodsTypeDataList = allGoodsTypeDataList;
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject)
	{
		// The null check comes before logging, because calling toString on a null object would
		// throw.
		if (jsonObject == null) return;
		Log.i(TAG, jsonObject.toString());
		super.parseJsonDataObject(jsonObject);

		JSONArray tempJsonArray = DPJsonHelper.getSubArrayObject(jsonObject, "goodTypes");
		pTypeName = DPJsonHelper.jsonToString(jsonObject, "pTypeName");
		pTypeId = DPJsonHelper.jsonToString(jsonObject, "pTypeId");
		
		// A missing goodTypes array leaves allGoodsTypeDataList null rather than empty, so callers
		// must check for null.
		if (jsonObject == null || tempJsonArray == null) return;
		allGoodsTypeDataList = new ArrayList<DPAllGoodsTypeModel>();
		
		for(int i =0; i < tempJsonArray.length(); i++){
			// An element that is not a JSON object is printed and skipped; the remaining elements
			// still load.
			try {
				getGoodsType(tempJsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getGoodsType(JSONObject tempJsonObject)
	{
		// Depends on allGoodsTypeDataList having been created in parseJsonDataObject before the
		// first call.
		allGoodsTypeModel = new DPAllGoodsTypeModel();
		allGoodsTypeModel.setTypeName(DPJsonHelper.jsonToString(tempJsonObject, "goodTypeName"));
		allGoodsTypeModel.setTypeId(DPJsonHelper.jsonToString(tempJsonObject, "goodTypeId"));
		allGoodsTypeModel.setSort(DPJsonHelper.jsonToInt(tempJsonObject, "sort"));
		allGoodsTypeModel.setSelected(DPJsonHelper.jsonToBoolean(tempJsonObject, "selected"));
		allGoodsTypeDataList.add(allGoodsTypeModel);
	}
}
