/*
 * Plain mutable holder for one display row of a wholesale order list. Each field is set and read
 * through its own accessor, with no checks and no derived values. Which fields carry meaning
 * depends on showType as set by whoever fills the row.
 */
package com.dravelia.buyer.wholesale.datamodel;

/**
 * 批发订单列表的一行：showType 0 为订单头，1 为商品行，2 为订单尾（合计）
 */
public class DPZoneOrderVariation {

	private String id;
	private String orderNo;
	/**
	 * Kept as a bare int; nothing in this class maps status codes to meanings.
	 */
	private int orderStatus;
	private String creatTime;
	private String goodsId;
	private String goodNo;
	private String goodDesc;
	private String goodType;
	private String orderImage;
	private int orderNum;
	/**
	 * Prices stay as received text and nothing here parses or adds them, so totalPrice is never
	 * checked against price times orderNum.
	 */
	private String price;
	private String totalPrice;
	/**
	 * Defaults to 0, so a row whose setShowType is never called falls under the header kind of the
	 * class convention.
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

	public String getCreatTime() {
		return creatTime;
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

	public String getGoodDesc() {
		return goodDesc;
	}

	public void setGoodDesc(String goodDesc) {
		this.goodDesc = goodDesc;
	}

	public String getGoodType() {
		return goodType;
	}

	public void setGoodType(String goodType) {
		this.goodType = goodType;
	}

	public String getOrderImage() {
		return orderImage;
	}

	public void setOrderImage(String orderImage) {
		this.orderImage = orderImage;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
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

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

}
