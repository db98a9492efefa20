/*
 * Parses a shop's goods response in one of two shapes. When a "goods" array exists, each object in
 * it becomes a DPGoodsModel in goodsModels. Otherwise the top-level object itself is read as a
 * single good into goodsModel. In both shapes the shop details come from the top level into
 * shopModel, and the count comes from "total". getGoodsModel rewrites the shared scratch fields on
 * each call and returns the model it built.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datamodel.DPSkuModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPGoodsResponse extends DPJsonOrXmlBaseResponse {

	private int totalGoods;

	public int getTotalGoods() {
		return totalGoods;
	}

	public void setTotalGoods(int totalGoods) {
		this.totalGoods = totalGoods;
	}

	public DPGoodsResponse(String content) {
		this(content, true);
	}

	public DPGoodsResponse(String content, Boolean isJson) {
		super(content, isJson);
	}

	private DPGoodsModel goodsModel;
	private DPShopModel shopModel;

	public DPShopModel getShopModel() {
		return shopModel;
	}

	public void setShopModel(DPShopModel shopModel) {
		this.shopModel = shopModel;
	}

	public DPGoodsModel getGoodsModel() {
		return goodsModel;
	}

	public void setGoodsModel(DPGoodsModel goodsModel) {
		this.goodsModel = goodsModel;
	}

	public ArrayList<DPGoodsModel> getGoodsModels() {
		return goodsModels;
	}

	public void setGoodsModels(ArrayList<DPGoodsModel> goodsModels) {
		this.goodsModels = goodsModels;
	}

	/**
	 * The image and SKU lists are built anew by each getGoodsModel call, so goods never share
	 * them, and each model keeps references to its own lists.
	 */
	private ArrayList<String> arrayListForGoodImages;
	private ArrayList<DPSkuModel> skuModels;

	private DPGoodsModel goodsModelstemp;
	private ArrayList<DPGoodsModel> goodsModels;
	private JSONArray arrayJson;

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);

		// Replaced before the null check, so the list is empty, not null, when json is null or the
		// single-good shape is used.
		goodsModels = new ArrayList<DPGoodsModel>();
		if (null == json) {
			return;
		}
		totalGoods = DPJsonHelper.jsonToInt(json, "total");
		try {

			JSONArray sub = DPJsonHelper.getSubArrayObject(json, "goods");
			shopModel = new DPShopModel();

			shopModel.setShopId(DPJsonHelper.jsonToString(json, "shopId"));
			shopModel.setShopName(DPJsonHelper.jsonToString(json, "shopName"));
			shopModel.setIcon(DPJsonHelper.jsonToString(json, "icon"));
			shopModel.setShopAddress(DPJsonHelper.jsonToString(json, "address"));
			shopModel.setGrade(DPJsonHelper.jsonToDouble(json, "grade"));
			shopModel.setSellerId(DPJsonHelper.jsonToString(json, "sellerId"));
			// The "sellerAccountId" value is stored as the shop's mobile, and "discountName" as
			// its promotion.
			shopModel.setMobile(DPJsonHelper.jsonToString(json,
					"sellerAccountId"));
			shopModel.setIsFriend(DPJsonHelper.jsonToBoolean(json, "isFriend"));
			shopModel.setPromotion(DPJsonHelper.jsonToString(json,
					"discountName"));

			if (null != sub) {
				for (int i = 0; i < sub.length(); i++) {
					// optJSONObject returns null for an entry that is not an object, so the entry
					// is skipped instead of making getJSONObject throw.
					if (null == sub.optJSONObject(i)) {
						continue;
					}
					JSONObject json1 = sub.getJSONObject(i);
					// The return value is ignored, and the next statement adds the goodsModelstemp
					// field this call just set. The two must stay together and in this order.
					getGoodsModel(json1);
					// Entries that are not objects (goods, images, SKUs) are skipped, so one bad
					// entry does not end the loop.
					goodsModels.add(goodsModelstemp);
				}
			} else {
				// In the single-good shape goodsModels stays empty and goodsModel is set. In the
				// list shape goodsModel is left untouched.
				goodsModel = getGoodsModel(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private DPGoodsModel getGoodsModel(JSONObject json) throws JSONException {
		goodsModelstemp = new DPGoodsModel();
		goodsModelstemp.setGoodId(DPJsonHelper.jsonToString(json, "goodId"));
		goodsModelstemp.setGoodNo(DPJsonHelper.jsonToString(json, "goodNo"));
		goodsModelstemp.setSellerId(DPJsonHelper.jsonToString(json, "sellerId"));
		goodsModelstemp
				.setGoodDesc(DPJsonHelper.jsonToString(json, "goodName"));
		goodsModelstemp.setPrice(DPJsonHelper.jsonToDouble(json, "price"));
		goodsModelstemp
				.setGoodType(DPJsonHelper.jsonToString(json, "goodType"));
		goodsModelstemp.setStock(DPJsonHelper.jsonToInt(json, "inventory"));
		goodsModelstemp
				.setSendDate(DPJsonHelper.jsonToString(json, "sendDate"));
		arrayJson = DPJsonHelper.getSubArrayObject(json, "images");

		arrayListForGoodImages = new ArrayList<String>();
		if (null != arrayJson) {
			for (int j = 0; j < arrayJson.length(); j++) {
				if (null == arrayJson.optJSONObject(j)) {
					continue;
				}
				arrayListForGoodImages.add(DPJsonHelper.jsonToString(
						arrayJson.getJSONObject(j), "imgUrl"));
			}
		}
		goodsModelstemp.setImages(arrayListForGoodImages);
		// The first URL becomes the main image, or "" when there are none, so images "a" and "b"
		// give image "a".
		goodsModelstemp.setImage((null == arrayListForGoodImages || arrayListForGoodImages
				.isEmpty()) ? "" : arrayListForGoodImages.get(0));

		skuModels = new ArrayList<DPSkuModel>();
		// arrayJson is reused here to point at the SKU array, so the images loop must finish
		// first.
		arrayJson = DPJsonHelper.getSubArrayObject(json, "sku");
		if (null != arrayJson) {
			for (int j = 0; j < arrayJson.length(); j++) {
				if (null == arrayJson.optJSONObject(j)) {
					continue;
				}
				DPSkuModel skuModel = new DPSkuModel();
				skuModel.setId(DPJsonHelper.jsonToString(
						arrayJson.getJSONObject(j), "id"));
				// Here the SKU's "code" goes to setSku, and no inventory or image is read.
				skuModel.setSku(DPJsonHelper.jsonToString(
						arrayJson.getJSONObject(j), "code"));
				skuModel.setSize(DPJsonHelper.jsonToString(
						arrayJson.getJSONObject(j), "size"));
				skuModel.setColor(DPJsonHelper.jsonToString(
						arrayJson.getJSONObject(j), "color"));
				skuModels.add(skuModel);
			}
		}
		goodsModelstemp.setSkuModels(skuModels);

		// A local shop model, separate from the shopModel field, built from this good's own object
		// and without a promotion.
		DPShopModel shopModel = new DPShopModel();
		shopModel.setShopId(DPJsonHelper.jsonToString(json, "shopId"));
		shopModel.setShopName(DPJsonHelper.jsonToString(json, "shopName"));
		shopModel.setIcon(DPJsonHelper.jsonToString(json, "icon"));
		shopModel.setShopAddress(DPJsonHelper.jsonToString(json, "address"));
		shopModel.setGrade(DPJsonHelper.jsonToDouble(json, "grade"));
		shopModel.setSellerId(DPJsonHelper.jsonToString(json, "sellerId"));
		shopModel.setMobile(DPJsonHelper.jsonToString(json, "sellerAccountId"));
		shopModel.setIsFriend(DPJsonHelper.jsonToBoolean(json, "isFriend"));
		goodsModelstemp.setShopModel(shopModel);
		return goodsModelstemp;
	}

}
