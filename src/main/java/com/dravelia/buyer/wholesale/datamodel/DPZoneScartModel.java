/*
 * Carries one stored cart row: user and shop keys plus that shop's cart as a JSON string, which
 * this class keeps unparsed.
 */
package com.dravelia.buyer.wholesale.datamodel;

/**
 * 批发购物车行：每个用户每个店铺一行，scartInfos 为店铺购物车JSON
 */
public class DPZoneScartModel {

	private int id;
	private String userId;
	private String shopId;
	private String scartInfos;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getScartInfos() {
		return scartInfos;
	}

	public void setScartInfos(String scartInfos) {
		this.scartInfos = scartInfos;
	}

}
