/*
 * Holds one product's details (name, prices, shop, seller, discount window, images and SKU list)
 * and lets the object travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor mirror each other field by field. The separate DPNewGoodsDetailModelCreator,
 * exposed as CREATOR, calls that constructor when unparceling. SKU entries are rebuilt through
 * DPNewSkuModel.CREATOR, so that list must hold DPNewSkuModel objects; the rest is plain getters
 * and setters with no checks.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DPNewGoodsDetailModel implements Parcelable {

	private String goodName;

	private double price;

	private String goodId;

	private String goodNo;

	private String shopId;
	 
	private String shopName;

	private int grade;

	private String sellerId;
	
	private String sellerAccountId;

	private String sellerName;

	private String discountName;

	private String shopIcon;

	private String sellIcon;

	private String systemTime;
	
	private String discountStartTime;
	
	private String discountEndTime;
	
	/**
	 * Boxed, unlike price, so it can be null; it is parceled with writeValue and readValue, which
	 * carry a type tag and keep null as null.
	 */
	private Double priceStand;

	/**
	 * Raw lists: goodImages is parceled as a string list and skuModles as a typed list of
	 * DPNewSkuModel, so their elements must be of those types.
	 */
	private ArrayList goodImages;

	private ArrayList skuModles;

	public DPNewGoodsDetailModel() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
	 * names, so changing a field on one side only shifts every later read; for example, swapping
	 * goodId and goodNo in one method would silently exchange their values.
	 */
	public DPNewGoodsDetailModel(Parcel source) {
		super();
		this.goodName = source.readString();
		this.price = source.readDouble();
		this.goodId = source.readString();
		this.goodNo = source.readString();
		this.shopId = source.readString();
		this.shopName = source.readString();
		this.grade = source.readInt();
		this.sellerId = source.readString();
		this.sellerAccountId = source.readString();
		this.sellerName = source.readString();
		this.discountName = source.readString();
		this.shopIcon = source.readString();
		this.sellIcon = source.readString();
		this.systemTime = source.readString();
		this.discountStartTime = source.readString();
		this.discountEndTime = source.readString();
		this.priceStand = (Double) source.readValue(Double.class.getClassLoader());
		// Fresh lists are created before being filled, so an object built here always has non-null
		// goodImages and skuModles.
		this.goodImages = new ArrayList();
		source.readStringList(this.goodImages);
		this.skuModles = new ArrayList();
		source.readTypedList(this.skuModles,DPNewSkuModel.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.goodName);
		dest.writeDouble(this.price);
		dest.writeString(this.goodId);
		dest.writeString(this.goodNo);
		dest.writeString(this.shopId);
		dest.writeString(this.shopName);
		dest.writeInt(this.grade);
		dest.writeString(this.sellerId);
		dest.writeString(this.sellerAccountId);
		dest.writeString(this.sellerName);
		dest.writeString(this.discountName);
		dest.writeString(this.shopIcon);
		dest.writeString(this.sellIcon);
		dest.writeString(this.systemTime);
		dest.writeString(this.discountStartTime);
		dest.writeString(this.discountEndTime);
		dest.writeValue(this.priceStand);
		dest.writeStringList(this.goodImages);
		dest.writeTypedList(this.skuModles);
	}

	/**
	 * Parcelable looks up this public static field by name; it delegates to a package-private
	 * creator class.
	 */
	public static final Parcelable.Creator CREATOR = new DPNewGoodsDetailModelCreator();

	public String getDiscountEndTime() {
		return discountEndTime;
	}

	public String getDiscountName() {
		return discountName;
	}

	public String getDiscountStartTime() {
		return discountStartTime;
	}

	public String getGoodId() {
		return goodId;
	}

	public ArrayList getGoodImages() {
		return goodImages;
	}

	public String getGoodName() {
		return goodName;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public int getGrade() {
		return grade;
	}

	public double getPrice() {
		return price;
	}

	public Double getPriceStand() {
		return priceStand;
	}

	public String getSellIcon() {
		return sellIcon;
	}

	public String getSellerAccountId() {
		return sellerAccountId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getSellerName() {
		return sellerName;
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

	public ArrayList getSkuModles() {
		return skuModles;
	}

	public String getSystemTime() {
		return systemTime;
	}

	public void setDiscountEndTime(String discountEndTime) {
		this.discountEndTime = discountEndTime;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public void setDiscountStartTime(String discountStartTime) {
		this.discountStartTime = discountStartTime;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public void setGoodImages(ArrayList goodImages) {
		this.goodImages = goodImages;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriceStand(Double priceStand) {
		this.priceStand = priceStand;
	}

	public void setSellIcon(String sellIcon) {
		this.sellIcon = sellIcon;
	}

	public void setSellerAccountId(String sellerAccountId) {
		this.sellerAccountId = sellerAccountId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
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

	public void setSkuModles(ArrayList skuModles) {
		this.skuModles = skuModles;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}

}
