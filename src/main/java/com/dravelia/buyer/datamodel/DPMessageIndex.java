package com.dravelia.buyer.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * Message index row (one line of the message list). id is set by the caller and is the row key:
 * owner id + contact id for a chat, owner id for order messages, owner id + "1" for notices.
 * showType 0 order messages, 1 notices, 2 chat.
 */
public class DPMessageIndex implements Serializable {

	private String id;
	private String ownId;//所属用户
	private String messageId;
	private String userId;
	private String userName;
	private String icon;
	private String lastMessageContent;
	private Date lastMessageTime;
	private Date updateTime;
	private int newMessageCount;//未读数
	private int showType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLastMessageContent() {
		return lastMessageContent;
	}

	public void setLastMessageContent(String lastMessageContent) {
		this.lastMessageContent = lastMessageContent;
	}

	public Date getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(Date lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

}
