/*
 * Parses one chat conversation: a timestamp kept both as text and as a Date, the other party's
 * name, icon and friend flag, and a message list built from the "message" array. Parsing runs from
 * the base constructor, so all fields are set once construction finishes.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPMessageChat;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPMessageChatResponse extends DPJsonOrXmlBaseResponse {

	private static final String TAG = DPMessageChatResponse.class
			.getSimpleName();

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	private String updateTime;

	public ArrayList<DPMessageChat> getDPMessageChats() {
		return DPMessageChats;
	}

	public void setDPMessageChats(ArrayList<DPMessageChat> dPMessageChats) {
		DPMessageChats = dPMessageChats;
	}

	private ArrayList<DPMessageChat> DPMessageChats;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	private String icon;

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	private boolean isFriend;

	public DPMessageChatResponse(String data) {
		this(data, true);
	}

	public DPMessageChatResponse(String data, Boolean isJson) {
		super(data, isJson);
	}

	private Date oneUpdateTime;

	public Date getOneUpdateTime() {
		return oneUpdateTime;
	}

	public void setOneUpdateTime(Date oneUpdateTime) {
		this.oneUpdateTime = oneUpdateTime;
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		if (json != null) {
			this.updateTime = DPJsonHelper.jsonToString(json, "updateTime");
			this.oneUpdateTime = DPJsonHelper.jsonToDate(json, "updateTime");

			// 没有updateTime时改用time字段
			if (updateTime == null || updateTime.equals("")) {
				this.updateTime = DPJsonHelper.jsonToString(json, "time");
				this.oneUpdateTime = DPJsonHelper.jsonToDate(json, "time");
			}
			this.name = DPJsonHelper.jsonToString(json, "name");
			this.icon = DPJsonHelper.jsonToString(json, "icon");
			this.isFriend = DPJsonHelper.jsonToBoolean(json, "isFriend");
			// A new list replaces any earlier one and is created even when "message" is absent, so
			// the getter is non-null whenever the result object was non-null.
			DPMessageChats = new ArrayList<DPMessageChat>();
			JSONArray chatarra = DPJsonHelper.getSubArrayObject(json,
					"message");
			if (chatarra != null) {
				for (int i = 0; i < chatarra.length(); i++) {
					// The try sits inside the loop, so an element that is not an object is logged
					// and skipped while the rest are still added.
					try {
						DPMessageChats.add(getDPMessageChat(chatarra
								.getJSONObject(i)));
					} catch (JSONException e) {
						DPLog.e(TAG, e.toString());
					}
				}
			}
		}
	}

	private DPMessageChat getDPMessageChat(JSONObject chatsJson) {
		DPMessageChat chat = new DPMessageChat();
		// The whole message object is kept as JSON text, so keys not copied below remain available
		// there.
		chat.setMessage(chatsJson.toString());
		chat.setMessageTime(DPJsonHelper.jsonToDate(chatsJson, "time")
				.getTime());
		chat.setIsSend(DPJsonHelper.jsonToBoolean(chatsJson, "send"));
		// Every message built here gets status 2.
		chat.setMessageStatus(2);
		// Text messages keep their content and image messages get a fixed placeholder label. Any
		// other type leaves mContent unset.
		if (DPJsonHelper.jsonToString(chatsJson, "messageType").equals("text")) {
			chat.setmContent(DPJsonHelper.jsonToString(chatsJson, "content"));
		} else if (DPJsonHelper.jsonToString(chatsJson, "messageType").equals(
				"image")) {
			chat.setmContent("图片消息");
		}
		return chat;
	}
}
