/*
 * Hashes a URL with MD5 into a lowercase hex file name; a null URL or any failure while hashing
 * yields null.
 */
package com.dravelia.buyer.util;

import java.security.MessageDigest;

/**
 * 根据图片地址生成本地文件名：地址的MD5(32位小写十六进制)
 */
public class DPMd5FileNameGenerator {

	/**
	 * @param url 图片地址
	 * @return 文件名(不带扩展名)，地址为null或无法计算MD5时返回null
	 */
	public static String generate(String url) {
		if (url == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first. Masking keeps leading zeros
				// and drops sign extension, so 0x0A gives "0a" and -1 gives "ff".
				name.append(Integer.toHexString((b >> 4) & 0x0f)).append(Integer.toHexString(b & 0x0f));
			}
			return name.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
