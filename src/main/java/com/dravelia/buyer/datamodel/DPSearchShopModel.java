/*
 * Serializable record describing a shop in search results: its id, name, icon and an integer class
 * value. Because it is Serializable, it can be put into an Intent extra or Bundle as a whole
 * object.
 */
package com.dravelia.buyer.datamodel;

import java.io.Serializable;

public class DPSearchShopModel implements Serializable {
	private String shopId;
	private String shopName;
	private String shopIcon;
	private int shopClass;
	public int getShopClass() {
		return shopClass;
	}
	public String getShopIcon() {
		return shopIcon;
	}
	public String getShopId() {
		return shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopClass(int shopClass) {
		this.shopClass = shopClass;
	}
	public void setShopIcon(String shopIcon) {
		this.shopIcon = shopIcon;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
