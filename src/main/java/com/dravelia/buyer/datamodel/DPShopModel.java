/*
 * Mutable record of a shop's identity, seller contacts, counts, score and goods lists, which
 * Android can pass between components as a Parcelable. Only eight fields cross a Parcel:
 * writeToParcel writes them in a fixed order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Every other field, including the goods lists,
 * counters, sale totals, isCheck and isFriend, comes back at its declared default after a round
 * trip. A null grade is written as 0, so it arrives as 0.0 rather than null.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DPShopModel implements Parcelable
{
    private int goodsTotal;//宝贝量
    private int newGoodsTotal;//新品数量
    private int discountGoodsTotal;//折扣商品数量
    private Double grade;//综合评分

    private String mobile;//手机号
    private String shopId;
    private String goodsTypeId;
    private String shopName;
    private String shopBackground;//背景图
    private String shopDescription;//店铺描述
    private String sellerName;//商家姓名
    private String icon;
    private String shopAddress;
    private String sellerId;
    private String qrCode;//店铺二维码

    /**
     * Starts true, and an unparceled copy is also true whatever the sender held, because this flag
     * is not written to the Parcel.
     */
    private boolean isCheck=true;//是否选中
    private String promotion;//促销信息
    /**
     * Boxed Boolean starting false; setIsFriend can still store null, and unboxing the getter's
     * result would then throw a NullPointerException.
     */
    private Boolean isFriend=false;//是否为手机联系人（是：true  否：false）
    private ArrayList<DPGoodsModel> goodsModels;
    private ArrayList<DPGoodsModel> hotGoodsModels;
    private ArrayList<DPGoodsVariationModel> goodsVariations; //品牌列表

    private int saleNumTotal;//总的销售数量
    /**
     * Boxed and null until set, unlike the int totals, which start at 0.
     */
    private Double salePriceTotal;//总的销售金额  总售价


    public DPShopModel()
    {
    }

    /**
     * Reads must stay in exactly the order writeToParcel writes. Adding, removing or reordering a
     * field on only one side shifts every later value into the wrong field.
     */
    private DPShopModel(Parcel in)
    {
        shopId = in.readString();
        goodsTypeId = in.readString();
        shopName = in.readString();
        icon = in.readString();
        shopAddress = in.readString();
        // readDouble yields a primitive that is boxed here, so grade is never null on an
        // unparceled copy.
        grade=in.readDouble();
        sellerId=in.readString();
        mobile=in.readString();
    }

    /**
     * Fills six fields; the seller, mobile, counts and lists stay null or 0 until their setters
     * run.
     */
    public DPShopModel(String shopId, String goodsTypeId, String shopName, String icon, String shopAddress,
                       Double grade)
    {
        this.shopId = shopId;
        this.goodsTypeId = goodsTypeId;
        this.shopName = shopName;
        this.icon= icon;
        this.shopAddress = shopAddress;
        this.grade=grade;
    }

    public String getShopBackground() {
        return shopBackground;
    }

    public void setShopBackground(String shopBackground) {
        this.shopBackground = shopBackground;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(shopId);
        out.writeString(goodsTypeId);
        out.writeString(shopName);
        out.writeString(icon);
        out.writeString(shopAddress);
        // A primitive double cannot carry null, so a missing grade is sent as 0.
        out.writeDouble(grade==null?0:grade);
        out.writeString(sellerId);
	    out.writeString(mobile);
    }


    public String getShopDescription() {
        return shopDescription;
    }

    public void setShopDescription(String shopDescription) {
        this.shopDescription = shopDescription;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public int getGoodsTotal() {
        return goodsTotal;
    }

    public void setGoodsTotal(int goodsTotal) {
        this.goodsTotal = goodsTotal;
    }

    public int getNewGoodsTotal() {
        return newGoodsTotal;
    }

    public void setNewGoodsTotal(int newGoodsTotal) {
        this.newGoodsTotal = newGoodsTotal;
    }

    public int getDiscountGoodsTotal() {
        return discountGoodsTotal;
    }

    public void setDiscountGoodsTotal(int discountGoodsTotal) {
        this.discountGoodsTotal = discountGoodsTotal;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * The list getters return the stored ArrayList itself, so edits made by the caller change this
     * model.
     */
    public ArrayList<DPGoodsModel> getHotGoodsModels() {
        return hotGoodsModels;
    }

    public void setHotGoodsModels(ArrayList<DPGoodsModel> hotGoodsModels) {
        this.hotGoodsModels = hotGoodsModels;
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

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }


    public ArrayList<DPGoodsModel> getGoodsModels() {
        return goodsModels;
    }

    public void setGoodsModels(ArrayList<DPGoodsModel> goodsModels) {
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

	/**
	 * Android uses this static field to rebuild instances, and createFromParcel delegates to the
	 * private constructor so the read order is defined in one place.
	 */
	public static final Parcelable.Creator<DPShopModel> CREATOR = new Parcelable.Creator<DPShopModel>()
	    {
	        @Override
	        public DPShopModel createFromParcel(Parcel in)
	        {
	            return new DPShopModel(in);
	        }
	
	        @Override
	        public DPShopModel[] newArray(int size)
	        {
	            // Returns an array of the requested size with every slot null.
	            return new DPShopModel[size];
	        }
	    };

    public ArrayList<DPGoodsVariationModel> getGoodsVariations() {
        return goodsVariations;
    }

    public void setGoodsVariations(ArrayList<DPGoodsVariationModel> goodsVariations) {
        this.goodsVariations = goodsVariations;
    }

    public int getSaleNumTotal() {
        return saleNumTotal;
    }

    public void setSaleNumTotal(int saleNumTotal) {
        this.saleNumTotal = saleNumTotal;
    }

    public Double getSalePriceTotal() {
        return salePriceTotal;
    }

    public void setSalePriceTotal(Double salePriceTotal) {
        this.salePriceTotal = salePriceTotal;
    }
}
