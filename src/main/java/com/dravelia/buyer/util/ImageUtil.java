/*
 * Static helpers: one encodes a Bitmap as PNG bytes and can recycle it afterwards, the other looks
 * up a string resource through the given context.
 */
package com.dravelia.buyer.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片与资源的小工具(分享缩略图等)
 */
public class ImageUtil {

	/**
	 * 把图片压缩成PNG字节(如微信分享的thumbData)
	 * 
	 * @param needRecycle
	 *            转换后是否回收原图
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect. Compression must finish before the
		// recycle, because a recycled bitmap can no longer be drawn or used by the caller.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			DPLog.e("ImageUtil", e.toString());
		}
		return result;
	}

	/**
	 * 取字符串资源
	 */
	public static String getResourceString(Context context, int stringId) {
		return context.getResources().getString(stringId);
	}
}
