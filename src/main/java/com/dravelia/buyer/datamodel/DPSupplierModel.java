/*
 * Holds one contact: the user (id, name, avatar, phone), the user's shop, a remark name and phone
 * set by this user, a status string and a friend flag. The class only stores values; sortLetters
 * and isFriend are whatever callers set and are not derived from the other fields.
 */
package com.dravelia.buyer.datamodel;

/**
 * 联系人（供应商）：用户、店铺信息、备注和好友状态。sortLetters 为通讯录排序用的首字母。
 */
public class DPSupplierModel {

	private int _id;
	private String userId;
	private String name;
	private String icon;
	private String remarkName;
	private String remarkTel;
	private String tel;
	private String shopId;
	private String shopName;
	private String shopAddress;
	/**
	 * A free-form string, stored without validation.
	 */
	private String status;
	/**
	 * Set from outside; nothing here computes it from name or remarkName, so it can go stale if
	 * those change.
	 */
	private String sortLetters;
	/**
	 * False by default, so a new contact counts as not a friend until setFriend(true).
	 */
	private boolean isFriend;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * May be null when no remark has been set; the getter does not fall back to name.
	 */
	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public void setRemarkTel(String remarkTel) {
		this.remarkTel = remarkTel;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * The bean-style getter is isFriend() and the setter is setFriend(), so reflection-based tools
	 * see this property as "friend", not "isFriend".
	 */
	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

}
