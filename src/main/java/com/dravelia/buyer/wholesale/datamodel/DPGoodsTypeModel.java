/*
 * Mutable holder for one goods type: id, name, description, seller count, today's new count, an
 * icon address string, two in-memory bitmaps and a followed flag. DPZoneIndexResponse fills id,
 * name, description, seller count, icon string and today's new count from JSON through the
 * setters.
 */
package com.dravelia.buyer.wholesale.datamodel;

import android.graphics.Bitmap;

public class DPGoodsTypeModel {
	private String id;
	private String typeName;
	/**
	 * Boxed Integer, so sellerCount and todayNew stay null until a setter gives them a value.
	 */
	private Integer sellerCount;
	private Integer todayNew;
	private String typeDesc;
	/**
	 * Neither bitmap is filled by the index parser in this document; only the typeIcon string is
	 * set there.
	 */
	private Bitmap icon;// normal bitmap
	private Bitmap icon2;// click bitmap
	private String typeIcon;
	
	/**
	 * No parser in this document sets this flag, so parsed types keep the default false until code
	 * calls setAttention.
	 */
	private boolean attention = false;// if attention this type,then true,else false

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Integer getSellerCount() {
		return sellerCount;
	}

	public void setSellerCount(Integer sellerCount) {
		this.sellerCount = sellerCount;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getIcon2() {
		return icon2;
	}

	public void setIcon2(Bitmap icon2) {
		this.icon2 = icon2;
	}

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public Integer getTodayNew() {
		return todayNew;
	}

	public void setTodayNew(Integer todayNew) {
		this.todayNew = todayNew;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}
	 
}
