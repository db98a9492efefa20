/*
 * Plain mutable holder for one selectable item's six descriptive strings and a sell icon string;
 * each field has a matching getter and setter, and nothing is validated or converted.
 */
package com.dravelia.buyer.datamodel;

public class DPSelectionItemModel{
	
	private String selectionGoodId;//商品ID
	/**
	 * Width and height are kept as strings, so any caller that sizes an image must parse them
	 * itself and handle null or non-numeric text.
	 */
	private String selectionGoodImgWidth;//商品图片宽
	private String selectionGoodImgHeight;//商品图片高
	private String selectionGoodName;//商品名称
	private String selectionGoodImgURL;//商品图片链接地址
	/**
	 * Price is also a string, so no number or currency format is enforced here.
	 */
	private String selectionGoodPrice;//商品价格

	/**
	 * Like every other field it starts null and changes only through its setter.
	 */
	private String sellIcon;
	public String getSellIcon() {
		return sellIcon;
	}
	public void setSellIcon(String sellIcon) {
		this.sellIcon = sellIcon;
	}
	public String getSelectionGoodId() {
		return selectionGoodId;
	}
	public void setSelectionGoodId(String selectionGoodId) {
		this.selectionGoodId = selectionGoodId;
	}
	public String getSelectionGoodImgWidth() {
		return selectionGoodImgWidth;
	}
	public void setSelectionGoodImgWidth(String selectionGoodImgWidth) {
		this.selectionGoodImgWidth = selectionGoodImgWidth;
	}
	public String getSelectionGoodImgHeight() {
		return selectionGoodImgHeight;
	}
	public void setSelectionGoodImgHeight(String selectionGoodImgHeight) {
		this.selectionGoodImgHeight = selectionGoodImgHeight;
	}
	public String getSelectionGoodName() {
		return selectionGoodName;
	}
	public void setSelectionGoodName(String selectionGoodName) {
		this.selectionGoodName = selectionGoodName;
	}
	public String getSelectionGoodImgURL() {
		return selectionGoodImgURL;
	}
	public void setSelectionGoodImgURL(String selectionGoodImgURL) {
		this.selectionGoodImgURL = selectionGoodImgURL;
	}
	public String getSelectionGoodPrice() {
		return selectionGoodPrice;
	}
	public void setSelectionGoodPrice(String selectionGoodPrice) {
		this.selectionGoodPrice = selectionGoodPrice;
	}
	
}
