/*
 * Reads the server's echo of a sent chat message: its text, its time, and any attached images.
 * After base parsing, the two strings are read. Each object in the images array then becomes a
 * DPUploadImageModel that holds both its imgUrl and imgUrl_1 values.
 */
package com.dravelia.buyer.datarequest;

import android.util.Log;

import com.dravelia.buyer.datamodel.DPUploadImageModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPChatMessageSendResponse extends DPJsonOrXmlBaseResponse {
	private static final String TAG = DPChatMessageSendResponse.class.getSimpleName();

	/**
	 * 发送内容
	 * */
	private String text;
	/**
	 * 发送时间
	 * */
	private String time;
	/**
	 * 发送附加图片列表模型, 同时包含原图和缩略图
	 * */
	private ArrayList<DPUploadImageModel> backImages;

	public DPChatMessageSendResponse(String response) {
		this(response, true);
	}

	public DPChatMessageSendResponse(String response, Boolean isJson) {
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		super.parseJsonDataObject(jsonObject);
		if (jsonObject == null) {
			return;
		}

		text = DPJsonHelper.jsonToString(jsonObject, "text");
		time = DPJsonHelper.jsonToString(jsonObject, "time");

		JSONArray images = DPJsonHelper.getSubArrayObject(jsonObject, "images");

		// With no images key, or an empty array, backImages stays null rather than becoming an
		// empty list.
		if (images == null || images.length() <= 0) {
			return;
		}

		backImages = new ArrayList<DPUploadImageModel>();

		for (int i = 0; i < images.length(); i++) {
			try {
				JSONObject imageUrl = images.getJSONObject(i);
				// An entry that is not an object makes getJSONObject throw; that entry is logged
				// and skipped and the loop goes on.
				if (imageUrl != null) {
					DPUploadImageModel upload = new DPUploadImageModel();

					upload.setImgUrl(DPJsonHelper.jsonToString(imageUrl, "imgUrl"));
					upload.setImgUrl1(DPJsonHelper.jsonToString(imageUrl, "imgUrl_1"));

					backImages.add(upload);
				}
			} catch (JSONException e) {
				Log.d(TAG, e.toString());
			}

		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<DPUploadImageModel> getBackImages() {
		return backImages;
	}

	public void setBackImages(ArrayList<DPUploadImageModel> backImages) {
		this.backImages = backImages;
	}
}
