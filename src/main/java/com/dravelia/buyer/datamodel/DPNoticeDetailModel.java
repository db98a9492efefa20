/*
 * Holds the detail of one system notice (title, body text, image, publisher and publish date) as
 * plain fields with get/set access. Nothing is derived or validated here; each value stays exactly
 * as it was set.
 */
package com.dravelia.buyer.datamodel;

import java.util.Date;

/**
 * 系统公告详情
 */
public class DPNoticeDetailModel {

	private String noticeId;
	private String noticeTitle;
	private String content;
	private String img;
	private String publishUserName;
	/**
	 * getPublishDate returns this same Date object, so a caller that changes it changes this model
	 * too.
	 */
	private Date publishDate;

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setPublishUserName(String publishUserName) {
		this.publishUserName = publishUserName;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

}
