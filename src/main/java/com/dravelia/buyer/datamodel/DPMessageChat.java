package com.dravelia.buyer.datamodel;

/**
 * Chat record row. Each contact's records are kept in their own table ("b" + contact id),
 * filtered by ownerId. messageTime is in milliseconds; messageStatus is 1 sending, 2 sent,
 * 3 failed. messageTime, messageStatus and isSend are boxed so that a record used for a
 * partial update (only some values set) leaves the other columns of the matched rows alone.
 */
public class DPMessageChat {

	private int id;
	private String ownerId;//所属用户
	private String userId;//联系人
	private String message;//消息JSON
	private String mContent;//文字内容
	private String receiveIcon;//联系人头像
	private String smallPath;//图片小图路径
	private Long messageTime;
	private Integer messageStatus;
	private Boolean isSend;//true:自己发出

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getReceiveIcon() {
		return receiveIcon;
	}

	public void setReceiveIcon(String receiveIcon) {
		this.receiveIcon = receiveIcon;
	}

	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}

	public Long getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(Long messageTime) {
		this.messageTime = messageTime;
	}

	public Integer getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(Integer messageStatus) {
		this.messageStatus = messageStatus;
	}

	public Boolean getIsSend() {
		return isSend;
	}

	public void setIsSend(Boolean isSend) {
		this.isSend = isSend;
	}

}
