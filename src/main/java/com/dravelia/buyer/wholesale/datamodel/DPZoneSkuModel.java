package com.dravelia.buyer.wholesale.datamodel;

import java.io.Serializable;

/**
 * 批发商品SKU。num 可能为空（未选数量）。Serializable so a list of them can go in an Intent;
 * the back reference to the goods item is not sent with it.
 */
public class DPZoneSkuModel implements Serializable {

	private String id;
	private String sku;
	private String color;
	private String size;
	private Integer num;//数量
	private boolean ischeck;
	private int sequencyNum;//选中顺序
	private transient DPZoneGoodsModel dpGoodsModel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public int getSequencyNum() {
		return sequencyNum;
	}

	public void setSequencyNum(int sequencyNum) {
		this.sequencyNum = sequencyNum;
	}

	public void setDpGoodsModel(DPZoneGoodsModel dpGoodsModel) {
		this.dpGoodsModel = dpGoodsModel;
	}

}
