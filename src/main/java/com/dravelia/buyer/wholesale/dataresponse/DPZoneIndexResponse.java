/*
 * Parses the zone index payload into three lists: ads from "advs", all goods types from
 * "allSellers" and followed types from "mySeller". Each list is replaced with a new ArrayList
 * before its array is read, so a missing array gives an empty list. One try wraps all three. A
 * JSONException aborts the rest, leaving the current list partly filled and later lists as they
 * were before.
 */
package com.dravelia.buyer.wholesale.dataresponse;

import com.dravelia.buyer.datamodel.DPAdvModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.wholesale.datamodel.DPGoodsTypeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPZoneIndexResponse extends DPJsonOrXmlBaseResponse {
	
	/**
	 * All three lists are null until parseJsonDataObject runs with a non-null json.
	 */
	private ArrayList<DPAdvModel> dpAdvModels; //新荚区幻灯片列表
	private ArrayList<DPGoodsTypeModel> goodsTypeModelsAll; //全部类型
	private ArrayList<DPGoodsTypeModel> goodsTypeModelsMy; //关注类型
	
	
	
	public ArrayList<DPAdvModel> getDpAdvModels() {
		return dpAdvModels;
	}

	public void setDpAdvModels(ArrayList<DPAdvModel> dpAdvModels) {
		this.dpAdvModels = dpAdvModels;
	}

	public ArrayList<DPGoodsTypeModel> getGoodsTypeModelsAll() {
		return goodsTypeModelsAll;
	}

	public void setGoodsTypeModelsAll(ArrayList<DPGoodsTypeModel> goodsTypeModelsAll) {
		this.goodsTypeModelsAll = goodsTypeModelsAll;
	}

	public ArrayList<DPGoodsTypeModel> getGoodsTypeModelsMy() {
		return goodsTypeModelsMy;
	}

	public void setGoodsTypeModelsMy(ArrayList<DPGoodsTypeModel> goodsTypeModelsMy) {
		this.goodsTypeModelsMy = goodsTypeModelsMy;
	}

	public DPZoneIndexResponse(String originalparameter) {
		this(originalparameter,true);
	}

	public DPZoneIndexResponse(String originalparameter, Boolean isJson) {
		super(originalparameter, isJson);
	}
	
	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		try {
			// With null json no list is created, and the getters return the earlier values, null
			// on a new instance.
			if (null != json) {
				//新荚区幻灯片列表
				JSONArray dpAdvArray = DPJsonHelper.getSubArrayObject(json, "advs");
				dpAdvModels=new ArrayList<DPAdvModel>();
				if(dpAdvArray!=null){
					for(int i=0;i<dpAdvArray.length();i++){
						// No optJSONObject guard here, so a non-object entry throws. Advs
						// [{…},"x"] keeps one ad, and on a new instance both type lists stay null.
						JSONObject jsonObject = dpAdvArray.getJSONObject(i);
						DPAdvModel dpAdvModel=new DPAdvModel();
						dpAdvModel.setAdvContent(DPJsonHelper.jsonToString(jsonObject, "advContent")); //广告url
						dpAdvModel.setAdvImg(DPJsonHelper.jsonToString(jsonObject, "advImg"));//广告图片
						dpAdvModel.setAdvName(DPJsonHelper.jsonToString(jsonObject, "advName"));//广告名称
						dpAdvModel.setAdvType(DPJsonHelper.jsonToString(jsonObject, "advType"));//广告类型
						dpAdvModels.add(dpAdvModel);
					}
				}
				
				//全部商品现货类型
				JSONArray jsonAll = DPJsonHelper.getSubArrayObject(json, "allSellers");
				goodsTypeModelsAll =  new ArrayList<DPGoodsTypeModel>();
				if( jsonAll!=null ){
					for(int i=0;i<jsonAll.length();i++){
						JSONObject jsonObject = jsonAll.getJSONObject(i);
						DPGoodsTypeModel goodsTypeModel=new DPGoodsTypeModel();
						goodsTypeModel.setId(DPJsonHelper.jsonToString(jsonObject, "typeId"));
						goodsTypeModel.setTypeName(DPJsonHelper.jsonToString(jsonObject, "typeName"));
						goodsTypeModel.setTypeDesc(DPJsonHelper.jsonToString(jsonObject, "typeDesc"));
						// Only the JSON-backed fields are set; attention and both bitmaps keep
						// their defaults.
						goodsTypeModel.setSellerCount(DPJsonHelper.jsonToInt(jsonObject, "sellerCount"));
						goodsTypeModel.setTypeIcon(DPJsonHelper.jsonToString(jsonObject, "typeIcon"));
						goodsTypeModel.setTodayNew(DPJsonHelper.jsonToInt(jsonObject, "todayNew"));
						goodsTypeModelsAll.add(goodsTypeModel);
					}
				}
				
				//我的商品现货类型
				JSONArray jsonMyGoods = DPJsonHelper.getSubArrayObject(json, "mySeller");
				// Same mapping as the all-types list; a type found in both arrays becomes two
				// separate objects, and attention is not set from membership here.
				goodsTypeModelsMy = new ArrayList<DPGoodsTypeModel>();
				if( jsonMyGoods!=null ){
					for(int i=0;i<jsonMyGoods.length();i++){
						JSONObject jsonObject = jsonMyGoods.getJSONObject(i);
						DPGoodsTypeModel goodsTypeModel=new DPGoodsTypeModel();
						goodsTypeModel.setId(DPJsonHelper.jsonToString(jsonObject, "typeId"));
						goodsTypeModel.setTypeName(DPJsonHelper.jsonToString(jsonObject, "typeName"));
						goodsTypeModel.setTypeDesc(DPJsonHelper.jsonToString(jsonObject, "typeDesc"));
						goodsTypeModel.setSellerCount(DPJsonHelper.jsonToInt(jsonObject, "sellerCount"));
						goodsTypeModel.setTypeIcon(DPJsonHelper.jsonToString(jsonObject, "typeIcon"));
						goodsTypeModel.setTodayNew(DPJsonHelper.jsonToInt(jsonObject, "todayNew"));
						goodsTypeModelsMy.add(goodsTypeModel);
					}
				}
				
			}
		} catch (JSONException e) {
			// The error is only printed; callers get whatever lists were filled before the
			// failure.
			e.printStackTrace();
		}

	}

}
