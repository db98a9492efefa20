/*
 * Holds one wholesale goods item as getters and setters and can cross a Parcel. writeToParcel
 * writes the fields in a fixed order, and CREATOR rebuilds the item through the private Parcel
 * constructor, which reads them back in that same order. sellerId has a setter but no getter.
 */
package com.dravelia.buyer.wholesale.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 批发商品。Parcelable so it can travel inside DPOrderModel; the SKU list crosses the Parcel
 * serialized (DPZoneSkuModel is Serializable) and the shop as its own Parcelable subset.
 */
public class DPZoneGoodsModel implements Parcelable {

	private String goodId;
	private String goodNo;
	private String goodDesc;
	private String goodType;
	private String image;
	private ArrayList<String> images;
	private String sendDate;//发货日期
	private String sellerId;
	private Double price;
	private int stock;//库存
	/**
	 * Null is allowed and survives parcelling, because writeValue and readValue carry null as its
	 * own marker.
	 */
	private Integer num;//购买数量
	/**
	 * Items made with the no-arg constructor start checked.
	 */
	private boolean isCheck = true;//直接购买的商品即为选中；购物车自己设置
	private DPZoneShopModel shopModel;
	private ArrayList<DPZoneSkuModel> skuModels;

	public DPZoneGoodsModel() {
	}

	/**
	 * The read order must match writeToParcel field for field.
	 */
	@SuppressWarnings("unchecked")
	private DPZoneGoodsModel(Parcel in) {
		goodId = in.readString();
		goodNo = in.readString();
		goodDesc = in.readString();
		goodType = in.readString();
		image = in.readString();
		// A null images list written by writeStringList comes back as null here, not as an empty
		// list.
		images = in.createStringArrayList();
		sendDate = in.readString();
		sellerId = in.readString();
		price = in.readDouble();
		stock = in.readInt();
		num = (Integer) in.readValue(Integer.class.getClassLoader());
		// The flag travels as an int: 1 reads as true, anything else as false.
		isCheck = in.readInt() == 1;
		// The class's own loader lets the nested shop's CREATOR be found. A null shop written by
		// writeParcelable reads back as null.
		shopModel = in.readParcelable(DPZoneShopModel.class.getClassLoader());
		// The SKUs' dpGoodsModel field is transient, so after unparcelling each SKU's link to its
		// goods is null until setDpGoodsModel is called again.
		skuModels = (ArrayList<DPZoneSkuModel>) in.readSerializable();
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public String getGoodDesc() {
		return goodDesc;
	}

	public void setGoodDesc(String goodDesc) {
		this.goodDesc = goodDesc;
	}

	public String getGoodType() {
		return goodType;
	}

	public void setGoodType(String goodType) {
		this.goodType = goodType;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public DPZoneShopModel getShopModel() {
		return shopModel;
	}

	public void setShopModel(DPZoneShopModel shopModel) {
		this.shopModel = shopModel;
	}

	public ArrayList<DPZoneSkuModel> getSkuModels() {
		return skuModels;
	}

	public void setSkuModels(ArrayList<DPZoneSkuModel> skuModels) {
		this.skuModels = skuModels;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Adding, removing or reordering a write here without the same change in the Parcel
		// constructor shifts every later read onto the wrong field.
		out.writeString(goodId);
		out.writeString(goodNo);
		out.writeString(goodDesc);
		out.writeString(goodType);
		out.writeString(image);
		out.writeStringList(images);
		out.writeString(sendDate);
		out.writeString(sellerId);
		// A null price is written as 0, so it comes back as 0.0, never null.
		out.writeDouble(price == null ? 0 : price);
		out.writeInt(stock);
		// Unlike price, a null num stays distinct from 0.
		out.writeValue(num);
		out.writeInt(isCheck ? 1 : 0);
		// The caller's flags are passed on to the nested shop's own writeToParcel.
		out.writeParcelable(shopModel, flags);
		out.writeSerializable(skuModels);
	}

	
	/**
	 * Android finds the unparcelling factory through this public static field named CREATOR;
	 * newArray is used when an array of these items is read.
	 */
	public static final Parcelable.Creator<DPZoneGoodsModel> CREATOR = new Parcelable.Creator<DPZoneGoodsModel>() {
		@Override
		public DPZoneGoodsModel createFromParcel(Parcel in) {
			return new DPZoneGoodsModel(in);
		}

		@Override
		public DPZoneGoodsModel[] newArray(int size) {
			return new DPZoneGoodsModel[size];
		}
	};

}
