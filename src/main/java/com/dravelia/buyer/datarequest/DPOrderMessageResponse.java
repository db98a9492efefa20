/*
 * Reads an order-message response into the update time and a list of message models, one per entry
 * of the messages array. parseJsonDataObject rebuilds the list on each call and hands each entry
 * to getOrderMessage, which copies its fields into a new model.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPOrderMessageModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPOrderMessageResponse extends DPJsonOrXmlBaseResponse{
	private static final String TAG = DPOrderMessageResponse.class.getSimpleName();
	
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	public ArrayList<DPOrderMessageModel> getOrderMessages() {
		return orderMessages;
	}

	public void setOrderMessages(ArrayList<DPOrderMessageModel> orderMessages) {
		this.orderMessages = orderMessages;
	}

	private String updateTime;

	private ArrayList<DPOrderMessageModel> orderMessages;

	public DPOrderMessageResponse(String responseString) {
		this(responseString,true);
	}
	
	public DPOrderMessageResponse(String responseString, Boolean isJSON) {
		super(responseString, isJSON);
	}

	@Override
	public void parseJsonDataObject(JSONObject dataObject) {
		super.parseJsonDataObject(dataObject);
		
		if (dataObject!=null) {
			updateTime = DPJsonHelper.jsonToString(dataObject, "updateTime");
			JSONArray jsonArray = DPJsonHelper.getSubArrayObject(dataObject, "messages");
			
			// Created even when messages is absent, so after a parse with a data object the getter
			// returns an empty list rather than null.
			orderMessages = new ArrayList<DPOrderMessageModel>();
			if (jsonArray!=null) {
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonForMessage;
					try {
						jsonForMessage = jsonArray.getJSONObject(i);
						orderMessages.add(getOrderMessage(jsonForMessage));
						

					} catch (JSONException e) {
						// An entry that is not a JSON object is logged and left out, and later
						// entries are still read.
						Log.d(TAG, e.toString());
					}
					
				}
			}			
		}
	}

	private DPOrderMessageModel getOrderMessage(JSONObject jsonForMessage) {
		DPOrderMessageModel messageOrder = new DPOrderMessageModel();
		// Both the id and orderId come from the same orderId key.
		messageOrder.setId(DPJsonHelper.jsonToString(jsonForMessage, "orderId"));
		messageOrder.setOrderId(DPJsonHelper.jsonToString(jsonForMessage, "orderId"));
		messageOrder.setOrderNo(DPJsonHelper.jsonToString(jsonForMessage, "orderNo"));
		messageOrder.setContent(DPJsonHelper.jsonToString(jsonForMessage, "content"));
		// sendTime is stored as the getTime value of the parsed date, not as the date object
		// itself.
		messageOrder.setSendTime(DPJsonHelper.jsonToDate(jsonForMessage, "sendTime").getTime());
		return messageOrder;
	}

}
