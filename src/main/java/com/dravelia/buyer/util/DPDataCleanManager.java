/*
 * Empties the app's internal cache directory and, when external storage is mounted, the external
 * cache directory.
 */
package com.dravelia.buyer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用缓存：内部缓存目录和外部缓存目录里的文件(图片缓存等)。
 * 数据库和SharedPreferences(登录信息、购物车)不动。
 */
public class DPDataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	// 删除目录下的所有文件和子目录，目录本身保留
	private static void deleteContents(File dir) {
		// A null directory, such as an unavailable external cache, is skipped.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subdirectories are emptied first because File.delete fails on a directory that still
			// holds entries.
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
