/*
 * Turns an order-list response into one flat list of display rows, read through
 * getOrderVariations. parseJsonDataObject walks the orders array. For each order, getOrderModel
 * fills the shared orderModel field and adds a head row. getOrderVariation then copies each good
 * onto that same model, and getGoodsVariation adds one row per SKU. A bottom row closes the order.
 * Rows tell their role by showType: 0 head, 1 SKU, 2 bottom. The call order matters because each
 * SKU row copies whatever order and good fields orderModel holds at that moment.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datamodel.DPOrderVariation;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPOrderListResponse extends  DPJsonOrXmlBaseResponse{
	
	private static final String TAG = DPOrderListResponse.class.getSimpleName();
	private ArrayList<DPOrderVariation> orderVariations;
	
	public ArrayList<DPOrderVariation> getOrderVariations() {
		return orderVariations;
	}
	public void setOrderVariations(ArrayList<DPOrderVariation> orderVariations) {
		this.orderVariations = orderVariations;
	}
	
	public DPOrderListResponse(String responseString) {
		this(responseString,true);
	}
	
	public DPOrderListResponse(String responseString, Boolean isJSON) {
		super(responseString, isJSON);
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		
		if (dataObject!=null) {
			// totalItem is the server's "total" value, kept apart from orderTotals, which counts
			// the order entries in this response.
			totalItem = DPJsonHelper.jsonToInt(dataObject, "total");
			
			JSONArray jsonArray = DPJsonHelper.getSubArrayObject(dataObject, "orders");
			// The list must exist before getOrderModel runs, since every helper appends to it; it
			// is rebuilt on each parse, so rows from an earlier parse are dropped.
			orderVariations = new ArrayList<DPOrderVariation>();
			if (jsonArray!=null) {
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonForOrder;
					try {
						jsonForOrder = jsonArray.getJSONObject(i);
						// An entry that is not a JSON object is skipped after printing the stack
						// trace, and the rest of the array is still read.
						getOrderModel(jsonForOrder);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// Adds the full array length, so entries skipped above still count; the field also
				// keeps growing if this method runs again on the same instance.
				orderTotals+=jsonArray.length();
			}
			DPLog.d(TAG, "this is orderTotals"+orderTotals);
		}
	}

//获取订单总数	
	private int orderTotals;
	public int getOrderTotals() {
		return orderTotals;
	}
	public void setOrderTotals(int orderTotals) {
		this.orderTotals = orderTotals;
	}	
		
	private int totalItem;
	public int getTotalItem() {
		return totalItem;
	}
	public void setTotalItem(int totalItem) {
		this.totalItem = totalItem;
	}
	DPOrderModel orderModel;
	private void getOrderModel(JSONObject jsonForOrder){
		orderModel = new DPOrderModel();
		orderModel.setId(DPJsonHelper.jsonToString(jsonForOrder, "orderId"));
		orderModel.setOrderNo(DPJsonHelper.jsonToString(jsonForOrder, "orderNo"));
		// Keeps the first 10 characters, for example "2015-03-08 12:30:00" becomes "2015-03-08"; a
		// shorter creatTime is kept whole.
		String creatTime = DPJsonHelper.jsonToString(jsonForOrder, "creatTime");
		orderModel.setCreatTime(creatTime.substring(0, Math.min(10, creatTime.length())));
		// The status text maps to a number: waitPay 1, payed 2, confirmed 3, sended 4, finish 5,
		// canceled 6. Any other text leaves setOrderStatus uncalled.
		if (DPJsonHelper.jsonToString(jsonForOrder, "orderStatus").equals("waitPay")) {
			orderModel.setOrderStatus(1);
		}else if (DPJsonHelper.jsonToString(jsonForOrder, "orderStatus").equals("payed")) {
			orderModel.setOrderStatus(2);
		}else if (DPJsonHelper.jsonToString(jsonForOrder, "orderStatus").equals("confirmed")) {
			orderModel.setOrderStatus(3);
		}else if (DPJsonHelper.jsonToString(jsonForOrder, "orderStatus").equals("sended")) {
			orderModel.setOrderStatus(4);
		}else if (DPJsonHelper.jsonToString(jsonForOrder, "orderStatus").equals("finish")) {
			orderModel.setOrderStatus(5);
		}else if (DPJsonHelper.jsonToString(jsonForOrder, "orderStatus").equals("canceled")) {
			orderModel.setOrderStatus(6);
		}
		
		orderModel.setTotalPrice(DPJsonHelper.jsonToDouble(jsonForOrder, "totalPrice"));	
//封装HEADITEM
		DPOrderVariation orderVaryHead = new DPOrderVariation();
						orderVaryHead.setId(orderModel.getId());
						orderVaryHead.setOrderNo(orderModel.getOrderNo());
						orderVaryHead.setOrderStatus(orderModel.getOrderStatus());
						orderVaryHead.setCreatTime(orderModel.getCreatTime());
						orderVaryHead.setPrice(orderModel.getTotalPrice().toString());
						orderVaryHead.setShowType(0);
						orderVariations.add(orderVaryHead);
						
	    // Goods are read after the head row so their SKU rows follow it in the list. Without a
	    // goods array, neither SKU rows nor the bottom row are added for this order.
	    JSONArray jsonArray = DPJsonHelper.getSubArrayObject(jsonForOrder, "goods");
	    if (jsonArray!=null) {
	    	for (int j = 0; j < jsonArray.length(); j++) {
	    		
	    		try {
					JSONObject jsonForGood = jsonArray.getJSONObject(j);
				getOrderVariation(jsonForGood, orderModel, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
			
			// The bottom row is added only after every good of this order, which closes the group;
			// it carries the total in totalPrice rather than price.
			DPOrderVariation orderVaryBottom = new DPOrderVariation();
							
							orderVaryBottom.setId(orderModel.getId());
							orderVaryBottom.setOrderNo(orderModel.getOrderNo());
							orderVaryBottom.setOrderStatus(orderModel.getOrderStatus());
							orderVaryBottom.setCreatTime(orderModel.getCreatTime());
							orderVaryBottom.setTotalPrice(orderModel.getTotalPrice().toString());
							orderVaryBottom.setShowType(2);
							orderVariations.add(orderVaryBottom);

		}
	}
	
	public int getSkuTotals() {
		return skuTotals;
	}
	public void setSkuTotals(int skuTotals) {
		this.skuTotals = skuTotals;
	}
	private int skuTotals;
	/**
	 * Writes the good's fields onto the shared orderModel, then adds one row per SKU through
	 * getGoodsVariation; the rows go into orderVariations, not the return value.
	 */
	private DPOrderVariation getOrderVariation(JSONObject jsonForGood,DPOrderModel orderModel,int goodCount){
		
			orderModel.setGoodsId(DPJsonHelper.jsonToString(jsonForGood, "goodId"));
			// Removes "(null)" and the full-width form before "null", so the bracketed forms
			// disappear whole rather than leaving empty brackets.
			orderModel.setGoodNo(DPJsonHelper.jsonToString(jsonForGood, "goodNo").replace("(null)", "").replace("（null）", "").replace("null", ""));
			orderModel.setGoodName(DPJsonHelper.jsonToString(jsonForGood, "goodDesc").replace("(null)", "").replace("（null）", "").replace("null", ""));
			orderModel.setGoodImg(DPJsonHelper.jsonToString(jsonForGood,"goodImg"));
			orderModel.setPrice(DPJsonHelper.jsonToString(jsonForGood, "price"));
	    
	    JSONArray jsonArrayForSku = DPJsonHelper.getSubArrayObject(jsonForGood, "skuInfos");
	    // A running sum of SKU amounts within this good only; each row gets the sum up to and
	    // including itself, so amounts 2 then 3 give totalAmount 2 and then 5.
	    int totalGoods = 0;
	 
	    if (jsonArrayForSku!=null) {
	    	for (int j = 0; j < jsonArrayForSku.length(); j++) {
	    		try {
	    			JSONObject jsonForSku = jsonArrayForSku.getJSONObject(j);
	    			int amount = DPJsonHelper.jsonToInt(jsonForSku, "amount");
	    			getGoodsVariation(jsonForSku,orderModel, 1,totalGoods + amount);
	    			totalGoods += amount;
				} catch (Exception e) {
					e.printStackTrace();
				}
     		}
	   		skuTotals+=jsonArrayForSku.length();
     		DPLog.d(TAG, "this is skuTotals"+skuTotals);
	    	return null;
		}
		return null;
	}
	private void getGoodsVariation(JSONObject jsonforSku,DPOrderModel orderModel,int type,int totalGoods){
		
						DPOrderVariation orderVaryMiddle = new DPOrderVariation();
						orderVaryMiddle.setId(orderModel.getId());
						orderVaryMiddle.setOrderNo(orderModel.getOrderNo());
						orderVaryMiddle.setOrderStatus(orderModel.getOrderStatus());
						orderVaryMiddle.setCreatTime(orderModel.getCreatTime());
						orderVaryMiddle.setPrice(orderModel.getTotalPrice().toString());
//商品部分
						orderVaryMiddle.setGoodsId(orderModel.getGoodsId());
						orderVaryMiddle.setGoodNo(orderModel.getGoodNo());
						orderVaryMiddle.setGoodName(orderModel.getGoodName());
						orderVaryMiddle.setGoodImg(orderModel.getGoodImg());
						// Replaces the order total set a few lines above, so a SKU row ends up
						// with the good's price.
						orderVaryMiddle.setPrice(orderModel.getPrice());
//Sku部分 
						orderVaryMiddle.setShowType(type);
						orderVaryMiddle.setSkuId(DPJsonHelper.jsonToString(jsonforSku, "id"));
						orderVaryMiddle.setSkuCode(DPJsonHelper.jsonToString(jsonforSku, "code"));
						orderVaryMiddle.setColor(DPJsonHelper.jsonToString(jsonforSku, "color"));
						orderVaryMiddle.setSize(DPJsonHelper.jsonToString(jsonforSku, "size"));
						orderVaryMiddle.setAmount(DPJsonHelper.jsonToInt(jsonforSku, "amount"));
						orderVaryMiddle.setTotalAmount(totalGoods);
						DPLog.d(TAG, "totalGoods"+totalGoods);
						orderVariations.add(orderVaryMiddle);
						
	}
}
