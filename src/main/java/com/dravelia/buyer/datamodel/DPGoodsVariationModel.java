/*
 * Serializable model for one goods variation on a detail page. It combines SKU fields (id, code,
 * color, size, inventory, count, image) with goods fields (id, description, price, discount price,
 * discount name, image list, goods number, minimum order) and two screen-state fields, isCheck and
 * showLayout. It only stores values.
 */
package com.dravelia.buyer.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 详情页商品模型
 */
public class DPGoodsVariationModel implements Serializable {

	    //skuid对应的颜色、尺码 start
		private String skuId;
	// 商品编码
		private String skuCode; 
		private String skuColor;
		private String skuSize;
	    //skuid对应的颜色、尺码end
		private int skuInventory;
	
		/**
		 * Screen state rather than goods data; defaults to false.
		 */
		private boolean isCheck;
		private int showLayout; //默认为0
		
		private String goodId;
	private String goodDesc;
	/**
	 * price and discountPrice are boxed and null until set, so callers that unbox them must handle
	 * null.
	 */
	private Double price;
	private Double discountPrice;
	/**
	 * The list reference is stored and returned as is, so changes made through it are shared.
	 */
	private ArrayList<String> images;
	private String discountName;
	/**
	 * Starts at 0 instead of null, unlike the other boxed fields.
	 */
	private Integer totalGood = 0;

	private int skuNum;
	private String skuImg;
	private String goodNo;
	private int underStock;//起订量

	public int getUnderStock() {
		return underStock;
	}

	public void setUnderStock(int underStock) {
		this.underStock = underStock;
	}
	
	

	public String getGoodNo() {
		return goodNo;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public int getShowLayout() {
		return showLayout;
	}

	public void setShowLayout(int showLayout) {
		this.showLayout = showLayout;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getSkuImg() {
		return skuImg;
	}

	public void setSkuImg(String skuImg) {
		this.skuImg = skuImg;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public String getSkuColor() {
		return skuColor;
	}

	public void setSkuColor(String skuColor) {
		this.skuColor = skuColor;
	}

	public String getSkuSize() {
		return skuSize;
	}

	public void setSkuSize(String skuSize) {
		this.skuSize = skuSize;
	}

	public int getSkuInventory() {
		return skuInventory;
	}

	public void setSkuInventory(int skuInventory) {
		this.skuInventory = skuInventory;
	}

	public int getSkuNum() {
		return skuNum;
	}

	public void setSkuNum(int skuNum) {
		this.skuNum = skuNum;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodDesc() {
		return goodDesc;
	}

	public void setGoodDesc(String goodDesc) {
		this.goodDesc = goodDesc;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(Double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getDiscountName() {
		return discountName;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public Integer getTotalGood() {
		return totalGood;
	}

	public void setTotalGood(Integer totalGood) {
		this.totalGood = totalGood;
	}
	

}
