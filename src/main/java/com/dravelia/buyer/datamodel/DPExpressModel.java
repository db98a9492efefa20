/*
 * Plain holder for one shipment's carrier id and name, tracking number and phone, filled through
 * setters. expressTel can be set but has no getter here, so it cannot be read back through this
 * class.
 */
package com.dravelia.buyer.datamodel;

/**
 * 物流信息：快递公司、快递单号和电话
 */
public class DPExpressModel {

	private String expressId;
	private String expressName;
	private String expressNo;
	private String expressTel;

	public String getExpressId() {
		return expressId;
	}

	public void setExpressId(String expressId) {
		this.expressId = expressId;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public void setExpressTel(String expressTel) {
		this.expressTel = expressTel;
	}

}
