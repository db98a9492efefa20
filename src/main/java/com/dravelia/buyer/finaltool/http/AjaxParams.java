/*
 * Collects form fields and files for a request. Text fields keep their insertion order and hold
 * one value per key, while files are kept in a list so one key can carry several. FinalHttp reads
 * both collections directly, urlencoding the text fields, or writing everything as multipart once
 * any file is present.
 */
package com.dravelia.buyer.finaltool.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：文本字段和上传的文件。同名文件可以放入多个(如多图上传的"files")
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	/**
	 * LinkedHashMap keeps first-insertion order; putting a key again replaces its value without
	 * moving it.
	 */
	final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

	public AjaxParams() {
	}

	/**
	 * 放入文本字段，同名字段会覆盖，值为null时不放入
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * 放入要上传的文件
	 *
	 * @throws FileNotFoundException 文件不存在或不可读
	 */
	public void put(String key, File file) throws FileNotFoundException {
		// Checked before the key, so a missing file throws even when key is null, while a null key
		// with a valid file is silently dropped.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		if (key != null) {
			fileParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(key, file));
		}
	}

	/**
	 * 是否含有文件，含有时以multipart/form-data上传
	 */
	boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	/**
	 * URL编码的表单内容 (application/x-www-form-urlencoded)
	 */
	public String getParamString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (result.length() > 0) {
					result.append("&");
				}
				// URLEncoder turns a space into '+', e.g. "a b" is sent as a+b.
				result.append(URLEncoder.encode(entry.getKey(), ENCODING));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}

	/**
	 * 文本字段按 k=v&k=v 排列，值不编码(签名用)，不含文件
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}
		return result.toString();
	}
}
