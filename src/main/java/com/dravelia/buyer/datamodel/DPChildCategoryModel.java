/*
 * Serializable category entry that carries its own id, name and sort together with a child level's
 * id, name, image and sort, plus a showType, an isNullModel flag and a nested list of entries of
 * the same type. It only stores values; toString is its only logic.
 */
package com.dravelia.buyer.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class DPChildCategoryModel implements Serializable {
	private String goodTypeId;
	private String goodTypeName;
	/**
	 * sort is a boxed Integer and may be null, while childSort is a primitive that defaults to 0.
	 */
	private Integer sort;
	private String childGoodTypeId;
	private String childGoodTypeName;
	private String childGoodTypeimg;
	private int childSort;
	private int showType;
	/**
	 * Set and read only by callers; nothing in this class depends on it.
	 */
	private boolean isNullModel;
	/**
	 * Holds entries of this same type, so a tree of any depth can be built; null until set.
	 */
	private ArrayList<DPChildCategoryModel> threeItemList;

	public ArrayList<DPChildCategoryModel> getThreeItemList() {
		return threeItemList;
	}

	public void setThreeItemList(
			ArrayList<DPChildCategoryModel> threeItemList) {
		this.threeItemList = threeItemList;
	}

	public String getGoodTypeId() {
		return goodTypeId;
	}

	public void setGoodTypeId(String goodTypeId) {
		this.goodTypeId = goodTypeId;
	}

	public boolean isNullModel() {
		return isNullModel;
	}

	public void setNullModel(boolean isNullModel) {
		this.isNullModel = isNullModel;
	}

	public String getGoodTypeName() {
		return goodTypeName;
	}

	public void setGoodTypeName(String goodTypeName) {
		this.goodTypeName = goodTypeName;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getChildGoodTypeId() {
		return childGoodTypeId;
	}

	public void setChildGoodTypeId(String childGoodTypeId) {
		this.childGoodTypeId = childGoodTypeId;
	}

	public String getChildGoodTypeName() {
		return childGoodTypeName;
	}

	public void setChildGoodTypeName(String childGoodTypeName) {
		this.childGoodTypeName = childGoodTypeName;
	}

	public int getChildSort() {
		return childSort;
	}

	public void setChildSort(int childSort) {
		this.childSort = childSort;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getChildGoodTypeimg() {
		return childGoodTypeimg;
	}

	public void setChildGoodTypeimg(String childGoodTypeimg) {
		this.childGoodTypeimg = childGoodTypeimg;
	}

	@Override
	public String toString() {
		// The text leaves out the image, showType, the null flag and the nested list.
		return "ChildCategoryModel [goodTypeId=" + goodTypeId
				+ ", goodTypeName=" + goodTypeName + ", sort=" + sort
				+ ", childGoodTypeId=" + childGoodTypeId
				+ ", childGoodTypeName=" + childGoodTypeName + ", childSort="
				+ childSort + "]";
	}

}
