/*
 * Record of a shop collected by a user: shop name, id, grade, icon and the owning user id, plus an
 * integer _id and a string autoincrementId kept as separate fields. Unlike most models here it is
 * not Serializable.
 */
package com.dravelia.buyer.datamodel;

public class DPDBModelForCollectShop {

	private String shopName;
	private String shopId;
	private double shopGrade;
	private String shopIcon;
	private String userId;
	private String autoincrementId;
	
	/**
	 * Neither _id nor autoincrementId is set by a constructor; both must be filled in through
	 * their setters.
	 */
	private int _id;


	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	
	
	/**
	 * One of two setShopGrade overloads, this one taking a primitive double.
	 */
	public void setShopGrade(double shopGrade) {
		this.shopGrade = shopGrade;
	}

	public DPDBModelForCollectShop(){
		
	}
	
	public DPDBModelForCollectShop(String shopName, String shopId,
			double shopGrade, String shopIcon, String userId) {
		super();
		this.shopName = shopName;
		this.shopId = shopId;
		this.shopGrade = shopGrade;
		this.shopIcon = shopIcon;
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	/**
	 * Boxes the primitive field, so it never returns null.
	 */
	public Double getShopGrade() {
		return shopGrade;
	}

	/**
	 * The boxed overload unboxes into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setShopGrade(Double shopGrade) {
		this.shopGrade = shopGrade;
	}

	public String getShopIcon() {
		return shopIcon;
	}

	public void setShopIcon(String shopIcon) {
		this.shopIcon = shopIcon;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAutoincrementId() {
		return autoincrementId;
	}

	public void setAutoincrementId(String autoincrementId) {
		this.autoincrementId = autoincrementId;
	}
	

}
