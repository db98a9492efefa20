/*
 * Builds the message index list from one result object: an order-message summary, a notice summary
 * and one entry per seller conversation. Each becomes a DPMessageIndex whose showType tells the
 * three kinds apart as 0, 1 and 2. The order is fixed: the order entry, then the notice, then the
 * seller chats, each added only when its key is present.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPMessageIndexResponse extends DPJsonOrXmlBaseResponse {

	private static final String TAG = DPMessageIndexResponse.class
			.getSimpleName();

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	private String updateTime;

	public ArrayList<DPMessageIndex> getDPMessageIndexs() {
		return messageIndexs;
	}

	public void setDPMessageIndexs(ArrayList<DPMessageIndex> dPMessageIndexs) {
		messageIndexs = dPMessageIndexs;
	}

	private ArrayList<DPMessageIndex> messageIndexs;

	public DPMessageIndexResponse(String data) {
		this(data, true);
	}

	public DPMessageIndexResponse(String data, Boolean isJson) {
		super(data, isJson);
	}

	/**
	 * Parsed Date of "updateTime", which only seller chat entries receive.
	 */
	private Date ontUpdateTime;

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		if (json != null) {
			this.updateTime = DPJsonHelper.jsonToString(json, "updateTime");
			// Must be read before the seller loop, because getDPMessageChat copies this value into
			// each chat entry.
			this.ontUpdateTime = DPJsonHelper.jsonToDate(json, "updateTime");
			// Recreated on every parse, so a result with none of the three keys gives an empty
			// list, while a null result leaves it null.
			messageIndexs = new ArrayList<DPMessageIndex>();
			JSONObject orderjson = DPJsonHelper.getSubObject(json,
					"orderMessage");
			if (orderjson != null) {
				messageIndexs.add(getOrderMessage(orderjson));
			}
			JSONObject noticejson = DPJsonHelper.getSubObject(json, "notice");
			if (noticejson != null) {
				messageIndexs.add(getNoticeOrder(noticejson));
			}
			JSONArray chatarra = DPJsonHelper.getSubArrayObject(json,
					"sellerMessage");
			if (chatarra != null) {
				for (int i = 0; i < chatarra.length(); i++) {
					// The try is per element, so a bad element is logged at debug level and
					// skipped and the loop continues.
					try {
						messageIndexs.add(getDPMessageChat(chatarra
								.getJSONObject(i)));
					} catch (JSONException e) {
						Log.d(TAG, e.toString());
					}
				}
			}
		}
	}

	private DPMessageIndex getOrderMessage(JSONObject orderjson) {
		DPMessageIndex index = new DPMessageIndex();
		index.setMessageId(DPJsonHelper.jsonToString(orderjson,
				"lastMessageId"));
		index.setLastMessageContent(DPJsonHelper.jsonToString(orderjson,
				"lastMessageContent"));
		index.setLastMessageTime(DPJsonHelper.jsonToDate(orderjson,
				"lastMessageTime"));
		index.setNewMessageCount(DPJsonHelper.jsonToInt(orderjson,
				"newMessageCount"));
		index.setShowType(0);
		return index;
	}

	/**
	 * Maps notice keys onto the same fields as a message: the notice id becomes the message id and
	 * the notice title becomes the last message content.
	 */
	private DPMessageIndex getNoticeOrder(JSONObject noticejson) {
		DPMessageIndex index = new DPMessageIndex();
		index.setMessageId(DPJsonHelper.jsonToString(noticejson,
				"lastNoticeId"));
		index.setLastMessageContent(DPJsonHelper.jsonToString(noticejson,
				"lastNoticeTitle"));
		index.setLastMessageTime(DPJsonHelper.jsonToDate(noticejson,
				"lastNoticeTime"));
		index.setNewMessageCount(DPJsonHelper.jsonToInt(noticejson,
				"newNoticeCount"));
		index.setShowType(1);
		return index;
	}

	/**
	 * Seller chat entries also carry userId, userName, icon and the update time, none of which the
	 * order or notice entries set.
	 */
	private DPMessageIndex getDPMessageChat(JSONObject chatsJson) {
		DPMessageIndex chat = new DPMessageIndex();
		chat.setMessageId(DPJsonHelper.jsonToString(chatsJson, "lastMessageId"));
		chat.setShowType(2);
		chat.setLastMessageContent(DPJsonHelper.jsonToString(chatsJson,
				"lastMessageContent"));
		chat.setLastMessageTime(DPJsonHelper.jsonToDate(chatsJson,
				"lastMessageTime"));
		chat.setUpdateTime(ontUpdateTime);
		chat.setNewMessageCount(DPJsonHelper.jsonToInt(chatsJson,
				"newMessageCount"));
		chat.setUserId(DPJsonHelper.jsonToString(chatsJson, "userId"));
		chat.setUserName(DPJsonHelper.jsonToString(chatsJson, "userName"));
		chat.setIcon(DPJsonHelper.jsonToString(chatsJson, "icon"));
		return chat;
	}

}
