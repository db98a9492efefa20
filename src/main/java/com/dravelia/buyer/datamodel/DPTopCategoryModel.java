/*
 * One top-level goods category: its id, its display name and an integer sort key that callers set.
 */
package com.dravelia.buyer.datamodel;

/**
 * 一级商品类目
 */
public class DPTopCategoryModel {

	private String goodTypeId;
	private String goodTypeName;
	private int sort;//排序

	public String getGoodTypeId() {
		return goodTypeId;
	}

	public void setGoodTypeId(String goodTypeId) {
		this.goodTypeId = goodTypeId;
	}

	public String getGoodTypeName() {
		return goodTypeName;
	}

	public void setGoodTypeName(String goodTypeName) {
		this.goodTypeName = goodTypeName;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
