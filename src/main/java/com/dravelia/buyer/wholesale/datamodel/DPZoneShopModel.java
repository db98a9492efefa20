/*
 * Holds one shop's details for the zone screens and can be passed between Android components as a
 * Parcelable. The parcel round trip carries only eight fields in a fixed order: shopId,
 * goodsTypeId, shopName, icon, shopAddress, grade, sellerId, mobile. goodsModels, isCheck,
 * isFriend and promotion are not written, so an unparceled copy has their field defaults.
 * writeToParcel and the private Parcel constructor must stay in the same order, or values land in
 * the wrong fields.
 */
package com.dravelia.buyer.wholesale.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DPZoneShopModel implements Parcelable {
	private String shopId; //店铺ID
	private String goodsTypeId; //类型ID
	private String shopName; //店铺名称
	private String icon; //店铺头像
	private String shopAddress; //店铺所在地区
	private String sellerId; // sellerId
	private Double grade;//等级
	private String mobile;// 卖家账号
	/**
	 * Used only by CREATOR; it reads values in exactly the order writeToParcel writes them, with
	 * grade read as a double between shopAddress and sellerId.
	 */
	private DPZoneShopModel(Parcel in) {
		super();
		this.shopId = in.readString();
		this.goodsTypeId = in.readString();
		this.shopName = in.readString();
		this.icon = in.readString();
		this.shopAddress = in.readString();
		// A null grade was written as 0.0, so after a round trip it comes back as 0.0, not null.
		this.grade = in.readDouble();
		this.sellerId = in.readString();
		this.mobile = in.readString();
	}

	/**
	 * Not parceled, so after createFromParcel this list is null.
	 */
	private ArrayList<DPZoneGoodsModel> goodsModels;
	
	/**
	 * Starts true and is not parceled, so an unparceled copy is checked again even if the sender
	 * had cleared it.
	 */
	private boolean isCheck = true;
	/**
	 * Boxed, so setIsFriend may store null; it starts false and is not parceled.
	 */
	private Boolean isFriend = false;
	
	private String promotion; //卖家优惠信息

	
	public DPZoneShopModel(){
		super();
	}
	
	/**
	 * Leaves sellerId, mobile, promotion and goodsModels unset (null).
	 */
	public DPZoneShopModel(String shopId, String goodsTypeId, String shopName, String shopIcon, String shopAddress, Double grade) {
		this.shopId = shopId;
		this.goodsTypeId = goodsTypeId;
		this.shopName = shopName;
		this.icon = shopIcon;
		this.shopAddress = shopAddress;
		this.grade = grade;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getShopId() {
		return shopId;
	}



	public void setShopId(String shopId) {
		this.shopId = shopId;
	}



	public String getGoodsTypeId() {
		return goodsTypeId;
	}



	public void setGoodsTypeId(String goodsTypeId) {
		this.goodsTypeId = goodsTypeId;
	}



	public String getShopName() {
		return shopName;
	}



	public void setShopName(String shopName) {
		this.shopName = shopName;
	}



	public String getIcon() {
		return icon;
	}



	public void setIcon(String icon) {
		this.icon = icon;
	}



	public String getShopAddress() {
		return shopAddress;
	}



	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}



	public Double getGrade() {
		return grade;
	}



	public void setGrade(Double grade) {
		this.grade = grade;
	}



	@Override
	public int describeContents() {
		// 0 because the parcel holds only strings and a double, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(shopId);
		out.writeString(goodsTypeId);
		out.writeString(shopName);
		out.writeString(icon);
		out.writeString(shopAddress);
		// writeDouble takes a primitive, so unboxing a null grade would throw
		// NullPointerException; null is written as 0.0 instead.
		out.writeDouble(grade==null?0.0:grade);
		out.writeString(sellerId);
		out.writeString(mobile);
	}
	
	/**
	 * Required by Parcelable; createFromParcel delegates to the private constructor, and newArray
	 * only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<DPZoneShopModel> CREATOR = new Parcelable.Creator<DPZoneShopModel>() {
		@Override
	    public DPZoneShopModel createFromParcel(Parcel in) {
	      return new DPZoneShopModel(in);
	    }

	    @Override
	    public DPZoneShopModel[] newArray(int size) {
	    	return new DPZoneShopModel[size];
	   }
	 };

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public ArrayList<DPZoneGoodsModel> getGoodsModels() {
		return goodsModels;
	}

	public void setGoodsModels(ArrayList<DPZoneGoodsModel> goodsModels) {
		this.goodsModels = goodsModels;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Boolean getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(Boolean isFriend) {
		this.isFriend = isFriend;
	}
	
}
