/*
 * Holds one flash-sale banner: image, link, start and end time, and the server's current time. All
 * five are kept as the strings given, and nothing here parses or compares them, so any countdown
 * has to parse saleStartTime, saleEndTime and systemTime itself.
 */
package com.dravelia.buyer.datamodel;

/**
 * 首页特卖广告：图片、链接、特卖起止时间和服务器当前时间（用于倒计时）
 */
public class DPIndexSpecialSellAdvModel {

	private String saleImg;
	private String saleUrl;
	private String saleStartTime;
	private String saleEndTime;
	private String systemTime;

	public String getSaleImg() {
		return saleImg;
	}

	public void setSaleImg(String saleImg) {
		this.saleImg = saleImg;
	}

	public String getSaleUrl() {
		return saleUrl;
	}

	public void setSaleUrl(String saleUrl) {
		this.saleUrl = saleUrl;
	}

	public String getSaleStartTime() {
		return saleStartTime;
	}

	public void setSaleStartTime(String saleStartTime) {
		this.saleStartTime = saleStartTime;
	}

	public String getSaleEndTime() {
		return saleEndTime;
	}

	public void setSaleEndTime(String saleEndTime) {
		this.saleEndTime = saleEndTime;
	}

	public String getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}

}
