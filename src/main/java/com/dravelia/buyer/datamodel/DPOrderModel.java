/*
 * Carries one order between screens: its header (number, status, type, creation time), buyer and
 * seller, one goods line, amounts, delivery and payment choices, the receiver, and an optional
 * list of wholesale goods. Callers fill it through setters or the no-argument constructor. Android
 * rebuilds it on the other side through CREATOR, which calls the private Parcel constructor.
 * writeToParcel and that constructor must stay in step: fields go out in one fixed sequence and
 * come back in the same sequence. Adding a field means adding one write and one read at the same
 * position in both.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;

import java.util.ArrayList;

/**
 * 订单：订单信息、收货人、支付/配送方式和金额。Passed between the order screens as a Parcelable;
 * every field crosses the Parcel, the wholesale goods list as typed Parcelables.
 */
public class DPOrderModel implements Parcelable {

	/**
	 * Order key; it travels first in the Parcel.
	 */
	private String id;
	private String orderNo;
	private int orderStatus;//1待付款 2已付款 3已确认 4已发货 5已完成 6已取消
	private String orderType;
	/**
	 * Kept as text exactly as received. Nothing here parses it into a date.
	 */
	private String creatTime;
	private String buyerId;
	private String buyerName;
	private String buyerRemark;//买家留言
	private String sellerId;
	private String sellerName;
	private String sellerTel;
	private String sellerRemark;//卖家备注
	/**
	 * The money fields (carriage, couponPrice, disCouponPrice, price, totalAmount) are strings
	 * passed through unchanged. No arithmetic on them happens in this class.
	 */
	private String carriage;//运费
	private String couponPrice;//优惠券金额
	private String disCouponPrice;//活动优惠金额
	private String disMethod;//配送方式
	private String payMethod;//支付方式
	private String goodsId;
	private String goodNo;
	private String goodName;
	private String goodImg;
	private String price;
	private String totalAmount;
	private String receiverId;
	private String receiverName;
	private String receiverTel;
	private String receiverAddress;
	/**
	 * Raw JSON text of the ordered goods. It is carried as one string and never parsed here.
	 */
	private String jsonGoodsItems;//下单商品JSON
	private int goodsNum;//商品总数
	/**
	 * Boxed Double, so it is null until set. Unboxing a null result of getTotalPrice into a double
	 * throws NullPointerException.
	 */
	private Double totalPrice;//总价
	/**
	 * May be null; writeTypedList and createTypedArrayList carry a null list through as null.
	 */
	private ArrayList<DPZoneGoodsModel> goodsZoneModel;//批发商品

	/**
	 * Leaves every field at its Java default: strings, totalPrice and the goods list null,
	 * orderStatus and goodsNum 0.
	 */
	public DPOrderModel() {
	}

	/**
	 * The read order must match writeToParcel field for field.
	 */
	private DPOrderModel(Parcel in) {
		// The strings are read first, from id to jsonGoodsItems, exactly as writeToParcel writes
		// them. Moving one read shifts every later field into the wrong variable without any
		// error.
		id = in.readString();
		orderNo = in.readString();
		orderType = in.readString();
		creatTime = in.readString();
		buyerId = in.readString();
		buyerName = in.readString();
		buyerRemark = in.readString();
		sellerId = in.readString();
		sellerName = in.readString();
		sellerTel = in.readString();
		sellerRemark = in.readString();
		carriage = in.readString();
		couponPrice = in.readString();
		disCouponPrice = in.readString();
		disMethod = in.readString();
		payMethod = in.readString();
		goodsId = in.readString();
		goodNo = in.readString();
		goodName = in.readString();
		goodImg = in.readString();
		price = in.readString();
		totalAmount = in.readString();
		receiverId = in.readString();
		receiverName = in.readString();
		receiverTel = in.readString();
		receiverAddress = in.readString();
		jsonGoodsItems = in.readString();
		// orderStatus sits after the strings in the stream, not in its declaration position,
		// because writeToParcel writes it there.
		orderStatus = in.readInt();
		goodsNum = in.readInt();
		// readDouble always yields a number, so after a round trip totalPrice is never null. A
		// receiving screen cannot tell an unset total from a total of zero.
		totalPrice = in.readDouble();
		// Each element is rebuilt by DPZoneGoodsModel.CREATOR, so that class's own read and write
		// order governs the items in this list.
		goodsZoneModel = in.createTypedArrayList(DPZoneGoodsModel.CREATOR);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerRemark() {
		return buyerRemark;
	}

	public void setBuyerRemark(String buyerRemark) {
		this.buyerRemark = buyerRemark;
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

	public String getSellerTel() {
		return sellerTel;
	}

	public void setSellerTel(String sellerTel) {
		this.sellerTel = sellerTel;
	}

	public String getSellerRemark() {
		return sellerRemark;
	}

	public void setSellerRemark(String sellerRemark) {
		this.sellerRemark = sellerRemark;
	}

	public String getCarriage() {
		return carriage;
	}

	public void setCarriage(String carriage) {
		this.carriage = carriage;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getDisCouponPrice() {
		return disCouponPrice;
	}

	public void setDisCouponPrice(String disCouponPrice) {
		this.disCouponPrice = disCouponPrice;
	}

	public String getDisMethod() {
		return disMethod;
	}

	public void setDisMethod(String disMethod) {
		this.disMethod = disMethod;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodImg() {
		return goodImg;
	}

	public void setGoodImg(String goodImg) {
		this.goodImg = goodImg;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getJsonGoodsItems() {
		return jsonGoodsItems;
	}

	public void setJsonGoodsItems(String jsonGoodsItems) {
		this.jsonGoodsItems = jsonGoodsItems;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public ArrayList<DPZoneGoodsModel> getGoodsZoneModel() {
		return goodsZoneModel;
	}

	public void setGoodsZoneModel(ArrayList<DPZoneGoodsModel> goodsZoneModel) {
		this.goodsZoneModel = goodsZoneModel;
	}

	@Override
	public int describeContents() {
		// 0 means no fields hold file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write sequence is the contract for the Parcel constructor: 27 strings, then
		// orderStatus and goodsNum, then totalPrice, then the goods list.
		out.writeString(id);
		out.writeString(orderNo);
		out.writeString(orderType);
		out.writeString(creatTime);
		out.writeString(buyerId);
		out.writeString(buyerName);
		out.writeString(buyerRemark);
		out.writeString(sellerId);
		out.writeString(sellerName);
		out.writeString(sellerTel);
		out.writeString(sellerRemark);
		out.writeString(carriage);
		out.writeString(couponPrice);
		out.writeString(disCouponPrice);
		out.writeString(disMethod);
		out.writeString(payMethod);
		out.writeString(goodsId);
		out.writeString(goodNo);
		out.writeString(goodName);
		out.writeString(goodImg);
		out.writeString(price);
		out.writeString(totalAmount);
		out.writeString(receiverId);
		out.writeString(receiverName);
		out.writeString(receiverTel);
		out.writeString(receiverAddress);
		out.writeString(jsonGoodsItems);
		// The two ints follow the strings here and must be read back in this same place and order.
		out.writeInt(orderStatus);
		out.writeInt(goodsNum);
		// A null totalPrice is written as 0, so it comes back as 0.0, never null.
		out.writeDouble(totalPrice == null ? 0 : totalPrice);
		// Writes each DPZoneGoodsModel through its own writeToParcel, with the list length first.
		out.writeTypedList(goodsZoneModel);
	}

	
	/**
	 * Android finds this public static field named CREATOR by reflection when it unparcels, so it
	 * must keep this exact name and stay public static final.
	 */
	public static final Parcelable.Creator<DPOrderModel> CREATOR = new Parcelable.Creator<DPOrderModel>() {
		@Override
		public DPOrderModel createFromParcel(Parcel in) {
			return new DPOrderModel(in);
		}

		@Override
		public DPOrderModel[] newArray(int size) {
			// Returns an array of nulls for the framework to fill.
			return new DPOrderModel[size];
		}
	};

}
