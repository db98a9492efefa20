/*
 * Turns an order-list payload into a flat list of display rows: for each order, one row per goods
 * item followed by a closing summary row. parseJsonDataObject reads "total" into totalItem, resets
 * orderVariations and hands each order to getOrderModel. getOrderModel builds a temporary
 * DPOrderModel, appends the item rows made by getOrderVariation and then the summary row.
 * totalGoods holds the goods count summed over all orders; this class only adds to it and never
 * resets it.
 */
package com.dravelia.buyer.wholesale.dataresponse;

import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.wholesale.datamodel.DPZoneOrderVariation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPZoneOrderListResponse extends DPJsonOrXmlBaseResponse {

    /**
     * Sum of the goods-array lengths of the orders that have one; orders with 2 and 3 goods give
     * 5.
     */
    private int totalGoods;


    public int getTotalGoods() {
        return totalGoods;
    }

    public void setTotalGoods(int totalGoods) {
        this.totalGoods = totalGoods;
    }


    public DPZoneOrderListResponse(String content) {
        this(content, true);
    }

    public DPZoneOrderListResponse(String content, Boolean isJson) {
        super(content, isJson);
    }

    public ArrayList<DPZoneOrderVariation> getOrderVariations() {
        return orderVariations;
    }

    public void setOrderVariations(ArrayList<DPZoneOrderVariation> orderVariations) {
        this.orderVariations = orderVariations;
    }

    /**
     * Rows in display order. For an order with two goods: an item row with showType 0, an item row
     * with showType 1, then the summary row with showType 2.
     */
    private ArrayList<DPZoneOrderVariation> orderVariations;

    @Override
    public void parseJsonDataObject(JSONObject json) {
        super.parseJsonDataObject(json);
        if (json != null) {
            // The count reported by the server, which is kept apart from the number of orders
            // actually parsed into rows.
            totalItem = DPJsonHelper.jsonToInt(json, "total");
            JSONArray orderArray = DPJsonHelper.getSubArrayObject(json, "orders");
            // This must be created before the loop, because getOrderModel appends straight into
            // it.
            orderVariations = new ArrayList<DPZoneOrderVariation>();
            if (orderArray != null) {
                for (int i = 0; i < orderArray.length(); i++) {
                    try {
                        // The return value is not used; getOrderModel works by appending rows. A
                        // JSONException skips only that order.
                        getOrderModel(orderArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int getTotalItem() {
        return totalItem;
    }

    public void setTotalItem(int totalItem) {
        this.totalItem = totalItem;
    }

    private int totalItem;


    /**
     * Builds the rows for one order. The DPOrderModel exists only to carry the id, number, status,
     * creation time and total onto each row.
     */
    private void getOrderModel(JSONObject orderJson) {
        DPOrderModel orderModel = new DPOrderModel();
        orderModel.setId(DPJsonHelper.jsonToString(orderJson, "orderId"));
        orderModel.setOrderNo(DPJsonHelper.jsonToString(orderJson, "orderNo"));
        // Keeps the first ten characters of the creation time; a shorter value is kept whole.
        String creatTime = DPJsonHelper.jsonToString(orderJson, "creatTime");
        orderModel.setCreatTime(creatTime.substring(0, Math.min(10, creatTime.length())));
        // Same status mapping as the detail response, from waitPay as 1 to canceled as 6; an
        // unknown status leaves it unset.
        if (DPJsonHelper.jsonToString(orderJson, "orderStatus").equals("waitPay")) {
            orderModel.setOrderStatus(1);
        } else if (DPJsonHelper.jsonToString(orderJson, "orderStatus").equals("payed")) {
            orderModel.setOrderStatus(2);
        } else if (DPJsonHelper.jsonToString(orderJson, "orderStatus").equals("confirmed")) {
            orderModel.setOrderStatus(3);
        } else if (DPJsonHelper.jsonToString(orderJson, "orderStatus").equals("sended")) {
            orderModel.setOrderStatus(4);
        } else if (DPJsonHelper.jsonToString(orderJson, "orderStatus").equals("finish")) {
            orderModel.setOrderStatus(5);
        } else if (DPJsonHelper.jsonToString(orderJson, "orderStatus").equals("canceled")) {
            orderModel.setOrderStatus(6);
        }
        orderModel.setTotalPrice(DPJsonHelper.jsonToDouble(orderJson, "totalPrice"));

        JSONArray goodsArray = DPJsonHelper.getSubArrayObject(orderJson, "goods");

        // An order without a "goods" array adds no rows at all, not even a summary row. An empty
        // array still adds the summary row, with no item rows before it.
        if (goodsArray != null) {
            totalGoods +=goodsArray.length();
            for (int good = 0; good < goodsArray.length(); good++) {

                try {
                    // Only the first goods item gets showType 0 and the rest get 1, so three goods
                    // give 0, 1, 1 before the summary row's 2.
                    if (good == 0) {
                        orderVariations.add(getOrderVariation(goodsArray.getJSONObject(good), orderModel, 0));
                    } else
                        orderVariations.add(getOrderVariation(goodsArray.getJSONObject(good), orderModel, 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // closing summary row of the order
            DPZoneOrderVariation orderVary = new DPZoneOrderVariation();
            orderVary.setId(orderModel.getId());
            orderVary.setOrderNo(orderModel.getOrderNo());
            orderVary.setOrderStatus(orderModel.getOrderStatus());
            orderVary.setCreatTime(orderModel.getCreatTime());
            // The summary row carries the order total through setTotalPrice, while the item rows
            // use setPrice for the item's price.
            orderVary.setTotalPrice(orderModel.getTotalPrice().toString());
            orderVary.setShowType(2);
            orderVariations.add(orderVary);
        }
    }

    /**
     * Copies the order's identity, status and creation time onto each item row, so a row can be
     * shown on its own, and then fills in the goods fields from goodsJson.
     */
    private DPZoneOrderVariation getOrderVariation(JSONObject goodsJson, DPOrderModel orderModel, int showType) {
        DPZoneOrderVariation orderVary = new DPZoneOrderVariation();
        orderVary.setId(orderModel.getId());
        orderVary.setOrderNo(orderModel.getOrderNo());
        orderVary.setOrderStatus(orderModel.getOrderStatus());
        orderVary.setCreatTime(orderModel.getCreatTime());
        orderVary.setPrice(orderModel.getTotalPrice().toString());

        orderVary.setShowType(showType);
        orderVary.setGoodsId(DPJsonHelper.jsonToString(goodsJson, "goodId"));
        // The bracketed forms, plain and full-width, are removed before bare "null"; the reverse
        // order would leave empty brackets behind. So "AB(null)" becomes "AB".
        orderVary.setGoodNo(DPJsonHelper.jsonToString(goodsJson, "goodNo").replace("(null)", "").replace("（null）", "").replace("null", ""));
        orderVary.setGoodDesc(DPJsonHelper.jsonToString(goodsJson, "goodDesc").replace("(null)", "").replace("（null）", "").replace("null", ""));
        orderVary.setOrderImage(DPJsonHelper.jsonToString(goodsJson, "goodImg"));
        orderVary.setOrderNum(DPJsonHelper.jsonToInt(goodsJson, "amount"));
        orderVary.setPrice(DPJsonHelper.jsonToString(goodsJson, "price"));
        // Swaps "booking" and "sell" for the Chinese pre-sale and on-sale labels in the literals;
        // any other value passes through unchanged.
        orderVary.setGoodType(DPJsonHelper.jsonToString(goodsJson, "goodType").replace("booking", "预售").replace("sell", "在售"));


        return orderVary;
    }
}
