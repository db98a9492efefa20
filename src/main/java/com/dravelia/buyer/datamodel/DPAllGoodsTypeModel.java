/*
 * Holds one shop goods category id and name with its sort order and selection flag. sort and
 * isSelected have setters only, so this class never hands them back to a caller.
 */
package com.dravelia.buyer.datamodel;

/**
 * 店铺商品分类列表中的一项
 */
public class DPAllGoodsTypeModel {

	private String typeId;
	private String typeName;
	private int sort;//排序
	private boolean isSelected;//是否选中

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
