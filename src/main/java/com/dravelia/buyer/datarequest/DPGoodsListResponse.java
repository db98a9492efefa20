/*
 * Parses one page of a goods list into paging and filter values (sort, page size, total, shop,
 * type) and one DPGoodsModel per element of "goods". parseJsonDataObject runs the base parse,
 * resets the list and copies the page values. It then builds each model through getGoodsModel,
 * which gathers that good's image URLs via getImage.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热卖商品列表,进入商品列表
 */
public class DPGoodsListResponse extends DPJsonOrXmlBaseResponse {

	public DPGoodsListResponse(String content) {
		this(content, true);
	}

	public DPGoodsListResponse(String content, Boolean isJson) {
		super(content, isJson);
	}

	private String sort;
	private int pageSize;
	private int total;
	private String shopId;
	private String typeId;
	private String typeName;
	private ArrayList<DPGoodsModel> goodsModels;
	/**
	 * Reassigned for every good, so after parsing it holds only the last good's image list.
	 */
	private ArrayList<String> goodImages;

	public ArrayList<DPGoodsModel> getGoodsModels() {
		return goodsModels;
	}

	public void setGoodsModels(ArrayList<DPGoodsModel> goodsModels) {
		this.goodsModels = goodsModels;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// Reset before the null check, so the list is empty, not null, when json is null.
		goodsModels = new ArrayList<DPGoodsModel>();
		if (null == json) {
			return;
		}
		setSort(DPJsonHelper.jsonToString(json, "sort"));
		setPageSize(DPJsonHelper.jsonToInt(json, "pageSize"));
		setTotal(DPJsonHelper.jsonToInt(json, "total"));
		setShopId(DPJsonHelper.jsonToString(json, "shopId"));
		setTypeId(DPJsonHelper.jsonToString(json, "typeId"));
		setTypeName(DPJsonHelper.jsonToString(json, "typeName"));
		JSONArray jsonArray = DPJsonHelper.getSubArrayObject(json, "goods");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					goodsModels.add(getGoodsModel(jsonArray.getJSONObject(i)));
				} catch (JSONException e) {
					// A good is dropped if its element is not an object or its image array holds a
					// non-object, and the loop continues.
					e.printStackTrace();
				}
			}
		}
	}

	private DPGoodsModel getGoodsModel(JSONObject json) throws JSONException {
		DPGoodsModel goodModel = new DPGoodsModel();
		// A fresh list per good keeps each model's images separate, and the model keeps a
		// reference to this list.
		goodImages = new ArrayList<String>();
		goodModel.setGoodId(DPJsonHelper.jsonToString(json, "goodId"));
		// The "goodName" value is stored as the model's description.
		goodModel.setGoodDesc(DPJsonHelper.jsonToString(json, "goodName"));
		goodModel.setPrice(DPJsonHelper.jsonToDouble(json, "price"));
		goodModel.setGoodId(DPJsonHelper.jsonToString(json, "goodId"));
		goodModel.setSellIcon(DPJsonHelper.jsonToString(json, "sellIcon"));
		JSONArray jsonArray = DPJsonHelper.getSubArrayObject(json, "images");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws here for a non-object entry, which abandons the whole good
				// rather than just that image.
				goodImages.add(getImage(jsonArray.getJSONObject(i)));
			}
		}
		goodModel.setImages(goodImages);
		return goodModel;
	}

	private String getImage(JSONObject jsonObject) {
		String imageUrl;
		imageUrl = DPJsonHelper.jsonToString(jsonObject, "imgUrl");
		return imageUrl;
	}

}
