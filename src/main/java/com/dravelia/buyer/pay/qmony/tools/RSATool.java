/*
 * Signs payment request strings with an RSA private key held in one static field. init must run
 * with the PEM stream before sign is called; sign returns null until then, and a later init
 * replaces the key for all callers.
 */
package com.dravelia.buyer.pay.qmony.tools;

import android.util.Base64;

import com.dravelia.buyer.util.DPLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 快钱支付签名
 * 用商户私钥（PKCS#8 PEM）对签名原串做SHA1withRSA签名，结果Base64编码
 */
public class RSATool {
	private static final String TAG = "RSATool";
	private static PrivateKey privateKey;

	/** 从PEM流读私钥，读完关闭流 */
	public static void init(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// PEM header and footer lines start with dashes and are skipped; the other lines
				// are trimmed and joined into one Base64 body.
				if (!line.startsWith("-----")) {
					sb.append(line.trim());
				}
			}
		} finally {
			reader.close();
		}
		try {
			byte[] keyBytes = Base64.decode(sb.toString(), Base64.DEFAULT);
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		} catch (GeneralSecurityException e) {
			// Key parsing errors are rethrown as IOException so callers handle one exception type;
			// privateKey keeps its previous value on failure.
			throw new IOException(e.toString());
		}
	}

	/** 签名，未初始化或失败时返回null */
	public static String sign(String content) {
		if (privateKey == null) {
			DPLog.e(TAG, "private key not initialized");
			return null;
		}
		try {
			// A new Signature is created per call, so calls do not share signing state.
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP gives one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			DPLog.e(TAG, e.toString());
		} catch (IOException e) {
			DPLog.e(TAG, e.toString());
		}
		return null;
	}
}
