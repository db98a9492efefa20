package com.dravelia.buyer.datamodel;

/**
 * Order message row, stored locally per owner (ownId); id is the message id from the server
 * and the row key. sendTime is in milliseconds.
 */
public class DPOrderMessageModel {

	private String id;
	private String orderId;
	private String orderNo;
	private String content;
	private long sendTime;
	private String ownId;//所属用户

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

}
