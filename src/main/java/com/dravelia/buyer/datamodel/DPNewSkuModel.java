/*
 * Holds one SKU variant of a product (color, size, code, image, stock, chosen quantity and a
 * checked flag) and parcels itself so it can sit in DPNewGoodsDetailModel's SKU list. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, and DPNewSkuModelCreator,
 * exposed as CREATOR, calls that constructor.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class DPNewSkuModel implements Parcelable {

	private String id;

	private String color;

	private String size;

	private String code;

	private String imgUrl;

	private int inventory;

	private boolean isCheck;

	private int buyNum;

	public DPNewSkuModel() {
		super();
	}

	public DPNewSkuModel(Parcel source) {
		super();
		this.id = source.readString();
		this.color = source.readString();
		this.size = source.readString();
		this.code = source.readString();
		this.imgUrl = source.readString();
		this.inventory = source.readInt();
		// The flag travels as an int: true is written as 1 and false as 0, and on reading only 1
		// gives true, so any other number reads as false.
		this.isCheck = source.readInt() == 1 ? true : false;
		this.buyNum = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public String getCode() {
		return code;
	}

	public String getColor() {
		return color;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getInventory() {
		return inventory;
	}

	public String getSize() {
		return size;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.color);
		dest.writeString(this.size);
		dest.writeString(this.code);
		dest.writeString(this.imgUrl);
		dest.writeInt(this.inventory);
		dest.writeInt(this.isCheck ? 1 : 0);
		dest.writeInt(this.buyNum);
	}

	public static final Parcelable.Creator CREATOR = new DPNewSkuModelCreator();
}
