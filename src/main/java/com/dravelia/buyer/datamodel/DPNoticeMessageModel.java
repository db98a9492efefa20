package com.dravelia.buyer.datamodel;

/**
 * Notice (system message) row, stored locally per owner (ownId).
 * id is set by the caller (owner id + notice id) and is the row key; publishDate is in milliseconds.
 */
public class DPNoticeMessageModel {

	private String id;
	private String noticeId;
	private String noticeTitle;
	private String img;
	private long publishDate;
	private String ownId;//所属用户

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

}
