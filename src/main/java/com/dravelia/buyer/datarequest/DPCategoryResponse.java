/*
 * Builds the top-level category list from the goodTypes array of a reply. Each element becomes one
 * DPTopCategoryModel holding its id, name and sort value. The base class parses the common fields
 * first.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPTopCategoryModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品大分类接口，返回数据模型
 *
 */
public class DPCategoryResponse extends DPJsonOrXmlBaseResponse{
	
	/**
	 * 分类类别模型列表
	 */
	private ArrayList<DPTopCategoryModel> categoryList;

	public ArrayList<DPTopCategoryModel> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<DPTopCategoryModel> categoryList) {
		this.categoryList = categoryList;
	}

	public DPCategoryResponse(String response)
	{
		this(response, true);
	}

	public DPCategoryResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject)
	{
		super.parseJsonDataObject(jsonObject);
		if (jsonObject == null) return;
		
		JSONArray categoryArray = DPJsonHelper.getSubArrayObject(jsonObject, "goodTypes");
		// The list is created before the array check, so a reply without goodTypes yields an empty
		// list. A null data object returns earlier and leaves the list null.
		categoryList = new ArrayList<DPTopCategoryModel>();
		
		if(categoryArray == null){
			return;
		}
		
		for(int i =0; i < categoryArray.length(); i++){
			// A bad element is printed and skipped, so the list can be shorter than the array.
			try {
				categoryList.add(getCategoryMethod(categoryArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 根据接口数据，生成类别模型
	 * @param tempJsonOb
	 * @return
	 */
	private DPTopCategoryModel getCategoryMethod(JSONObject tempJsonOb){
		
		// Only goodTypeId, goodTypeName and sort are copied into the model; any other keys in the
		// element are not read.
		DPTopCategoryModel categoryModel = new DPTopCategoryModel();
		categoryModel.setGoodTypeId(DPJsonHelper.jsonToString(tempJsonOb, "goodTypeId"));
		categoryModel.setGoodTypeName(DPJsonHelper.jsonToString(tempJsonOb, "goodTypeName"));
		categoryModel.setSort(DPJsonHelper.jsonToInt(tempJsonOb, "sort"));
		return categoryModel;
	}
}
