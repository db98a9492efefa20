/*
 * One goods category inside a shop: its id, its display name and an integer sort key that callers
 * set. The class itself does no ordering.
 */
package com.dravelia.buyer.datamodel;

/**
 * 店铺内商品分类
 */
public class DPShopGoodsTypeModel {

	private String typeId;
	private String typeName;
	private int sort;//排序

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

}
