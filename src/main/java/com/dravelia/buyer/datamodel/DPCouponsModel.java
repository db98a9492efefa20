/*
 * Serializable coupon record: a deduction amount subPrice, a threshold fullPrice, a code, start
 * and deadline strings, a category and two flags, isUse and isAllowUse. It stores these values and
 * computes nothing from them.
 */
package com.dravelia.buyer.datamodel;

import java.io.Serializable;

public class DPCouponsModel implements Serializable {

	private int subPrice;
	private String couponCode;
	/**
	 * Start and deadline are kept as plain strings; nothing here parses or compares them.
	 */
	private String couponStarttime;
	private String couponDeadline;
	private boolean isUse;
	private String couponCategory;
	private int fullPrice;
	/**
	 * Not set by the full constructor, so it stays false unless setAllowUse is called.
	 */
	private boolean isAllowUse;
	
	public boolean isAllowUse() {
		return isAllowUse;
	}

	public void setAllowUse(boolean isAllowUse) {
		this.isAllowUse = isAllowUse;
	}
	
	public String getCouponCategory() {
		return couponCategory;
	}

	public void setCouponCategory(String couponCategory) {
		this.couponCategory = couponCategory;
	}

	public int getFullPrice() {
		return fullPrice;
	}

	public void setFullPrice(int fullPrice) {
		this.fullPrice = fullPrice;
	}

	/**
	 * Leaves numbers at 0, both flags false and all strings null.
	 */
	public DPCouponsModel(){
		
	}
	
	public DPCouponsModel(int subPrice, String couponCode,
			String couponStarttime, String couponDeadline, boolean isUse,
			String couponCategory, int fullPrice) {
		super();
		this.subPrice = subPrice;
		this.couponCode = couponCode;
		this.couponStarttime = couponStarttime;
		this.couponDeadline = couponDeadline;
		this.isUse = isUse;
		this.couponCategory = couponCategory;
		this.fullPrice = fullPrice;
	}

	public boolean isUse() {
		return isUse;
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public int getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(int subPrice) {
		this.subPrice = subPrice;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponStarttime() {
		return couponStarttime;
	}

	public void setCouponStarttime(String couponStarttime) {
		this.couponStarttime = couponStarttime;
	}

	public String getCouponDeadline() {
		return couponDeadline;
	}

	public void setCouponDeadline(String couponDeadline) {
		this.couponDeadline = couponDeadline;
	}

	
}
