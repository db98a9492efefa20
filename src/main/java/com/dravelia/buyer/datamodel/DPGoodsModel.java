/*
 * Holds one goods item with its SKU text, images, stock, seller and shop fields, and can cross
 * between screens as a Parcelable. writeToParcel and the private Parcel constructor walk the same
 * fixed order: sixteen strings, the image list, price, stock, amount, showType, then shopModel.
 * CREATOR rebuilds items through that constructor.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 商品。Parcelable: everything but the SKU list crosses a Parcel (skuModels comes back null),
 * and the shop only as DPShopModel's own parcelled subset.
 */
public class DPGoodsModel implements Parcelable {

	private String id;
	private String goodId;
	private String goodNo;
	private String goodDesc;
	private String goodType;
	private String image;
	private ArrayList<String> images;
	/**
	 * Boxed and null until set; getPrice returns it as it is, so callers that unbox it must handle
	 * null.
	 */
	private Double price;
	private int stock;//库存
	private int amount;//数量
	private String sendDate;//发货日期
	private String sellIcon;
	private String sku;
	private String color;
	private String size;
	private String shopId;
	private String shopName;
	private String sellerId;
	private String sellerName;
	private String sellerAccountId;
	private int showType;//订单详情行：0店铺头 1商品 2店铺尾
	private DPShopModel shopModel;
	/**
	 * Set only through setSkuModels and never read by this class.
	 */
	private ArrayList<DPSkuModel> skuModels;

	public DPGoodsModel() {
	}

	/**
	 * The read order must match writeToParcel field for field.
	 */
	private DPGoodsModel(Parcel in) {
		// Reads the sixteen strings in the order they were written, from id to sellerAccountId;
		// inserting a field in only one of the two methods shifts every later value.
		id = in.readString();
		goodId = in.readString();
		goodNo = in.readString();
		goodDesc = in.readString();
		goodType = in.readString();
		image = in.readString();
		sendDate = in.readString();
		sellIcon = in.readString();
		sku = in.readString();
		color = in.readString();
		size = in.readString();
		shopId = in.readString();
		shopName = in.readString();
		sellerId = in.readString();
		sellerName = in.readString();
		sellerAccountId = in.readString();
		// createStringArrayList gives back null when writeStringList was given null, so an item
		// without images stays without images.
		images = in.createStringArrayList();
		// The primitive values follow the list in the order price, stock, amount, showType.
		price = in.readDouble();
		stock = in.readInt();
		amount = in.readInt();
		showType = in.readInt();
		// readParcelable needs DPShopModel's class loader to find its CREATOR; a null shopModel
		// written by writeParcelable reads back as null.
		shopModel = in.readParcelable(DPShopModel.class.getClassLoader());
	}

	public void setId(String id) {
		this.id = id;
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

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSellIcon() {
		return sellIcon;
	}

	public void setSellIcon(String sellIcon) {
		this.sellIcon = sellIcon;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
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

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerAccountId() {
		return sellerAccountId;
	}

	public void setSellerAccountId(String sellerAccountId) {
		this.sellerAccountId = sellerAccountId;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setShopModel(DPShopModel shopModel) {
		this.shopModel = shopModel;
	}

	public void setSkuModels(ArrayList<DPSkuModel> skuModels) {
		this.skuModels = skuModels;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(goodId);
		out.writeString(goodNo);
		out.writeString(goodDesc);
		out.writeString(goodType);
		out.writeString(image);
		out.writeString(sendDate);
		out.writeString(sellIcon);
		out.writeString(sku);
		out.writeString(color);
		out.writeString(size);
		out.writeString(shopId);
		out.writeString(shopName);
		out.writeString(sellerId);
		out.writeString(sellerName);
		out.writeString(sellerAccountId);
		// The image list goes after all the strings although it is declared earlier; the
		// constructor reads it at the same point.
		out.writeStringList(images);
		// A null price is written as 0, so it comes back as 0.0, never null.
		out.writeDouble(price == null ? 0 : price);
		out.writeInt(stock);
		out.writeInt(amount);
		out.writeInt(showType);
		// The flags are passed on, so the shop is written under the same conditions as this item.
		out.writeParcelable(shopModel, flags);
	}

	
	/**
	 * Parcelable needs this public static CREATOR; createFromParcel uses the private constructor,
	 * and newArray only allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<DPGoodsModel> CREATOR = new Parcelable.Creator<DPGoodsModel>() {
		@Override
		public DPGoodsModel createFromParcel(Parcel in) {
			return new DPGoodsModel(in);
		}

		@Override
		public DPGoodsModel[] newArray(int size) {
			return new DPGoodsModel[size];
		}
	};

}
