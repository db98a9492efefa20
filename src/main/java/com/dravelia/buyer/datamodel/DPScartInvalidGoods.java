package com.dravelia.buyer.datamodel;

/**
 * Invalid (no longer buyable) cart item row, one per user and skuId; validGoods holds the
 * item as JSON.
 */
public class DPScartInvalidGoods {

	private int id;
	private String userId;
	private String skuId;
	private String validGoods;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getValidGoods() {
		return validGoods;
	}

	public void setValidGoods(String validGoods) {
		this.validGoods = validGoods;
	}

}
