/*
 * Flattens a two-level category tree into one list for a three-column list view. For every
 * top-level entry in goodsType, a header model with showType 0 is added. Its children are then
 * converted, padded with blank models to a multiple of three, and cut into rows. Each row is a
 * showType 1 model holding three children. childCategoryListForTemp is scratch space that is
 * cleared for each parent.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPChildCategoryModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPChildCategoryResponse extends DPJsonOrXmlBaseResponse
{

	/**
	 * 第二层分类集合 组成元素为list的原因是需要适配3列listview，所以每一个元素都是一个包含3个分类的列表，方便listview每一条记录包含
	 * 若分类无法均分成3个，则填充空白来补齐
	 */
	private ArrayList<DPChildCategoryModel> childCategoryList;

	private ArrayList<DPChildCategoryModel> childCategoryListForTemp;

	public ArrayList<DPChildCategoryModel> getChildCategoryList()
	{
		return childCategoryList;
	}

	public void setChildCategoryList(ArrayList<DPChildCategoryModel> childCategoryList)
	{
		this.childCategoryList = childCategoryList;
	}

	public DPChildCategoryResponse(String response)
	{
		this(response, true);
	}

	public DPChildCategoryResponse(String response, Boolean isJson)
	{
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject)
	{
		super.parseJsonDataObject(jsonObject);

		JSONArray tempJSONArray = DPJsonHelper.getSubArrayObject(jsonObject, "goodsType");

		// Both lists are created before the array check, so a reply without goodsType yields an
		// empty childCategoryList.
		childCategoryList = new ArrayList<DPChildCategoryModel>();
		childCategoryListForTemp = new ArrayList<DPChildCategoryModel>();

		if (tempJSONArray == null)
		{
			return;
		}

		for (int i = 0; i < tempJSONArray.length(); i++)
		{
			try
			{
				getCategoryMethod(tempJSONArray.getJSONObject(i));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 此接口返回的json数据比较复杂，需要额外处理，满足listview适配器需要，难点在于分类数量无法均分时，使每一个分类一行显示3个
	 * 
	 * @param tempJsonOb
	 */
	private void getCategoryMethod(JSONObject tempJsonOb)
	{
		// 根据接口要求，适配listview的每一个分类模型，都是有3个分类模型组成的列表
		// 这是第一层子分类模型
		DPChildCategoryModel childModel = new DPChildCategoryModel();
		childModel.setGoodTypeId(DPJsonHelper.jsonToString(tempJsonOb, "goodTypeId"));
		childModel.setGoodTypeName(DPJsonHelper.jsonToString(tempJsonOb, "goodTypeName"));
		childModel.setSort(DPJsonHelper.jsonToInt(tempJsonOb, "sort"));
		childModel.setShowType(0);
		childCategoryList.add(childModel);

		// Clearing here is safe: earlier rows were built in their own lists, so they do not share
		// this list.
		childCategoryListForTemp.clear();

		JSONArray childrenJsonArray = DPJsonHelper.getSubArrayObject(tempJsonOb, "children");

		// A parent without a children array adds only its header.
		if (childrenJsonArray == null)
		{
			return;
		}

		for (int i = 0; i < childrenJsonArray.length(); i++)
		{
			try
			{
				// Child models are tagged showType 1, the same type used for rows and blanks.
				childCategoryListForTemp.add(getChildCategoryMethod(childrenJsonArray.getJSONObject(i), 1));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// 3列listview，先填充缺口，比如除以3余1，则需要填充2个，余2则填充1个
		if (childrenJsonArray.length() % 3 == 1)
		{
			for (int i = 0; i < 2; i++)
			{
				DPChildCategoryModel childModelNull = new DPChildCategoryModel();
				childModelNull.setShowType(1);
				childModelNull.setNullModel(true);
				childCategoryListForTemp.add(childModelNull);
			}
		}
		else if (childrenJsonArray.length() % 3 == 2)
		{
			DPChildCategoryModel childModelNull = new DPChildCategoryModel();
			childModelNull.setShowType(1);
			childModelNull.setNullModel(true);
			childCategoryListForTemp.add(childModelNull);
		}

		// 满足3列条件时，将模型填入list里
		ArrayList<DPChildCategoryModel> childCategoryListForThreeTemp = null;

		for (int i = 0; i < childCategoryListForTemp.size(); i++)
		{
			// A new row starts at every third item and is added to childCategoryList only when its
			// third item lands (i % 3 == 2). The padding is what makes the last row complete so it
			// gets added.
			if (i % 3 == 0)
			{
				childCategoryListForThreeTemp = new ArrayList<DPChildCategoryModel>();
			}

			childCategoryListForThreeTemp.add(childCategoryListForTemp.get(i));

			if (i % 3 == 2)
			{
				// Only threeItemList is set on the row wrapper; its own id and name fields stay
				// empty.
				DPChildCategoryModel childModelNull = new DPChildCategoryModel();
				childModelNull.setShowType(1);
				childModelNull.setThreeItemList(childCategoryListForThreeTemp);
				childCategoryList.add(childModelNull);
			}
		}

	}

	/**
	 * 子分类模型
	 * 
	 * @param childer
	 * @param showType
	 * @return
	 */
	private DPChildCategoryModel getChildCategoryMethod(JSONObject childer, int showType)
	{
		// Child values go through the child-specific setters, while the header model uses the
		// plain goodTypeId, goodTypeName and sort setters.
		DPChildCategoryModel childCategory = new DPChildCategoryModel();
		childCategory.setChildGoodTypeId(DPJsonHelper.jsonToString(childer, "goodTypeId"));
		childCategory.setChildGoodTypeimg(DPJsonHelper.jsonToString(childer, "goodTypeImg"));
		childCategory.setChildGoodTypeName(DPJsonHelper.jsonToString(childer, "goodTypeName"));
		childCategory.setChildSort(DPJsonHelper.jsonToInt(childer, "sort"));
		childCategory.setShowType(showType);
		return childCategory;
	}
}
