/*
 * Holds one image chosen for sending in a chat: a small-image path, a large-image path and the
 * time it was picked.
 */
package com.dravelia.buyer.datamodel;

import java.util.Date;

/**
 * 聊天中待发送的图片：小图路径(imgUrl)、大图路径(imgUrl1)和选图时间
 */
public class DPUploadImageModel {

	private String imgUrl;
	private String imgUrl1;
	/**
	 * getImageTime returns this same Date object; changing the returned Date changes this model.
	 */
	private Date imageTime;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl1() {
		return imgUrl1;
	}

	public void setImgUrl1(String imgUrl1) {
		this.imgUrl1 = imgUrl1;
	}

	public Date getImageTime() {
		return imageTime;
	}

	public void setImageTime(Date imageTime) {
		this.imageTime = imageTime;
	}

}
