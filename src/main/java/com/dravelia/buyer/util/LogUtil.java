/*
 * Thin static wrappers that map log, debug and error onto DPLog's info, debug and error levels,
 * passing the same tag and message.
 */
package com.dravelia.buyer.util;

/**
 * 日志工具，H5页面相关的日志经DPLog输出(受DPLog的开关控制)
 */
public class LogUtil {

	/**
	 * 一般日志
	 */
	public static void log(String tag, String msg) {
		DPLog.i(tag, msg);
	}

	/**
	 * 调试日志
	 */
	public static void debug(String tag, String msg) {
		DPLog.d(tag, msg);
	}

	/**
	 * 错误日志
	 */
	public static void error(String tag, String msg) {
		DPLog.e(tag, msg);
	}
}
