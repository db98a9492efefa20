/*
 * Parses the payment SDK's result string and maps its status code to a message for the user; code
 * and message are fixed in the constructor and only read afterwards.
 */
package com.dravelia.buyer.pay.alipay;

/**
 * 支付宝支付结果
 * 解析SDK返回的字符串：resultStatus={状态码};memo={说明};result={内容}
 */
public class Result {
	private String code = "";
	private String result = "";

	public Result(String rawResult) {
		// Null input keeps the empty code and reports failure.
		if (rawResult == null) {
			result = "支付失败";
			return;
		}
		code = getValue(rawResult, "resultStatus");
		String memo = getValue(rawResult, "memo");
		if ("9000".equals(code)) {
			result = "支付成功";
		} else if ("8000".equals(code)) {
			result = "正在处理中";
		} else if ("4000".equals(code)) {
			result = "订单支付失败";
		} else if ("4001".equals(code)) {
			result = "数据格式不正确";
		} else if ("6000".equals(code)) {
			result = "支付服务正在进行升级操作";
		} else if ("6001".equals(code)) {
			result = "用户中途取消";
		} else if ("6002".equals(code)) {
			result = "网络连接出错";
		} else if (memo.length() > 0) {
			// An unknown code shows the SDK's memo text when there is one, else the generic
			// failure message.
			result = memo;
		} else {
			result = "支付失败";
		}
	}

	/** 状态码，如9000，没有时为空串 */
	public String getCode() {
		return code;
	}

	/** 给用户看的支付结果说明 */
	public String getResult() {
		return result;
	}

	// 取 key={...} 中花括号里的内容
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// The value runs to the first closing brace after the prefix. Example:
		// "resultStatus={9000};memo={}" gives code "9000" and an empty memo.
		int end = content.indexOf("}", start);
		if (end < 0) {
			return "";
		}
		return content.substring(start, end);
	}
}
