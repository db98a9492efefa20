package com.dravelia.buyer.datamodel;

/**
 * Shopping cart row: one per user and shop, the shop's cart as JSON in scartInfos.
 * All columns are strings so that a row updated by a where clause with only some values set
 * keeps its other columns.
 */
public class DPScartModel {

	private int id;
	private String userId;
	private String user;//用户名
	private String token;
	private String shopId;
	private String scartInfos;//店铺购物车JSON

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setToken(String token) {
		this.token = token;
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
