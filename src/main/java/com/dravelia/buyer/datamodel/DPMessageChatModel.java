/*
 * Carries one chat bubble's data. Because it is Serializable and every field is a String, int,
 * Date or boolean, a whole bubble can be put into an Intent or Bundle.
 */
package com.dravelia.buyer.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat bubble shown in the chat list. messageType is "text", "image" or "audio";
 * messageSendStatus is 1 sending, 2 sent, 3 failed.
 */
public class DPMessageChatModel implements Serializable {

	private String userId;
	/**
	 * Write-only here; no getter exists in this class.
	 */
	private String ownerId;
	private String messageType;
	private String messageContent;
	private String messageIcon;
	private String messageImgPath;
	private String messageImgUrl;
	/**
	 * Has a getter but no setter, so a bubble built through the setters returns null from
	 * getMessageAudioDuration.
	 */
	private String messageAudioDuration;
	/**
	 * Defaults to 0, which matches none of the three statuses, until setMessageSendStatus is
	 * called.
	 */
	private int messageSendStatus;
	private Date messageTime;
	/**
	 * Primitive, so a bubble where it was never set counts as not sent by this user; its accessors
	 * are named isSend and setSend.
	 */
	private boolean isSend;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageIcon() {
		return messageIcon;
	}

	public void setMessageIcon(String messageIcon) {
		this.messageIcon = messageIcon;
	}

	public String getMessageImgPath() {
		return messageImgPath;
	}

	public void setMessageImgPath(String messageImgPath) {
		this.messageImgPath = messageImgPath;
	}

	public String getMessageImgUrl() {
		return messageImgUrl;
	}

	public void setMessageImgUrl(String messageImgUrl) {
		this.messageImgUrl = messageImgUrl;
	}

	public String getMessageAudioDuration() {
		return messageAudioDuration;
	}

	public int getMessageSendStatus() {
		return messageSendStatus;
	}

	public void setMessageSendStatus(int messageSendStatus) {
		this.messageSendStatus = messageSendStatus;
	}

	public Date getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(Date messageTime) {
		this.messageTime = messageTime;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

}
