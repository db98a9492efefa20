/*
 * Converts shopping-cart state between in-memory models and JSON strings stored in local database
 * rows keyed by user and shop. It also merges newly chosen goods with what is already stored.
 * Retail rows (DPScartModel) hold a shop object with a "DPGoodsVariationModel" array of flat SKU
 * entries. Wholesale rows (DPZoneScartModel) hold a shop object with a "goods" array whose items
 * carry nested "skus". Readers look values up by the same literal keys the writers use, so key
 * names must change together. Each WHERE clause is built by string concatenation, and each value
 * taken from arguments, JSON or preferences passes through escapeSqlValue.
 */
package com.dravelia.buyer.util;

import android.content.Context;

import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:在数据库中只是存了大量DPScartModel数据,如同一个店铺购买不同的货会有多个数据,不同店铺各有不同的数据,对同一店铺同一货的数量会进行累加
 * </p>
 */
public class DPShoppingCartHelp {

	/**
	 * Log tag passed to every DPLog.e call in this class.
	 */
	public static final String TAG = DPShoppingCartHelp.class.getSimpleName();
	
	/**
	 * <p>Title: bornVariationToJson</p>
	 * <p>Description: 把每个店铺中showLayout为0的DPGoodsVariationModel转化为JSON，写回数据库中对应的{@link DPScartModel}。</p>
	 * @param originalShopModels
	 * @param userId
	 * @param finaldb
	 */
	public static void bornVariationToJson(ArrayList<DPShopModel> originalShopModels, String userId, FinalDb finaldb){
		// Writes each shop's current selection back into its existing row. Only an update is
		// issued, so a shop with no stored row for this user gets nothing written. Shops whose
		// variation list is null or empty are skipped, which leaves their stored JSON unchanged.
		if(null == originalShopModels || originalShopModels.size() <= 0){
			return;
		}
		JSONObject temp;
		int i = 0;
		// The try wraps the whole loop, so a JSONException on one shop stops all later shops;
		// shops handled earlier are already updated.
		try {
			for(i=0;i<originalShopModels.size();i++){
				temp = new JSONObject();
				temp.put("shopId", originalShopModels.get(i).getShopId());
				temp.put("sellerId", originalShopModels.get(i).getSellerId());
				temp.put("shopName", originalShopModels.get(i).getShopName());
				temp.put("isCheck", originalShopModels.get(i).isCheck());
				if(null == originalShopModels.get(i).getGoodsVariations() || originalShopModels.get(i).getGoodsVariations().size() <= 0){
					continue;
				}
				ArrayList<DPGoodsVariationModel> buyGoods = originalShopModels.get(i).getGoodsVariations();
				JSONArray subJsonArrays = new JSONArray();
				for(int j=0;j<buyGoods.size();j++){
					// Only entries with showLayout 0 are serialized and the others are left out of
					// the stored array. Example: three variations with layouts 0, 1, 0 store two
					// entries.
					if(0 != buyGoods.get(j).getShowLayout()){
						continue;
					}
					JSONObject subJson1 = new JSONObject();
					subJson1.put("goodId", buyGoods.get(j).getGoodId());
					subJson1.put("goodNo", buyGoods.get(j).getGoodNo());
					subJson1.put("discountName", buyGoods.get(j).getDiscountName());
					subJson1.put("discountPrice", buyGoods.get(j).getDiscountPrice());
					subJson1.put("price", buyGoods.get(j).getPrice());
					subJson1.put("skuId", buyGoods.get(j).getSkuId());
					subJson1.put("skuCode", buyGoods.get(j).getSkuCode());
					subJson1.put("skuColor", buyGoods.get(j).getSkuColor());
					subJson1.put("skuSize", buyGoods.get(j).getSkuSize());
					subJson1.put("skuNum", buyGoods.get(j).getSkuNum());
					subJson1.put("skuImg", buyGoods.get(j).getSkuImg());
					subJson1.put("skuInventory", buyGoods.get(j).getSkuInventory());
					subJson1.put("goodDesc", buyGoods.get(j).getGoodDesc());
					subJson1.put("isCheck", buyGoods.get(j).isCheck());
					subJsonArrays.put(subJson1);
				}
				
				// parseJsonToVariation and deleteScartOrderSuccess read the entries back under
				// this key.
				temp.put("DPGoodsVariationModel", subJsonArrays);
				DPScartModel updateScartModel=new DPScartModel();
				updateScartModel.setScartInfos(temp.toString());
				
				// The row is matched by userId and shopId, the same pair insertVariationToData
				// uses to choose between save and update.
				String strWhere = "userId = '" + escapeSqlValue(userId) + "' and shopId = '" + escapeSqlValue(originalShopModels.get(i).getShopId()) + "' ";
				finaldb.update(updateScartModel, strWhere);
			}
		} catch (JSONException e) {
			DPLog.e(TAG, e.toString());
		}
	} 
	
	/**
	 * 
	 * <p>Title: insertVariationToData</p>
	 * <p>Description: 把shopInfo和goodsVariations封装成JSON，再写进数据库里面；该店铺的{@link DPScartModel}不存在时新增，否则更新</p>
	 * @param shopInfo
	 * @param goodsVariations
	 * @param context
	 * @param finaldb
	 */
	public static void insertVariationToData(DPShopModel shopInfo, ArrayList<DPGoodsVariationModel> goodsVariations, Context context, FinalDb finaldb){
		// Stores one shop with the given variations, inserting its row or updating it. The
		// shop-level isCheck is true only when every variation is checked. With a null or empty
		// list, no "DPGoodsVariationModel" key is written and isCheck stays true. Example: checks
		// true, false, true give isCheck false.
		if(null == shopInfo){
			return ;
		}
		JSONObject temp = new JSONObject();
		try {
			temp.put("shopId", shopInfo.getShopId());
			temp.put("sellerId", shopInfo.getSellerId());
			temp.put("shopName", shopInfo.getShopName());
			boolean isShopSelect = true;
			if(null != goodsVariations && goodsVariations.size() > 0){
				JSONArray subJsonArrays = new JSONArray();
				for(int j=0;j<goodsVariations.size();j++){
					JSONObject subJson1 = new JSONObject();
					subJson1.put("goodId", goodsVariations.get(j).getGoodId());
					subJson1.put("goodNo", goodsVariations.get(j).getGoodNo());
					subJson1.put("discountName", goodsVariations.get(j).getDiscountName());
					subJson1.put("discountPrice", goodsVariations.get(j).getDiscountPrice());
					subJson1.put("price", goodsVariations.get(j).getPrice());
					subJson1.put("skuId", goodsVariations.get(j).getSkuId());
					subJson1.put("skuCode", goodsVariations.get(j).getSkuCode());
					subJson1.put("skuColor", goodsVariations.get(j).getSkuColor());
					subJson1.put("skuSize", goodsVariations.get(j).getSkuSize());
					subJson1.put("skuNum", goodsVariations.get(j).getSkuNum());
					subJson1.put("skuImg", goodsVariations.get(j).getSkuImg());
					subJson1.put("skuInventory", goodsVariations.get(j).getSkuInventory());
					subJson1.put("goodDesc", goodsVariations.get(j).getGoodDesc());
					subJson1.put("isCheck", goodsVariations.get(j).isCheck());
					// Once an unchecked variation clears the flag, no later variation can set it
					// back.
					if(true == isShopSelect && !goodsVariations.get(j).isCheck()){
						isShopSelect = false;
					}
					subJsonArrays.put(subJson1);
				}
				temp.put("DPGoodsVariationModel", subJsonArrays);
			}
			temp.put("isCheck", isShopSelect);
			DPScartModel updateScartModel=new DPScartModel();
			updateScartModel.setShopId(shopInfo.getShopId());
			updateScartModel.setScartInfos(temp.toString());
			String strWhere = "";
			// An empty "owner" preference selects the branch that keys and fills the row with
			// fixed literal values. Otherwise the owner, token and username preferences are used,
			// and they are read again on each call.
			if(DPSharedPreferences.getInstance(context).getStringDefaultValue("owner").equals("")){
				strWhere = "userId = '1caaaaa1' and shopId = '" + escapeSqlValue(shopInfo.getShopId()) + "' ";
				updateScartModel.setToken("1aaaaaa1");
				updateScartModel.setUser("1adddaa1");
				updateScartModel.setUserId("1caaaaa1");
			}else{
				strWhere = "userId = '" + escapeSqlValue(DPSharedPreferences.getInstance(context).getStringDefaultValue("owner")) + "' and shopId = '" + escapeSqlValue(shopInfo.getShopId()) + "' ";
				updateScartModel.setToken(DPSharedPreferences.getInstance(context).getStringDefaultValue("token"));
				updateScartModel.setUser(DPSharedPreferences.getInstance(context).getStringDefaultValue("username"));
				updateScartModel.setUserId(DPSharedPreferences.getInstance(context).getStringDefaultValue("owner"));
			}
			// The lookup runs twice. save happens only when it returns an empty list; a null
			// result falls through to update.
			if(null != finaldb.findAllByWhere(DPScartModel.class, strWhere) && 0 == finaldb.findAllByWhere(DPScartModel.class, strWhere).size()){
				finaldb.save(updateScartModel);
			}else{
				finaldb.update(updateScartModel, strWhere);
			}
		} catch (JSONException e) {
			DPLog.e(TAG, e.toString());
		}
	}
	
	/**
	 * <p>Title: parseJsonToVariation</p>
	 * <p>Description: 把存在数据库中保存好的数组，解析成ArrayList<DPGoodsVariationModel>回传，与传递过来的goodsVariations进行合并</p>
	 * @param shopId
	 * @param scartModels
	 * @param goodsVariations
	 * @return
	 */
	public static ArrayList<DPGoodsVariationModel> parseJsonToVariation(String shopId, ArrayList<DPScartModel> scartModels, ArrayList<DPGoodsVariationModel> goodsVariations){
		// Merges the stored variations of one shop with newly chosen ones and returns the combined
		// list, stored entries first. If getShopMap yields null or lacks shopId, the input list is
		// returned unchanged. A row whose JSON cannot be parsed makes the whole method return
		// null, even when that row belongs to another shop, because parsing happens before the
		// shopId test.
		ArrayList<DPGoodsVariationModel> originalGoods = null;
		ArrayList<HashMap<String, String>> sameGoodsTag = null;
		if(null == getShopMap(scartModels) || !getShopMap(scartModels).containsKey(shopId)){
			return goodsVariations;
		}
		originalGoods = new ArrayList<DPGoodsVariationModel>();
		sameGoodsTag = new ArrayList<HashMap<String,String>>();
		for(int i=0;i<scartModels.size();i++){
			JSONObject sjsonObject = null;
			DPScartModel scartModel = scartModels.get(i);
			if(null == scartModel || null == scartModel.getScartInfos()){
				continue;
			}
			try {
				sjsonObject = new JSONObject(scartModel.getScartInfos());
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
				return null;
			}
			// Only rows whose stored shopId equals shopId contribute entries.
			if(!shopId.equals(DPJsonHelper.jsonToString(sjsonObject, "shopId"))){
				continue;
			}
			JSONArray DPGoodsVariationModels = DPJsonHelper.getSubArrayObject(sjsonObject, "DPGoodsVariationModel");
			DPGoodsVariationModel variationModel = null;
			for(int k=0;k<DPGoodsVariationModels.length();k++){
				try {
					JSONObject subGoodsJson = DPGoodsVariationModels.getJSONObject(k);
					if(null == subGoodsJson){
						continue;
					}
					variationModel = new DPGoodsVariationModel();
					boolean isCheck = DPJsonHelper.jsonToBoolean(subGoodsJson, "isCheck");
					variationModel.setCheck(isCheck);
					variationModel.setDiscountName(DPJsonHelper.jsonToString(subGoodsJson, "discountName"));
					variationModel.setDiscountPrice(DPJsonHelper.jsonToDouble(subGoodsJson, "discountPrice"));
					variationModel.setPrice(DPJsonHelper.jsonToDouble(subGoodsJson, "price"));
					variationModel.setSkuInventory(DPJsonHelper.jsonToInt(subGoodsJson, "skuInventory"));
					variationModel.setSkuNum(DPJsonHelper.jsonToInt(subGoodsJson, "skuNum"));
					variationModel.setGoodDesc(DPJsonHelper.jsonToString(subGoodsJson, "goodDesc"));
					variationModel.setGoodId(DPJsonHelper.jsonToString(subGoodsJson, "goodId"));
					variationModel.setGoodNo(DPJsonHelper.jsonToString(subGoodsJson, "goodNo"));
					variationModel.setSkuCode(DPJsonHelper.jsonToString(subGoodsJson, "skuCode"));
					variationModel.setSkuColor(DPJsonHelper.jsonToString(subGoodsJson, "skuColor"));
					variationModel.setSkuId(DPJsonHelper.jsonToString(subGoodsJson, "skuId"));
					variationModel.setSkuImg(DPJsonHelper.jsonToString(subGoodsJson, "skuImg"));
					variationModel.setSkuSize(DPJsonHelper.jsonToString(subGoodsJson, "skuSize"));
					// Stored entries are marked showLayout 0, the value bornVariationToJson
					// selects when writing back.
					variationModel.setShowLayout(0);
					originalGoods.add(variationModel);
					// For each stored entry, the first new variation with equal goodId and skuId
					// is recorded in sameGoodsTag and removed through the iterator. This keeps it
					// from being appended again at the end, and it also removes it from the
					// caller's goodsVariations list.
					for (Iterator<DPGoodsVariationModel> itor =  goodsVariations.iterator(); itor.hasNext();) {
						DPGoodsVariationModel variationModel2 =  itor.next();
						if(!variationModel2.getGoodId().equals(variationModel.getGoodId())
								|| !variationModel2.getSkuId().equals(variationModel.getSkuId())){
							continue;
						}
						HashMap<String, String> sameHashMap = new HashMap<String, String>();
						sameHashMap.put("goodid", variationModel2.getGoodId());
						sameHashMap.put("skuid", variationModel2.getSkuId());
						sameHashMap.put("num", String.valueOf(variationModel2.getSkuNum()));
						sameHashMap.put("price", String.valueOf(variationModel2.getPrice()));
						sameGoodsTag.add(sameHashMap);
						itor.remove();
						break;
					}
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
			}
		}
		// With no matches, the result is the stored entries followed by all the new ones.
		if(0 == sameGoodsTag.size()){
			originalGoods.addAll(goodsVariations);
			return originalGoods;
		}
		// Each recorded match adds its quantity to the stored entry with the same goodId and
		// skuId, replaces that entry's price with the new one and marks it checked. Example:
		// stored skuNum 2 at price 10.0 plus a new entry for the same SKU with skuNum 3 at 9.5
		// become one entry with skuNum 5, price 9.5 and isCheck true.
		for(int i=0;i<sameGoodsTag.size();i++){
			HashMap<String, String> tag = sameGoodsTag.get(i);
			for(int j=0;j<originalGoods.size();j++){
				if(tag.get("goodid").equals(originalGoods.get(j).getGoodId())
						&& tag.get("skuid").equals(originalGoods.get(j).getSkuId())){
					originalGoods.get(j).setCheck(true);
					originalGoods.get(j).setSkuNum(originalGoods.get(j).getSkuNum() + Integer.valueOf(tag.get("num")));
					originalGoods.get(j).setPrice(Double.valueOf(tag.get("price")));
					break;
				}
			}
		}
		// Whatever is still in goodsVariations had no stored twin and is appended after the stored
		// entries.
		originalGoods.addAll(goodsVariations);
		return originalGoods;
	}
	
	/**
	 * <p>Title: getShopMap</p>
	 * <p>Description: 从参数scartModels获得包含的店铺Id和Name</p>
	 * @param scartModels
	 * @return
	 */
	public static HashMap<String, String> getShopMap(ArrayList<DPScartModel> scartModels){
		// Maps shopId to shopName across the rows. Returns null for null or empty input, for any
		// row that fails to parse, and when no row produced an entry. When rows share a shopId,
		// the name from the last one wins.
		if(null == scartModels || 0 == scartModels.size()){
			return null;
		}
		HashMap<String, String> shopInfos = new HashMap<String, String>();
		JSONObject sjsonObject;
		for(int i=0;i<scartModels.size();i++){
			DPScartModel scartModel = scartModels.get(i);
			if(null == scartModel || null == scartModel.getScartInfos()){
				continue;
			}
			try {
				sjsonObject = new JSONObject(scartModel.getScartInfos());
				shopInfos.put(DPJsonHelper.jsonToString(sjsonObject, "shopId"), DPJsonHelper.jsonToString(sjsonObject, "shopName"));
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
				return null;
			}
			
		}
		return shopInfos.size() == 0 ? null : shopInfos;
	}
	
	/**
	 * <p>Title: parseOrdedrJsonToVariation</p>
	 * <p>Description: 把待付款的订单信息数据 转化为ArrayList<DPGoodsVariationModel>用于统计数量和价格</p>
	 * @param goodsInfo
	 * @return
	 */
	public static ArrayList<DPGoodsVariationModel> parseOrdedrJsonToVariation(String goodsInfo){
		// Flattens a pending-order JSON array of shops into one variation per SKU. Each shop has
		// "goods" and each good has "sku". The good-level goodId, goodName (stored as goodDesc),
		// goodNo and price are copied onto every SKU of that good. Returns null for null input and
		// an empty list when the text is not a JSON array.
		ArrayList<DPGoodsVariationModel> originalGoods = new ArrayList<DPGoodsVariationModel>();
		if(null == goodsInfo){
			return null;
		}
		JSONArray sjsonArrays = null;
		JSONObject subGoodsJson = null;
		DPGoodsVariationModel variationModel = null;
		try {
			sjsonArrays = new JSONArray(goodsInfo);
		} catch (JSONException e1) {
			DPLog.e(TAG, e1.toString());
			return originalGoods;
		}
		// getJSONArray throws when "goods" or "sku" is missing. The catch then skips the rest of
		// that shop, keeps the variations already added from it, and continues with the next shop.
		for(int i=0;i<sjsonArrays.length();i++){
			try {
				subGoodsJson = sjsonArrays.getJSONObject(i);
				JSONArray goodsArray = subGoodsJson.getJSONArray("goods");
				if(null == goodsArray){
					continue;
				}
				for(int j=0;j<goodsArray.length();j++){
					JSONObject goodsJSONObject = goodsArray.getJSONObject(j);
					String goodId = DPJsonHelper.jsonToString(goodsJSONObject, "goodId");
					String goodName = DPJsonHelper.jsonToString(goodsJSONObject, "goodName");
					String goodNo = DPJsonHelper.jsonToString(goodsJSONObject, "goodNo");
					double price = DPJsonHelper.jsonToDouble(goodsJSONObject, "price");
					JSONArray skuArray = goodsJSONObject.getJSONArray("sku");
					for(int k=0;k<skuArray.length();k++){
						variationModel = new DPGoodsVariationModel();
						variationModel.setGoodId(goodId);
						variationModel.setGoodDesc(goodName);
						variationModel.setGoodNo(goodNo);
						variationModel.setPrice(price);
						variationModel.setSkuId(DPJsonHelper.jsonToString(skuArray.getJSONObject(k), "skuId"));
						variationModel.setSkuCode(DPJsonHelper.jsonToString(skuArray.getJSONObject(k), "skuId"));
						variationModel.setSkuColor(DPJsonHelper.jsonToString(skuArray.getJSONObject(k), "color"));
						variationModel.setSkuImg(DPJsonHelper.jsonToString(skuArray.getJSONObject(k), "skuId"));
						// The quantity is read from "amount", the key immediateToBuy writes for
						// each SKU.
						variationModel.setSkuNum(DPJsonHelper.jsonToInt(skuArray.getJSONObject(k), "amount"));
						variationModel.setSkuInventory(DPJsonHelper.jsonToInt(skuArray.getJSONObject(k), "skuInventory"));
						variationModel.setSkuSize(DPJsonHelper.jsonToString(skuArray.getJSONObject(k), "size"));
						originalGoods.add(variationModel);
					}
				}
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
		}
		return originalGoods;
	}
	
	/**
	 * <p>Title: deleteScartOrderSuccess</p>
	 * <p>Description: 提交订单成功后执行-对数据去进行刷新，isCheck=false的写回，否则将这个店铺删除</p>
	 * @param userId
	 * @param finaldb
	 */
	public static void deleteScartOrderSuccess(String userId, FinalDb finaldb){
		// After an order is submitted, revisits each of the user's retail rows. A shop whose
		// isCheck is true has its row deleted. Otherwise its unchecked entries are kept with
		// isCheck false, and the row is updated only if at least one entry was checked. Example:
		// entries checked false, true keep the first and update the row; entries all false leave
		// the row untouched.
		ArrayList<DPScartModel> scartModels = null;
		JSONObject shopJson = null;
		String strWhere = "userId = '" + escapeSqlValue(userId) + "'";
		// The rows are fetched into memory first, so deleting rows inside the loop does not
		// disturb the iteration.
		scartModels=(ArrayList<DPScartModel>)finaldb.findAllByWhere(DPScartModel.class, strWhere);
		for(int i=0;i<scartModels.size();i++){
			DPScartModel scartModel = scartModels.get(i);
			if(null == scartModel || null == scartModel.getScartInfos()){
				continue;
			}
			try {
				shopJson = new JSONObject(scartModel.getScartInfos());
				// A shop-level isCheck of true means the whole shop was ordered, so its row is
				// removed without looking at the entries.
				if(DPJsonHelper.jsonToBoolean(shopJson, "isCheck")){
					strWhere = "userId = '" + escapeSqlValue(userId) + "'"
							+ " and " + "shopId" + " = '" + escapeSqlValue(DPJsonHelper.jsonToString(shopJson, "shopId")) + "' ";
					finaldb.deleteByWhere(DPScartModel.class, strWhere);
					continue;
				}
				JSONObject shopRestJSon = new JSONObject();
				shopRestJSon.put("shopId", DPJsonHelper.jsonToString(shopJson, "shopId"));
				shopRestJSon.put("sellerId", DPJsonHelper.jsonToString(shopJson, "sellerId"));
				shopRestJSon.put("shopName", DPJsonHelper.jsonToString(shopJson, "shopName"));
				shopRestJSon.put("isCheck", false);
				
				boolean isToOrder = false;
				JSONArray DPGoodsVariationModels = DPJsonHelper.getSubArrayObject(shopJson, "DPGoodsVariationModel");
				JSONArray restGoodsVariation = new JSONArray();
				// isToOrder records whether any entry was checked, that is, whether anything in
				// this shop was ordered.
				for(int k=0;k<DPGoodsVariationModels.length();k++){
					JSONObject subGoodsJson = DPGoodsVariationModels.getJSONObject(k);
					if(null == subGoodsJson){
						continue;
					}
					// Each unchecked entry is re-put with its fields read back through
					// DPJsonHelper and isCheck set to false, then kept for the rewritten row.
					if(!DPJsonHelper.jsonToBoolean(subGoodsJson, "isCheck")){
						JSONObject restGoodsJson = new JSONObject();
						restGoodsJson.put("goodId", DPJsonHelper.jsonToString(subGoodsJson, "goodId"));
						subGoodsJson.put("goodNo", DPJsonHelper.jsonToString(subGoodsJson, "goodNo"));
						subGoodsJson.put("discountName", DPJsonHelper.jsonToString(subGoodsJson, "discountName"));
						subGoodsJson.put("discountPrice", DPJsonHelper.jsonToDouble(subGoodsJson, "discountPrice"));
						subGoodsJson.put("price", DPJsonHelper.jsonToDouble(subGoodsJson, "price"));
						subGoodsJson.put("skuId", DPJsonHelper.jsonToString(subGoodsJson, "skuId"));
						subGoodsJson.put("skuCode", DPJsonHelper.jsonToString(subGoodsJson, "skuCode"));
						subGoodsJson.put("skuColor", DPJsonHelper.jsonToString(subGoodsJson, "skuColor"));
						subGoodsJson.put("skuSize", DPJsonHelper.jsonToString(subGoodsJson, "skuSize"));
						subGoodsJson.put("skuNum", DPJsonHelper.jsonToInt(subGoodsJson, "skuNum"));
						subGoodsJson.put("skuImg", DPJsonHelper.jsonToString(subGoodsJson, "skuImg"));
						subGoodsJson.put("skuInventory", DPJsonHelper.jsonToInt(subGoodsJson, "skuInventory"));
						subGoodsJson.put("goodDesc", DPJsonHelper.jsonToString(subGoodsJson, "goodDesc"));
						subGoodsJson.put("isCheck", false);
						restGoodsVariation.put(subGoodsJson);
					}else if(!isToOrder){
						isToOrder = true;
					}
				}
				// With no checked entries the stored row already matches what would be written, so
				// no update is issued.
				if(isToOrder){
					shopRestJSon.put("DPGoodsVariationModel", restGoodsVariation);
					DPScartModel updateScartModel=new DPScartModel();
					updateScartModel.setScartInfos(shopRestJSon.toString());
					String updateWhere = "userId = '" + escapeSqlValue(userId) + "'"
							+ " and " + "shopId" + " = '" + escapeSqlValue(DPJsonHelper.jsonToString(shopJson, "shopId")) + "' ";
					finaldb.update(updateScartModel, updateWhere);
				}
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
			
		}
	}
	
	/**
	 * <p>Title: immediateToBuy</p>
	 * <p>Description: 单个商品立即购买时，把店铺信息和商品信息转化为JSON</p>
	 * @param shopInfo
	 * @param goodsVariations
	 * @return
	 */
	public static String immediateToBuy(DPShopModel shopInfo, ArrayList<DPGoodsVariationModel> goodsVariations){
		// Builds the buy-now payload: a JSON array holding one shop object. Its "goods" array
		// groups the variations by goodId, and each good carries a "sku" array. A null shopInfo
		// gives an empty array; a null or empty list gives a shop without "goods". The good-level
		// goodNo, name and price come from the first variation with that goodId.
		JSONObject shopJson = new JSONObject();
		JSONArray shopJsons = new JSONArray();
		if(null == shopInfo){
			return shopJsons.toString();
		}
		try {
			shopJson.put("shopId", shopInfo.getShopId());
			shopJson.put("sellerId", shopInfo.getSellerId());
			shopJson.put("shopName", shopInfo.getShopName());
			if(null != goodsVariations && goodsVariations.size() > 0){
				JSONArray goodsArray = new JSONArray();
				HashMap<String, String> goodsId = new HashMap<String, String>();
				for(int j=0;j<goodsVariations.size();j++){
					// goodsId holds the goodIds already emitted, so each good is built once, at
					// its first occurrence, by scanning the whole list for matching SKUs. Example:
					// A/s1, B/s2, A/s3 produce good A with skus s1 and s3, then good B with s2.
					if(!goodsId.containsKey(goodsVariations.get(j).getGoodId())){
						goodsId.put(goodsVariations.get(j).getGoodId(),goodsVariations.get(j).getGoodId());
						JSONObject goodsJson = new JSONObject();
						JSONArray skuArray = new JSONArray();
						String tagGoodsId = goodsVariations.get(j).getGoodId();
						goodsJson.put("goodId", goodsVariations.get(j).getGoodId());
						goodsJson.put("goodNo", goodsVariations.get(j).getGoodNo());
						goodsJson.put("goodName", goodsVariations.get(j).getGoodDesc());
						goodsJson.put("price", goodsVariations.get(j).getPrice());
						
						for(int k=0;k<goodsVariations.size();k++){
							if(null != goodsVariations.get(k).getGoodId() && goodsVariations.get(k).getGoodId().equals(tagGoodsId)){
								JSONObject skuJson = new JSONObject();
								skuJson.put("skuId", goodsVariations.get(k).getSkuId());
								skuJson.put("skuCode", goodsVariations.get(k).getSkuCode());
								skuJson.put("color", goodsVariations.get(k).getSkuColor());
								skuJson.put("size", goodsVariations.get(k).getSkuSize());
								skuJson.put("amount", goodsVariations.get(k).getSkuNum());
								skuJson.put("skuImg", goodsVariations.get(k).getSkuImg());
								skuJson.put("skuInventory", goodsVariations.get(k).getSkuInventory());
								skuArray.put(skuJson);
							}
							// "sku" is attached when the inner scan reaches the last index.
							// "goods" is attached at the last outer index in either branch, so a
							// list ending with a repeated goodId still gets its goods array.
							if(k == goodsVariations.size() - 1){
								goodsJson.put("sku", skuArray);
							}
						}
						goodsArray.put(goodsJson);
						if(j == goodsVariations.size() - 1){
							shopJson.put("goods", goodsArray);
						}
					}else if(j == goodsVariations.size() - 1){
						shopJson.put("goods", goodsArray);
					}
				}
			}
			shopJsons.put(shopJson);
		} catch (JSONException e) {
			DPLog.e(TAG, e.toString());
		} 
		return shopJsons.toString();
	}
	
	/**
	 * <p>Title: bornZoneCartJson</p>
	 * <p>Description: 在有批发时把界面的数据转换成JSON，写入数据库用于数据显示</p>
	 * @param zoneShopModel
	 * @return
	 */
	public static String bornZoneCartJson(DPZoneShopModel zoneShopModel){
		// Serializes one wholesale shop for storage. The shop and each good are stored with
		// isCheck true, while each SKU keeps its own isCheck. The "moble" key must match what
		// borsShopsModel and deleteZoneScartSuccess read.
		JSONObject shopJson = new JSONObject();
		try {
			shopJson.put("shopId", zoneShopModel.getShopId());
			shopJson.put("sellerId", zoneShopModel.getSellerId());
			shopJson.put("shopName", zoneShopModel.getShopName());
			shopJson.put("moble", zoneShopModel.getMobile());
			shopJson.put("isCheck", true);
			DPZoneGoodsModel goodsModel =  null;
			JSONObject goodsJson = null;
			JSONArray goodsArray = new JSONArray();
			for(int i=0;i<zoneShopModel.getGoodsModels().size();i++){
				goodsModel = zoneShopModel.getGoodsModels().get(i);
				goodsJson = new JSONObject();
				goodsJson.put("goodId", goodsModel.getGoodId());
				goodsJson.put("goodNo", goodsModel.getGoodNo());
				goodsJson.put("goodDesc", goodsModel.getGoodDesc());
				goodsJson.put("goodType", goodsModel.getGoodType());
				goodsJson.put("price", goodsModel.getPrice());
				goodsJson.put("stock", goodsModel.getStock());
				goodsJson.put("image", goodsModel.getImage());
				goodsJson.put("isCheck", true);
				int goodsNum = 0;
				JSONArray skusArray = new JSONArray();
				for(int j=0;j<goodsModel.getSkuModels().size();j++){
					JSONObject skuJson = new JSONObject();
					DPZoneSkuModel skuModel = goodsModel.getSkuModels().get(j);
					skuJson.put("skuId", skuModel.getId());
					skuJson.put("skuCode", skuModel.getSku());
					skuJson.put("skuSize", skuModel.getSize());
					skuJson.put("skuColor", skuModel.getColor());
					skuJson.put("skuNum", skuModel.getNum());
					// goodNum is the sum of the SKU quantities. Example: SKU nums 2 and 3 store
					// goodNum 5.
					goodsNum += skuModel.getNum();
					skuJson.put("isCheck", skuModel.isIscheck());
					skusArray.put(skuJson);
				}
				goodsJson.put("skus", skusArray);
				goodsJson.put("goodNum", goodsNum);
				goodsArray.put(goodsJson);
			}
			shopJson.put("goods", goodsArray);
		} catch (JSONException e) {
			DPLog.e(TAG, e.toString());
		}
		return shopJson.toString();
	}
	
	/**
	 * <p>Title: dealRepeatGoods</p>
	 * <p>Description: 处理同一门店 购物车已存在 而且与当前选到的是同一个货的情况
	 * 		1。找到这个店铺数据并取出 2。再找到这个货取出它的goodId和skuId 3。再找到这个货放入其对应的skuid里添加数量 4.把这个货的数据转化为JSON放回店铺中，在转化店铺</p>
	 * @param shopId
	 * @param buyGoods
	 * @param scartModels
	 * @return
	 */
	public static ArrayList<DPZoneGoodsModel> dealRepeatGoods(String shopId, DPZoneGoodsModel buyGoods, ArrayList<DPZoneScartModel> scartModels){
		// Merges a newly chosen wholesale good into the stored goods of shopId and returns that
		// shop's full goods list. Returns null when scartModels is null or empty or no row has
		// shopId. Stored goods with other goodIds are rebuilt with every good and SKU checked. If
		// no stored good shares buyGoods's goodId, buyGoods is appended unchanged. Rows that fail
		// to parse are logged and skipped.
		if(null == scartModels || scartModels.isEmpty()){
			return null;
		}
		ArrayList<DPZoneGoodsModel> goodsModel = null;
		boolean isSameShop = false;
		boolean isgoods = false;
		for(int i=0;i<scartModels.size();i++){
			JSONObject shopJson = null;
			try {
				shopJson = new JSONObject(scartModels.get(i).getScartInfos());
				// Once set, isSameShop stays true, and the break at the end of this block means
				// only the first matching row is used.
				if(!isSameShop && shopId.equals(DPJsonHelper.jsonToString(shopJson, "shopId"))){
					isSameShop = true;
				}
				if(isSameShop){
					goodsModel = new ArrayList<DPZoneGoodsModel>();
					JSONArray goodsArray = shopJson.getJSONArray("goods");
					for(int j=0;j<goodsArray.length();j++){
						JSONObject goodJson = goodsArray.getJSONObject(j);
						DPZoneGoodsModel goods = new DPZoneGoodsModel();
						// Goods are matched by goodId alone; SKU-level matching happens in the
						// else branch.
						if(!DPJsonHelper.jsonToString(goodJson, "goodId").equals(buyGoods.getGoodId())){
							goods.setGoodId(DPJsonHelper.jsonToString(goodJson, "goodId"));
							goods.setGoodNo(DPJsonHelper.jsonToString(goodJson, "goodNo"));
							goods.setGoodDesc(DPJsonHelper.jsonToString(goodJson, "goodDesc"));
							goods.setGoodType(DPJsonHelper.jsonToString(goodJson, "goodType"));
							goods.setCheck(true);
							goods.setPrice(DPJsonHelper.jsonToDouble(goodJson, "price"));
							goods.setImage(DPJsonHelper.jsonToString(goodJson, "image"));
							goods.setStock(DPJsonHelper.jsonToInt(goodJson, "stock"));
							int goodNum = 0;
							ArrayList<DPZoneSkuModel> skuModels = new ArrayList<DPZoneSkuModel>();
							JSONArray skuArrayJosn = DPJsonHelper.getSubArrayObject(goodJson, "skus");
							for(int k=0;k<skuArrayJosn.length();k++){
								JSONObject skuJson = skuArrayJosn.getJSONObject(k);
								DPZoneSkuModel skuModel = new DPZoneSkuModel();
								skuModel.setId(DPJsonHelper.jsonToString(skuJson, "skuId"));
								skuModel.setSku(DPJsonHelper.jsonToString(skuJson, "skuCode"));
								skuModel.setNum(DPJsonHelper.jsonToInt(skuJson, "skuNum"));
								goodNum += DPJsonHelper.jsonToInt(skuJson, "skuNum");
								skuModel.setIscheck(true);
								skuModel.setSize(DPJsonHelper.jsonToString(skuJson, "skuSize"));
								skuModel.setColor(DPJsonHelper.jsonToString(skuJson, "skuColor"));
								skuModels.add(skuModel);
							}
							goods.setSkuModels(skuModels);
							goods.setNum(goodNum);
							goodsModel.add(goods);
						}else{	//相同货  主要指相同货 不同的属性不同的数量
							isgoods = true;
							goods.setGoodId(DPJsonHelper.jsonToString(goodJson, "goodId"));
							goods.setGoodNo(DPJsonHelper.jsonToString(goodJson, "goodNo"));
							goods.setGoodDesc(DPJsonHelper.jsonToString(goodJson, "goodDesc"));
							goods.setGoodType(DPJsonHelper.jsonToString(goodJson, "goodType"));
							goods.setCheck(true);
							goods.setPrice(DPJsonHelper.jsonToDouble(goodJson, "price"));
							goods.setImage(DPJsonHelper.jsonToString(goodJson, "image"));
							goods.setStock(DPJsonHelper.jsonToInt(goodJson, "stock"));
							int goodNum = 0;
							ArrayList<DPZoneSkuModel> skuModels = new ArrayList<DPZoneSkuModel>();
							JSONArray skuArrayJosn = DPJsonHelper.getSubArrayObject(goodJson, "skus");
							//先放入要买的货 根据sku id
							HashMap<String, String> tagHash = new HashMap<String, String>();
							// For the matching good, each SKU of buyGoods gains the stored
							// quantity of every stored SKU with the same id. This changes
							// buyGoods's SKU models in place, and all of them go first into the
							// result. Example: buying s1 ×2 against stored s1 ×4 and s2 ×1 gives
							// s1 ×6, then s2 ×1, with goodNum 7.
							for(int m=0;m<buyGoods.getSkuModels().size();m++){
								for(int k=0;k<skuArrayJosn.length();k++){
									JSONObject skuJson = skuArrayJosn.getJSONObject(k);
									if(buyGoods.getSkuModels().get(m).getId().equals(DPJsonHelper.jsonToString(skuJson, "skuId"))){
										tagHash.put(buyGoods.getSkuModels().get(m).getId(), buyGoods.getSkuModels().get(m).getSku());
										buyGoods.getSkuModels().get(m).setNum(buyGoods.getSkuModels().get(m).getNum() + DPJsonHelper.jsonToInt(skuJson, "skuNum"));
									}
								}
								goodNum += buyGoods.getSkuModels().get(m).getNum();
								skuModels.add(buyGoods.getSkuModels().get(m));
							}
							// Both branches append the stored SKUs that were not merged. When
							// nothing matched that is every stored SKU; otherwise a merged SKU is
							// not added a second time.
							if(tagHash.size() == 0){
								for(int k=0;k<skuArrayJosn.length();k++){
									JSONObject skuJson = skuArrayJosn.getJSONObject(k);
									DPZoneSkuModel skuModel = new DPZoneSkuModel();
									skuModel.setId(DPJsonHelper.jsonToString(skuJson, "skuId"));
									skuModel.setSku(DPJsonHelper.jsonToString(skuJson, "skuCode"));
									skuModel.setNum(DPJsonHelper.jsonToInt(skuJson, "skuNum"));
									goodNum += DPJsonHelper.jsonToInt(skuJson, "skuNum");
									skuModel.setIscheck(true);
									skuModel.setSize(DPJsonHelper.jsonToString(skuJson, "skuSize"));
									skuModel.setColor(DPJsonHelper.jsonToString(skuJson, "skuColor"));
									skuModels.add(skuModel);
								}
							}else{
								for(int k=0;k<skuArrayJosn.length();k++){
									JSONObject skuJson = skuArrayJosn.getJSONObject(k);
									if(!tagHash.containsKey(DPJsonHelper.jsonToString(skuJson, "skuId"))){
										DPZoneSkuModel skuModel = new DPZoneSkuModel();
										skuModel.setId(DPJsonHelper.jsonToString(skuJson, "skuId"));
										skuModel.setSku(DPJsonHelper.jsonToString(skuJson, "skuCode"));
										skuModel.setNum(DPJsonHelper.jsonToInt(skuJson, "skuNum"));
										goodNum += DPJsonHelper.jsonToInt(skuJson, "skuNum");
										skuModel.setIscheck(true);
										skuModel.setSize(DPJsonHelper.jsonToString(skuJson, "skuSize"));
										skuModel.setColor(DPJsonHelper.jsonToString(skuJson, "skuColor"));
										skuModels.add(skuModel);
									}
								}
							}
							goods.setSkuModels(skuModels);
							goods.setNum(goodNum);
							goodsModel.add(goods);
						}
					}
					if(!isgoods){
						goodsModel.add(buyGoods);
					}
					break;
				}
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
		}
		if(!isSameShop){
			goodsModel = null;
		}
		return goodsModel;
	}
	
	/**
	 * <p>Title: dealRepeatGoodsEdit</p>
	 * <p>Description: 处理编辑后结算 以前购买的和现在编辑后的购买货可能相同</p>
	 * @param shopId
	 * @param buyGoods
	 * @param scartModels
	 * @return
	 */
	public static ArrayList<DPZoneGoodsModel> dealRepeatGoodsEdit(String shopId, DPZoneGoodsModel buyGoods, ArrayList<DPZoneScartModel> scartModels){
		// Works like dealRepeatGoods, except that for the edited good the stored SKUs are replaced
		// rather than added to. The matching good keeps its stored goodNo, description, type,
		// price, image and stock, while its SKU list and num come from buyGoods. Example: stored
		// s1 ×4 with edited s1 ×2 gives s1 ×2. Returns null in the same cases as dealRepeatGoods.
		if(null == scartModels || scartModels.isEmpty()){
			return null;
		}
		ArrayList<DPZoneGoodsModel> goodsModel = null;
		boolean isSameShop = false;
		boolean isgoods = false;
		for(int i=0;i<scartModels.size();i++){
			JSONObject shopJson = null;
			try {
				shopJson = new JSONObject(scartModels.get(i).getScartInfos());
				if(!isSameShop && shopId.equals(DPJsonHelper.jsonToString(shopJson, "shopId"))){
					isSameShop = true;
				}
				if(isSameShop){
					goodsModel = new ArrayList<DPZoneGoodsModel>();
					JSONArray goodsArray = shopJson.getJSONArray("goods");
					for(int j=0;j<goodsArray.length();j++){
						JSONObject goodJson = goodsArray.getJSONObject(j);
						DPZoneGoodsModel goods = new DPZoneGoodsModel();
						if(!DPJsonHelper.jsonToString(goodJson, "goodId").equals(buyGoods.getGoodId())){
							goods.setGoodId(DPJsonHelper.jsonToString(goodJson, "goodId"));
							goods.setGoodNo(DPJsonHelper.jsonToString(goodJson, "goodNo"));
							goods.setGoodDesc(DPJsonHelper.jsonToString(goodJson, "goodDesc"));
							goods.setGoodType(DPJsonHelper.jsonToString(goodJson, "goodType"));
							int goodNum = 0;
							goods.setCheck(true);
							goods.setPrice(DPJsonHelper.jsonToDouble(goodJson, "price"));
							goods.setImage(DPJsonHelper.jsonToString(goodJson, "image"));
							goods.setStock(DPJsonHelper.jsonToInt(goodJson, "stock"));
							ArrayList<DPZoneSkuModel> skuModels = new ArrayList<DPZoneSkuModel>();
							JSONArray skuArrayJosn = DPJsonHelper.getSubArrayObject(goodJson, "skus");
							for(int k=0;k<skuArrayJosn.length();k++){
								JSONObject skuJson = skuArrayJosn.getJSONObject(k);
								DPZoneSkuModel skuModel = new DPZoneSkuModel();
								skuModel.setId(DPJsonHelper.jsonToString(skuJson, "skuId"));
								skuModel.setSku(DPJsonHelper.jsonToString(skuJson, "skuCode"));
								skuModel.setNum(DPJsonHelper.jsonToInt(skuJson, "skuNum"));
								goodNum += DPJsonHelper.jsonToInt(skuJson, "skuNum");
								skuModel.setIscheck(true);
								skuModel.setSize(DPJsonHelper.jsonToString(skuJson, "skuSize"));
								skuModel.setColor(DPJsonHelper.jsonToString(skuJson, "skuColor"));
								skuModels.add(skuModel);
							}
							goods.setSkuModels(skuModels);
							goods.setNum(goodNum);
							goodsModel.add(goods);
						}else{	//相同货  主要指相同货 不同的属性不同的数量
							isgoods = true;
							goods.setGoodId(DPJsonHelper.jsonToString(goodJson, "goodId"));
							goods.setGoodNo(DPJsonHelper.jsonToString(goodJson, "goodNo"));
							goods.setGoodDesc(DPJsonHelper.jsonToString(goodJson, "goodDesc"));
							goods.setGoodType(DPJsonHelper.jsonToString(goodJson, "goodType"));
							goods.setCheck(true);
							goods.setPrice(DPJsonHelper.jsonToDouble(goodJson, "price"));
							goods.setImage(DPJsonHelper.jsonToString(goodJson, "image"));
							goods.setStock(DPJsonHelper.jsonToInt(goodJson, "stock"));
							goods.setSkuModels(buyGoods.getSkuModels());
							// num is taken from buyGoods as given, not recomputed from the SKUs.
							goods.setNum(buyGoods.getNum());
							goodsModel.add(goods);
						}
					}
					if(!isgoods){
						goodsModel.add(buyGoods);
					}
					break;
				}
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
		}
		if(!isSameShop){
			goodsModel = null;
		}
		return goodsModel;
	}
	
	/**
	 * <p>Title: borsShopsModel</p>
	 * <p>Description: 把保存进数据库里面的有批发信息的转换成集合 此函数用于界面显示直接使用</p>
	 * @param scartModels
	 * @return
	 */
	public static ArrayList<DPZoneShopModel> borsShopsModel(ArrayList<DPZoneScartModel> scartModels){
		// Parses wholesale rows into shop models for display. isCheck is read as stored at the
		// shop, good and SKU levels, and goodNum is read as stored rather than summed from the
		// SKUs. Returns null for null or empty input. A row that fails to parse, including one
		// without a "goods" array, is logged and left out, so the result can be shorter than the
		// input.
		ArrayList<DPZoneShopModel> shopModels = new ArrayList<DPZoneShopModel>();
		if(null == scartModels || scartModels.isEmpty()){
			shopModels = null;
		}else{
			for(int i=0;i<scartModels.size();i++){
				try {
					DPZoneShopModel shopModel = new DPZoneShopModel();
					JSONObject shopJson = new JSONObject(scartModels.get(i).getScartInfos());
					shopModel.setShopId(DPJsonHelper.jsonToString(shopJson, "shopId"));
					shopModel.setShopName(DPJsonHelper.jsonToString(shopJson, "shopName"));
					shopModel.setSellerId(DPJsonHelper.jsonToString(shopJson, "sellerId"));
					shopModel.setCheck(DPJsonHelper.jsonToBoolean(shopJson, "isCheck"));
					shopModel.setMobile(DPJsonHelper.jsonToString(shopJson, "moble"));
					ArrayList<DPZoneGoodsModel> goodsModel = new ArrayList<DPZoneGoodsModel>();
					JSONArray goodsArray = shopJson.getJSONArray("goods");
					for(int j=0;j<goodsArray.length();j++){
						JSONObject goodJson = goodsArray.getJSONObject(j);
						DPZoneGoodsModel goods = new DPZoneGoodsModel();
						goods.setGoodId(DPJsonHelper.jsonToString(goodJson, "goodId"));
						goods.setGoodNo(DPJsonHelper.jsonToString(goodJson, "goodNo"));
						goods.setGoodDesc(DPJsonHelper.jsonToString(goodJson, "goodDesc"));
						goods.setGoodType(DPJsonHelper.jsonToString(goodJson, "goodType"));
						goods.setCheck(DPJsonHelper.jsonToBoolean(goodJson, "isCheck"));
						goods.setPrice(DPJsonHelper.jsonToDouble(goodJson, "price"));
						goods.setNum(DPJsonHelper.jsonToInt(goodJson, "goodNum"));
						goods.setImage(DPJsonHelper.jsonToString(goodJson, "image"));
						goods.setStock(DPJsonHelper.jsonToInt(goodJson, "stock"));
						ArrayList<DPZoneSkuModel> skuModels = new ArrayList<DPZoneSkuModel>();
						JSONArray skuArrayJosn = DPJsonHelper.getSubArrayObject(goodJson, "skus");
						for(int k=0;k<skuArrayJosn.length();k++){
							JSONObject skuJson = skuArrayJosn.getJSONObject(k);
							DPZoneSkuModel skuModel = new DPZoneSkuModel();
							skuModel.setId(DPJsonHelper.jsonToString(skuJson, "skuId"));
							skuModel.setSku(DPJsonHelper.jsonToString(skuJson, "skuCode"));
							skuModel.setNum(DPJsonHelper.jsonToInt(skuJson, "skuNum"));
							skuModel.setIscheck(DPJsonHelper.jsonToBoolean(skuJson, "isCheck"));
							skuModel.setSize(DPJsonHelper.jsonToString(skuJson, "skuSize"));
							skuModel.setColor(DPJsonHelper.jsonToString(skuJson, "skuColor"));
							skuModels.add(skuModel);
						}
						goods.setSkuModels(skuModels);
						goodsModel.add(goods);
					}
					shopModel.setGoodsModels(goodsModel);
					shopModels.add(shopModel);
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
			}
		}
		return shopModels;
	}
	
	/**
	 * <p>Title: deleteZoneScartSuccess</p>
	 * <p>Description: 有批发的订单提交之后，将保存在数据库里面相关信息删除</p>
	 * @param context
	 * @param zoneGoodsModel
	 * @param shopId
	 */
	public static void deleteZoneScartSuccess(Context context, ArrayList<DPZoneGoodsModel> zoneGoodsModel,String shopId){
		// After a wholesale order for shopId, rewrites that shop's row for the stored owner. Goods
		// whose goodId appears in zoneGoodsModel are dropped. The remaining goods stay with
		// isCheck false and goodNum recomputed from their SKUs, and the shop isCheck is written as
		// true. Only the first row returned by the query is read, and the database comes from
		// DPDatabase.getInstance(context) rather than a passed FinalDb.
		String strWhere = "userId = '" + escapeSqlValue(DPSharedPreferences.getInstance(context).getStringDefaultValue("owner")) + "'"
				+ " and " + "shopId" + " = '" + escapeSqlValue(shopId) + "' ";
		ArrayList<DPZoneScartModel> scartModels = (ArrayList<DPZoneScartModel>)DPDatabase.getInstance(context).findAllByWhere(DPZoneScartModel.class, strWhere);
		DPZoneScartModel selectShop = scartModels.get(0);
		JSONObject shopJson = new JSONObject();
		try {
			JSONObject selectJson = new JSONObject(selectShop.getScartInfos());
			shopJson.put("shopId", DPJsonHelper.jsonToString(selectJson, "shopId"));
			shopJson.put("sellerId", DPJsonHelper.jsonToString(selectJson, "sellerId"));
			shopJson.put("shopName", DPJsonHelper.jsonToString(selectJson, "shopName"));
			shopJson.put("moble", DPJsonHelper.jsonToString(selectJson, "moble"));
			shopJson.put("isCheck", true);
			JSONArray allArray = DPJsonHelper.getSubArrayObject(selectJson, "goods");
			JSONArray goodsArray = new JSONArray();
			for(int i=0;i<allArray.length();i++){
				JSONObject goodModel = allArray.getJSONObject(i);
				String goodsId = DPJsonHelper.jsonToString(goodModel, "goodId");
				boolean isSelect = false;
				// A stored good is dropped when any ordered good shares its goodId, whichever SKUs
				// were ordered. Example: stored goods A and B with A ordered leave only B.
				for(int j=0;j<zoneGoodsModel.size();j++){
					if(goodsId.equals(zoneGoodsModel.get(j).getGoodId())){
						isSelect = true;
						break;
					}
				}
				if(!isSelect){
					JSONObject goodsJson = new JSONObject();
					goodsJson.put("goodId", DPJsonHelper.jsonToString(goodModel, "goodId"));
					goodsJson.put("goodNo", DPJsonHelper.jsonToString(goodModel, "goodNo"));
					goodsJson.put("goodDesc", DPJsonHelper.jsonToString(goodModel, "goodDesc"));
					goodsJson.put("goodType", DPJsonHelper.jsonToString(goodModel, "goodType"));
					goodsJson.put("price", DPJsonHelper.jsonToDouble(goodModel, "price"));
					goodsJson.put("stock", DPJsonHelper.jsonToInt(goodModel, "stock"));
					goodsJson.put("image", DPJsonHelper.jsonToString(goodModel, "image"));
					goodsJson.put("isCheck", false);
					int goodsNum = 0;
					JSONArray skuSelect = DPJsonHelper.getSubArrayObject(goodModel, "skus");
					JSONArray skusArray = new JSONArray();
					for(int k=0;k<skuSelect.length();k++){
						JSONObject jsonSkuSelect = skuSelect.getJSONObject(k);
						JSONObject skuJson = new JSONObject();
						skuJson.put("skuId", DPJsonHelper.jsonToString(jsonSkuSelect, "skuId"));
						skuJson.put("skuCode", DPJsonHelper.jsonToString(jsonSkuSelect, "skuCode"));
						skuJson.put("skuSize", DPJsonHelper.jsonToString(jsonSkuSelect, "skuSize"));
						skuJson.put("skuColor", DPJsonHelper.jsonToString(jsonSkuSelect, "skuColor"));
						skuJson.put("skuNum", DPJsonHelper.jsonToInt(jsonSkuSelect, "skuNum"));
						goodsNum += DPJsonHelper.jsonToInt(jsonSkuSelect, "skuNum");
						skuJson.put("isCheck", DPJsonHelper.jsonToString(jsonSkuSelect, "isCheck"));
						skusArray.put(skuJson);
					}
					goodsJson.put("skus", skusArray);
					goodsJson.put("goodNum", goodsNum);
					goodsArray.put(goodsJson);
				}
			}
			shopJson.put("goods", goodsArray);
		} catch (JSONException e) {
			DPLog.e(TAG, e.toString());
		}
		// The update uses the same owner and shopId clause as the lookup, so it targets the row
		// that was read.
		DPZoneScartModel updateScart=new DPZoneScartModel();
		updateScart.setScartInfos(shopJson.toString());
		DPDatabase.getInstance(context).update(updateScart, strWhere);
	}
	
	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal; String.valueOf
	 * turns null into the text "null". Example: a'b becomes a''b.
	 */
	private static String escapeSqlValue(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
}
