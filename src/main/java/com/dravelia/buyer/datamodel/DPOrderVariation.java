/*
 * Flat row type for an order list. One class carries order fields (id, number, status, creation
 * time), goods and SKU fields (colour, size, amount, price) and totals, so header, item and total
 * rows can share one list. Every value is stored as given, with no checks or derived fields.
 */
package com.dravelia.buyer.datamodel;

/**
 * 订单列表的一行：showType 0 为订单头，1 为商品SKU行，2 为订单尾（合计）
 */
public class DPOrderVariation {

	private String id;
	private String orderNo;
	private int orderStatus;
	private String creatTime;
	private String goodsId;
	private String goodNo;
	private String goodName;
	private String goodImg;
	private String price;
	/**
	 * Text here, unlike the Double totalPrice in DPOrderModel; it is shown as received rather than
	 * computed.
	 */
	private String totalPrice;
	private String skuId;
	private String skuCode;
	private String color;
	private String size;
	/**
	 * The count on this row. totalAmount is a separate field, and neither is computed from the
	 * other here.
	 */
	private int amount;
	private int totalAmount;
	/**
	 * A plain int with no range check; any value, not just 0, 1 or 2, is stored as given, and its
	 * default is 0.
	 */
	private int showType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodImg() {
		return goodImg;
	}

	public void setGoodImg(String goodImg) {
		this.goodImg = goodImg;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

}
