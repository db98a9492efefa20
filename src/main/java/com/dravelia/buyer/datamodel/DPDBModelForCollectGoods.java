package com.dravelia.buyer.datamodel;

/**
 * Row model for a collected goods item, kept per user (userId) in the local database.
 * _id is the autoincrement key and is not set by either constructor.
 */
public class DPDBModelForCollectGoods {

	private String goodIcon;//商品图片
	private String goodName;
	private String goodId;
	private String userId;
	private int _id;

	public DPDBModelForCollectGoods() {

	}

	public DPDBModelForCollectGoods(String goodIcon, String goodName, String goodId, String userId) {
		this.goodIcon = goodIcon;
		this.goodName = goodName;
		this.goodId = goodId;
		this.userId = userId;
	}

	public String getGoodIcon() {
		return goodIcon;
	}

	public String getGoodName() {
		return goodName;
	}

	public String getGoodId() {
		return goodId;
	}

}
