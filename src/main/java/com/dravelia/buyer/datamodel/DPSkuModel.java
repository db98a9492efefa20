/*
 * One SKU of a goods item: codes, colour, size, image and stock. It also holds the buyer's current
 * choice for that SKU, so a picker can keep per-SKU selection on the same object it shows.
 */
package com.dravelia.buyer.datamodel;

/**
 * 商品SKU：颜色、尺码、库存，以及选购时的数量、选中状态和选中顺序(sequencyNum)
 */
public class DPSkuModel {

	private String id;
	private String code;
	private String sku;
	private String color;
	private String size;
	private String imgUrl;
	private int inventory;//库存
	/**
	 * Boxed Integer, so it is null until set, and unboxing a null result of getNum into an int
	 * throws NullPointerException.
	 */
	private Integer num;//购买数量
	/**
	 * False until set, so a new SKU starts unselected.
	 */
	private boolean ischeck;//是否选中
	/**
	 * Defaults to 0. Nothing here assigns it on selection; callers must set it themselves.
	 */
	private int sequencyNum;//选中顺序

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public int getSequencyNum() {
		return sequencyNum;
	}

	public void setSequencyNum(int sequencyNum) {
		this.sequencyNum = sequencyNum;
	}

}
