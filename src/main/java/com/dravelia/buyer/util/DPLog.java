/*
 * Thin wrapper over android.util.Log that drops each call unless the flag for its level is set.
 */
package com.dravelia.buyer.util;

import android.util.Log;

public class DPLog {

	/**
	 * Public mutable switches, one per level and all on at start; any code can clear one at
	 * runtime to silence that level, including the Throwable overloads.
	 */
	public static boolean DEBUGERROR = true;
	public static boolean DEBUGDEBUG = true;
	public static boolean DEBUGINFO = true;
	public static boolean DEBUGVERBOSE = true;
	public static boolean DEBUGWARN = true;

	public static void v(String tag, String msg) {
		if (DEBUGVERBOSE)
			Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUGDEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUGINFO)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUGWARN)
			Log.w(tag, msg);

	}

	/**
	 * Logs only the throwable, with no message text.
	 */
	public static void w(String tag, Throwable tr) {
		if (DEBUGWARN)
			Log.w(tag, tr);

	}

	public static void e(String tag, String msg) {
		if (DEBUGERROR)
			Log.e(tag, msg);

	}

	public static void v(String tag, String msg, Throwable tr) {
		if (DEBUGVERBOSE)
			Log.v(tag, msg, tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUGDEBUG)
			Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (DEBUGINFO)
			Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUGWARN)
			Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUGERROR)
			Log.e(tag, msg, tr);
	}


}
