/*
 * Base class for server responses: a subclass fills status, code, message and result from the raw
 * response string in StringToObject, and callers then read them through the getters.
 */
package com.dravelia.buyer.datarequest;

/**
 * 服务器返回结果的基类：{"status":..., "code":..., "message":..., "result":{...}}
 * 子类实现StringToObject把返回的字符串解析到这些字段
 */
public abstract class DPBaseResponse {

	/**
	 * 返回状态，成功为"success"，失败为"error"
	 */
	protected String status = "";

	/**
	 * 错误码，失败时为负数
	 */
	protected int code;

	/**
	 * 返回信息
	 */
	protected String message = "";

	/**
	 * 返回的数据部分
	 */
	protected Object result;

	/**
	 * 把返回的字符串解析为对象
	 *
	 * @param data 返回的字符串
	 */
	public abstract void StringToObject(String data);

	public String getStatus() {
		return status;
	}

	/**
	 * 0 until a subclass parses a response.
	 */
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
