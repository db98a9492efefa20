/*
 * Opens the app's local FinalDb by passing a fixed file name to FinalDb.create on each call.
 */
package com.dravelia.buyer.util;

import android.content.Context;

import com.dravelia.buyer.finaltool.db.FinalDb;

/**
 * 应用的本地数据库(购物车、收藏、消息等)，所有界面共用同一个FinalDb
 */
public class DPDatabase {

	// 数据库文件名
	private static final String DB_NAME = "dravelia_buyer.db";

	public static FinalDb getInstance(Context context) {
		return FinalDb.create(context, DB_NAME);
	}
}
