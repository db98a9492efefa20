/*
 * Immutable pair of a payment method id and its display name, both fixed at construction.
 */
package com.dravelia.buyer.datamodel;

/**
 * 支付方式：id（如 alipay）和显示名称
 */
public class DPPayMethodModel {

	private String id;
	private String name;

	public DPPayMethodModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
