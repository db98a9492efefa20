/*
 * Plain holder pairing a picture URL with an integer display type, with only getters and setters.
 */
package com.dravelia.buyer.datamodel;

public class DPGoodsMoreDetailModel {
	private String picUrl;     		//图片url
	private int showType;			//显示数据类型

	public String getPicUrl() {
		return picUrl;
	}

	public int getShowType() {
		return showType;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
