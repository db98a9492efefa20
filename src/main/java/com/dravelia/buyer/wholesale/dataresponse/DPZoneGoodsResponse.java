/*
 * Parses a zone goods payload into either a goods list with a shop header or a single goods
 * detail. parseJsonDataObject lets the base class parse first, reads "total", and builds shopModel
 * from the top-level keys. If a "goods" array exists, each object entry becomes a DPZoneGoodsModel
 * through getGoodsModel; otherwise the whole object is read as one goods item into goodsModel.
 * getGoodsModel works through the instance fields goodsModelstemp, arrayJson, arrayList and
 * skuModels, so after parsing those fields hold the last item read.
 */
package com.dravelia.buyer.wholesale.dataresponse;

import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPZoneGoodsResponse extends DPJsonOrXmlBaseResponse {

	private DPZoneShopModel shopModel; // 新荚区商品列表接口返回Model
	private DPZoneGoodsModel goodsModel; // 新荚区商品详情返回Model
	private ArrayList<DPZoneGoodsModel> goodsModels; // 新荚区商品数组
	private ArrayList<DPZoneSkuModel> skuModels;
	/**
	 * arrayList, arrayJson, goodsModelstemp and skuModels are scratch state overwritten on every
	 * getGoodsModel call, not results of the response.
	 */
	private ArrayList<String> arrayList;
	private JSONArray arrayJson;
	private DPZoneGoodsModel goodsModelstemp;
	
	private int totalGoods;

	
	public int getTotalGoods() {
		return totalGoods;
	}

	public void setTotalGoods(int totalGoods) {
		this.totalGoods = totalGoods;
	}

	public DPZoneShopModel getShopModel() {
		return shopModel;
	}

	public void setShopModel(DPZoneShopModel shopModel) {
		this.shopModel = shopModel;
	}

	public DPZoneGoodsModel getGoodsModel() {
		return goodsModel;
	}

	public void setGoodsModel(DPZoneGoodsModel model) {
		this.goodsModel = model;
	}

	public ArrayList<DPZoneGoodsModel> getGoodsModels() {
		return goodsModels;
	}

	public void setGoodsModels(ArrayList<DPZoneGoodsModel> goodsModels) {
		this.goodsModels = goodsModels;
	}

	public DPZoneGoodsResponse(String originalparameter) {
		this(originalparameter,true);
	}

	public DPZoneGoodsResponse(String originalparameter, Boolean isJson) {
		super(originalparameter, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		
		// Replaced on every parse, even when json is null, so after this method the list is
		// non-null; it stays empty in detail mode.
		goodsModels=new ArrayList<DPZoneGoodsModel>();
		
		if (null != json) {
			setTotalGoods(DPJsonHelper.jsonToInt(json, "total"));
			try {
				// 新荚区商品列表
				JSONArray goodArray = DPJsonHelper.getSubArrayObject(json, "goods");

				// Built in both modes from top-level keys; promotion comes from "discountName" and
				// is set only here, not on the per-goods shop models.
				shopModel = new DPZoneShopModel();
				shopModel.setShopId(DPJsonHelper.jsonToString(json, "shopId"));
				shopModel.setShopName(DPJsonHelper.jsonToString(json, "shopName"));
				shopModel.setIcon(DPJsonHelper.jsonToString(json, "icon"));
				shopModel.setShopAddress(DPJsonHelper.jsonToString(json, "address"));
				shopModel.setGrade(DPJsonHelper.jsonToDouble(json, "grade"));
				shopModel.setSellerId(DPJsonHelper.jsonToString(json, "sellerId"));
				shopModel.setMobile(DPJsonHelper.jsonToString(json, "sellerAccountId"));
				shopModel.setIsFriend(DPJsonHelper.jsonToBoolean(json, "isFriend"));
				shopModel.setPromotion(DPJsonHelper.jsonToString(json, "discountName"));
				// Whether "goods" is present picks the mode. For example,
				// {"total":3,"goods":[{…},{…},5]} adds two models, and the 5 is skipped because
				// optJSONObject returns null for non-objects.
				if(goodArray != null){
					for (int j = 0; j < goodArray.length(); j++) { 
						if (null == goodArray.optJSONObject(j)) {
							continue;
						}
						JSONObject json1 = goodArray.getJSONObject(j);
						// The return value is ignored; the next line relies on this call having
						// just set goodsModelstemp to a new model, so each list entry is a
						// distinct object.
						getGoodsModel(json1);
						goodsModels.add(goodsModelstemp);
					}
				}else{
					// Detail mode: the same top-level object is read as one goods item, and
					// goodsModels stays empty.
					goodsModel = getGoodsModel(json);
				}
			
			} catch (JSONException e) {
				// Entries that are not objects (goods, images, SKUs) are skipped above, so one bad
				// entry does not stop the loop.
				e.printStackTrace();
			}
		}


	}
		
		/**
		 * Creates a new model in goodsModelstemp from one goods object, then adds its image URLs,
		 * its SKUs and a shop model read from that same object, and returns that reference.
		 */
		private DPZoneGoodsModel getGoodsModel(JSONObject json) throws JSONException {
			goodsModelstemp = new DPZoneGoodsModel();
			goodsModelstemp.setGoodId(DPJsonHelper.jsonToString(json, "goodId")); // 上架商品ID
			goodsModelstemp.setGoodNo(DPJsonHelper.jsonToString(json, "goodNo")); // 商品编号
			goodsModelstemp.setSellerId(DPJsonHelper.jsonToString(json, "sellerId")); // 卖家ID
			goodsModelstemp.setGoodDesc(DPJsonHelper.jsonToString(json, "goodDesc")); // 商品描述
			goodsModelstemp.setPrice(DPJsonHelper.jsonToDouble(json, "price"));  // 价格
			goodsModelstemp.setGoodType(DPJsonHelper.jsonToString(json, "goodType")); // 商品类型
			goodsModelstemp.setStock(DPJsonHelper.jsonToInt(json, "inventory"));  // 库存
			goodsModelstemp.setSendDate(DPJsonHelper.jsonToString(json, "sendDate")); // 发货日期
			// 图片
			arrayJson = DPJsonHelper.getSubArrayObject(json, "images");
			// A new list on each call, so one item's URLs never end up in another item's list.
			arrayList = new ArrayList<String>();
			if (arrayJson != null) {
				for (int j = 0; j < arrayJson.length(); j++) {
					if (null == arrayJson.optJSONObject(j)) {
						continue;
					}
					JSONObject jsonImage = arrayJson.getJSONObject(j);
					arrayList.add(DPJsonHelper.jsonToString(jsonImage, "imgUrl"));
				}

			}
			goodsModelstemp.setImages(arrayList);
			// The cover image is the first URL, or "" when there are none. Images
			// [{"imgUrl":a},{"imgUrl":b}] give image a.
			goodsModelstemp.setImage(arrayList!=null&&!arrayList.isEmpty()?arrayList.get(0):"");

			// 尺码与颜色
			skuModels = new ArrayList<DPZoneSkuModel>();
			// arrayJson now holds the "sku" array in place of the images array.
			arrayJson = DPJsonHelper.getSubArrayObject(json, "sku");

			if (arrayJson != null) {
				for (int j = 0; j < arrayJson.length(); j++) {
					if (null == arrayJson.optJSONObject(j)) {
						continue;
					}
					DPZoneSkuModel skuModel = new DPZoneSkuModel();
					skuModel.setId(DPJsonHelper.jsonToString(arrayJson.getJSONObject(j), "id"));
					skuModel.setSku(DPJsonHelper.jsonToString(arrayJson.getJSONObject(j), "code"));
					skuModel.setSize(DPJsonHelper.jsonToString(arrayJson.getJSONObject(j), "size"));
					skuModel.setColor(DPJsonHelper.jsonToString(arrayJson.getJSONObject(j), "color"));
					// Each SKU points back to its parent goods model.
					skuModel.setDpGoodsModel(goodsModelstemp);
					skuModels.add(skuModel);
				}

			}

			goodsModelstemp.setSkuModels(skuModels);
			
			// Read from the goods object's own keys, so in list mode each item carries its own
			// shop fields; goodsTypeId and promotion are left unset.
			DPZoneShopModel dShopModel = new DPZoneShopModel();
			dShopModel.setShopId(DPJsonHelper.jsonToString(json, "shopId"));
			dShopModel.setShopName(DPJsonHelper.jsonToString(json, "shopName"));
			dShopModel.setIcon(DPJsonHelper.jsonToString(json, "icon"));
			dShopModel.setShopAddress(DPJsonHelper.jsonToString(json, "address"));
			dShopModel.setGrade(DPJsonHelper.jsonToDouble(json, "grade"));
			dShopModel.setSellerId(DPJsonHelper.jsonToString(json, "sellerId"));
			dShopModel.setMobile(DPJsonHelper.jsonToString(json, "sellerAccountId"));
			dShopModel.setIsFriend(DPJsonHelper.jsonToBoolean(json, "isFriend"));
			goodsModelstemp.setShopModel(dShopModel);
			return goodsModelstemp;
		}
}
