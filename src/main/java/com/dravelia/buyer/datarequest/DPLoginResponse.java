/*
 * Parses a login response through the JSON-or-XML base class, adding the login token, user id and
 * avatar address.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;

/**
 * 登录(loginNew)的返回：令牌、用户编号和头像
 */
public class DPLoginResponse extends DPJsonOrXmlBaseResponse {

	/**
	 * 登录令牌
	 */
	private String token;

	/**
	 * 用户编号
	 */
	private String userId;

	/**
	 * 头像地址
	 */
	private String icon;

	public DPLoginResponse(String response) {
		// Assumes JSON input by passing true to the two-argument constructor.
		this(response, true);
	}

	public DPLoginResponse(String response, Boolean isJson) {
		super(response, isJson);
	}

	@Override
	public void parseJsonDataObject(JSONObject jsonObject) {
		// The base parsing is called first, even when jsonObject is null, so the parent's handling
		// runs in every case before the login-specific fields are read.
		super.parseJsonDataObject(jsonObject);
		// token stays null when there is no result object.
		if (jsonObject == null) return;
		// userId and icon are read the same way; like token, they stay null when there is no
		// result object.
		token = DPJsonHelper.jsonToString(jsonObject, "token");
		userId = DPJsonHelper.jsonToString(jsonObject, "userId");
		icon = DPJsonHelper.jsonToString(jsonObject, "icon");
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getIcon() {
		return icon;
	}
}
