// Stand-in for the 99bill (快钱) payment SDK: the order to be paid.
package com.qmoney.third;

public class OrderInfo {

	private String orderId;
	private String amt;
	private String productName;
	private String merchantName;
	private String unitPrice;
	private String total;
	private String merchantOrderTime;
	private String orderSign;
	private String querySign;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setOrderSign(String orderSign) {
		this.orderSign = orderSign;
	}

	public void setQuerySign(String querySign) {
		this.querySign = querySign;
	}
}
