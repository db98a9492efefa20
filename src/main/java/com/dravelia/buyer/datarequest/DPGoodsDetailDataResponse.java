/*
 * Turns a goods-detail JSON object into scalar fields for the good, its shop, its seller and its
 * discount window, plus a list of SKU models and a list of image URLs. parseJsonDataObject runs
 * the base parse, resets both lists and copies the top-level values. It then walks the "sku" array
 * through getSkuModel and the "images" array through getImage. The constructors only forward the
 * content and a format flag, with JSON as the default. The list getters return the fields
 * themselves.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPSkuModel;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPGoodsDetailDataResponse extends DPJsonOrXmlBaseResponse {

	public Double getPriceStand() {
		return priceStand;
	}

	public void setPriceStand(Double priceStand) {
		this.priceStand = priceStand;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getSellIcon() {
		return sellIcon;
	}

	public void setSellIcon(String sellIcon) {
		this.sellIcon = sellIcon;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerAccountId() {
		return sellerAccountId;
	}

	public void setSellerAccountId(String sellerAccountId) {
		this.sellerAccountId = sellerAccountId;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getDiscountName() {
		return discountName;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public String getShopIcon() {
		return shopIcon;
	}

	public void setShopIcon(String shopIcon) {
		this.shopIcon = shopIcon;
	}

	public ArrayList<DPSkuModel> getSkuModles() {
		return skuModles;
	}

	public void setSkuModles(ArrayList<DPSkuModel> skuModles) {
		this.skuModles = skuModles;
	}

	public ArrayList<String> getGoodImages() {
		return goodImages;
	}

	public void setGoodImages(ArrayList<String> goodImages) {
		this.goodImages = goodImages;
	}

	private String goodId;
	private String goodName;
	private String goodNo;
	private String shopId;
	private String shopName;
	private int grade;
	private double price;
	private Double priceStand;// 市场价格
	private String sellIcon;// 热卖商品图标
	private String systemTime;// 服务器时间
	private String discountStartTime;
	private String discountEndTime;
	
	public String getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}

	public String getDiscountStartTime() {
		return discountStartTime;
	}

	public void setDiscountStartTime(String discountStartTime) {
		this.discountStartTime = discountStartTime;
	}

	public String getDiscountEndTime() {
		return discountEndTime;
	}

	public void setDiscountEndTime(String discountEndTime) {
		this.discountEndTime = discountEndTime;
	}

	// 返回字段
	private String sellerId;
	private String sellerAccountId;// 卖家手机号码
	private String sellerName;// 卖家名称
	private String discountName;// 促销描述
	private String shopIcon;
	private ArrayList<DPSkuModel> skuModles;// 所有sku解析
	private ArrayList<String> goodImages;// 所有图片

	/**
	 * A scratch reference that each getSkuModel call reassigns, so it ends up holding the last SKU
	 * parsed.
	 */
	private DPSkuModel skuModel;

	public DPGoodsDetailDataResponse(String content) {
		this(content, true);
	}

	public DPGoodsDetailDataResponse(String content, Boolean isJson) {
		super(content, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// Both lists are replaced before the null check, so after any parse they are non-null.
		// They are empty when json is null or the arrays are absent.
		skuModles = new ArrayList<DPSkuModel>();
		goodImages = new ArrayList<String>();
		if (null == json) {
			return;
		}
		JSONArray jsonArrayImages = null;
		setGoodName(DPJsonHelper.jsonToString(json, "goodName"));
		setGoodNo(DPJsonHelper.jsonToString(json, "goodNo"));
		setPrice(DPJsonHelper.jsonToDouble(json, "price"));
		setGoodId(DPJsonHelper.jsonToString(json, "goodId"));
		setShopId(DPJsonHelper.jsonToString(json, "shopId"));
		setShopName(DPJsonHelper.jsonToString(json, "shopName"));
		setGrade(DPJsonHelper.jsonToInt(json, "grade"));
		setSellerId(DPJsonHelper.jsonToString(json, "sellerId"));
		setSellerAccountId(DPJsonHelper.jsonToString(json, "sellerAccountId"));
		setSellerName(DPJsonHelper.jsonToString(json, "sellerName"));
		setDiscountName(DPJsonHelper.jsonToString(json, "discountName"));
		// The top-level "icon" key is the shop's icon and is stored as shopIcon.
		setShopIcon(DPJsonHelper.jsonToString(json, "icon"));
		setPriceStand(DPJsonHelper.jsonToDouble(json, "priceStand"));
		setSellIcon(DPJsonHelper.jsonToString(json, "sellIcon"));
		setSystemTime(DPJsonHelper.jsonToString(json, "systemTime"));
		// The discount window comes from the "startTime" and "endTime" keys and is kept as
		// unparsed strings.
		setDiscountStartTime(DPJsonHelper.jsonToString(json, "startTime"));
		setDiscountEndTime(DPJsonHelper.jsonToString(json, "endTime"));
		// The images array is fetched here but walked only after the SKUs.
		jsonArrayImages = DPJsonHelper.getSubArrayObject(json, "images");
		JSONArray jsonArraySku = DPJsonHelper.getSubArrayObject(json, "sku");
		if (null != jsonArraySku) {
			for (int i = 0; i < jsonArraySku.length(); i++) {
				try {
					// An element that is not an object makes getJSONObject throw. It is logged
					// under a fixed tag and skipped without stopping the loop.
					skuModles.add(getSkuModel(jsonArraySku.getJSONObject(i)));
				} catch (JSONException e) {
					DPLog.d("GoodDetailResponse", e.toString());
				}
			}
		}
		if (null != jsonArrayImages) {
			for (int i = 0; i < jsonArrayImages.length(); i++) {
				try {
					// Image elements get the same skip-and-continue handling as SKUs.
					goodImages.add(getImage(jsonArrayImages.getJSONObject(i)));
				} catch (JSONException e) {
					DPLog.d("GoodDetailResponse", e.toString());
				}
			}
		}
	}

	/**
	 * Copies one SKU object into a new DPSkuModel. A fresh instance is made on each call, so every
	 * list entry is a distinct object even though the field is shared.
	 */
	private DPSkuModel getSkuModel(JSONObject json) throws JSONException {
		skuModel = new DPSkuModel();
		skuModel.setId(DPJsonHelper.jsonToString(json, "id"));
		skuModel.setCode(DPJsonHelper.jsonToString(json, "code"));
		skuModel.setColor(DPJsonHelper.jsonToString(json, "color"));
		skuModel.setSize(DPJsonHelper.jsonToString(json, "size"));
		skuModel.setImgUrl(DPJsonHelper.jsonToString(json, "imgUrl"));
		// An inventory of -1 is stored as 0, and any other value, such as 5, is stored as is.
		if (DPJsonHelper.jsonToInt(json, "inventory") == -1) {
			skuModel.setInventory(0);
		} else {
			skuModel.setInventory(DPJsonHelper.jsonToInt(json, "inventory"));

		}

		return skuModel;
	}

	/**
	 * Returns the entry's "imgUrl" value and ignores any other keys on the image object.
	 */
	private String getImage(JSONObject jsonObject) {
		String imageUrl;
		imageUrl = DPJsonHelper.jsonToString(jsonObject, "imgUrl");
		return imageUrl;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

}
