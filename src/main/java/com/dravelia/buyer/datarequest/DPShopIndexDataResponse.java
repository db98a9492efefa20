/*
 * Turns a shop home-page JSON data object into a DPShopModel whose hot-goods list holds one
 * DPGoodsModel per entry. parseJsonDataObject fills the shop fields and then walks the "hotGoods"
 * array, calling getDPGoodsModel for each entry. getDPGoodsModel appends to the shared goodsModels
 * field and, for each image entry, calls getImages, which appends to the shared imagesList field.
 * Because these private helpers write into instance fields, getDPGoodsModel only works after
 * parseJsonDataObject has created goodsModels.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPShopIndexDataResponse extends DPJsonOrXmlBaseResponse {


	/**
	 * Stays null until parseJsonDataObject runs with a non-null data object.
	 */
	private DPShopModel shopModel;
	/**hotGoods */
	private ArrayList<DPGoodsModel> goodsModels;
	/**
	 * Scratch list filled by getImages with the images of the goods being parsed; cleared for
	 * each goods.
	 */
	ArrayList<String> imagesList;

	public DPShopIndexDataResponse(String responseData) {
		this(responseData, true);
	}

	public DPShopIndexDataResponse(String responseData, Boolean jsonOrXml) {
		super(responseData, jsonOrXml);
	}

	public DPShopModel getShopModel() {

		return shopModel;
	}

	public void setShopModel(DPShopModel shopModel) {

		this.shopModel = shopModel;
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		if (dataObject != null) {
			shopModel = new DPShopModel();
			shopModel.setShopId(DPJsonHelper.jsonToString(dataObject, "shopId"));
			shopModel.setShopName(DPJsonHelper.jsonToString(dataObject, "shopName"));
			shopModel.setIcon(DPJsonHelper.jsonToString(dataObject, "icon"));
			shopModel.setShopAddress(DPJsonHelper.jsonToString(dataObject, "shopAddress"));
			// JSON keys do not always match setter names: "shopClass" becomes the grade, and below
			// "sellerAccountId" becomes the mobile.
			shopModel.setGrade(DPJsonHelper.jsonToDouble(dataObject, "shopClass"));
			shopModel.setGoodsTotal(DPJsonHelper.jsonToInt(dataObject, "goodsTotal"));
			shopModel.setQrCode(DPJsonHelper.jsonToString(dataObject, "qrCode"));
			shopModel.setSellerName(DPJsonHelper.jsonToString(dataObject, "sellerName"));
			shopModel.setSellerId(DPJsonHelper.jsonToString(dataObject, "sellerId"));
			shopModel.setNewGoodsTotal(DPJsonHelper.jsonToInt(dataObject, "newGoodsTotal"));
			shopModel.setShopDescription(DPJsonHelper.jsonToString(dataObject, "shopDesc"));
			shopModel.setMobile(DPJsonHelper.jsonToString(dataObject, "sellerAccountId"));
			shopModel.setDiscountGoodsTotal(DPJsonHelper.jsonToInt(dataObject, "discountGoodsTotal"));
			shopModel.setShopBackground(DPJsonHelper.jsonToString(dataObject, "shopBackground"));

			JSONArray goodarray = DPJsonHelper.getSubArrayObject(dataObject, "hotGoods");
			// Created before the array check, so the shop always receives a list, which is empty
			// when "hotGoods" is missing.
			goodsModels = new ArrayList<DPGoodsModel>();
			if (goodarray != null) {
				JSONObject jsonObject;
				try {
					for(int i = 0; i < goodarray.length(); i++) {
						jsonObject = goodarray.getJSONObject(i);
						this.getDPGoodsModel(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			shopModel.setHotGoodsModels(goodsModels);

		}
	}

	private void getDPGoodsModel(JSONObject jsonObject) {
		DPGoodsModel goodsModel = new DPGoodsModel();
		goodsModel.setGoodDesc(DPJsonHelper.jsonToString(jsonObject, "goodName"));
		goodsModel.setGoodId(DPJsonHelper.jsonToString(jsonObject, "goodId"));
		goodsModel.setPrice(DPJsonHelper.jsonToDouble(jsonObject, "price"));
		goodsModel.setSellIcon(DPJsonHelper.jsonToString(jsonObject, "sellIcon"));
		JSONArray imagearray = DPJsonHelper.getSubArrayObject(jsonObject,"images");
		// Reset for each goods so one goods' images never carry over to the next; getImages
		// creates the list lazily.
		imagesList = null;
		if (imagearray != null) {
			for(int i = 0; i < imagearray.length(); i++) {
				try {
					jsonObject = imagearray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.getImages(jsonObject);
			}
		}
		// Only goods that had images receive a list.
		if (imagesList != null) {
			goodsModel.setImages(imagesList);
		}
		goodsModels.add(goodsModel);
	}

	private void getImages(JSONObject object) {
		if (imagesList == null) {
			imagesList = new ArrayList<String>();
		}
		// One URL is added per image entry, in array order, so a goods with three image objects
		// gets a three-item list.
		imagesList.add(DPJsonHelper.jsonToString(object,"imgUrl"));
	}

}
