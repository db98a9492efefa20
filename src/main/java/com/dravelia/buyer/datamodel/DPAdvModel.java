/*
 * Plain holder for one home advertisement, filled through setters. advName can be set but has no
 * getter, so only the image, type and content can be read back.
 */
package com.dravelia.buyer.datamodel;

/**
 * 首页广告：名称、图片、类型和内容（类型决定内容是链接、商品还是店铺）
 */
public class DPAdvModel {

	private String advName;
	private String advImg;
	private String advType;
	private String advContent;

	public void setAdvName(String advName) {
		this.advName = advName;
	}

	public String getAdvImg() {
		return advImg;
	}

	public void setAdvImg(String advImg) {
		this.advImg = advImg;
	}

	public String getAdvType() {
		return advType;
	}

	public void setAdvType(String advType) {
		this.advType = advType;
	}

	public String getAdvContent() {
		return advContent;
	}

	public void setAdvContent(String advContent) {
		this.advContent = advContent;
	}

}
