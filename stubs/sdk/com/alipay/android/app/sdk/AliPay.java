// Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk.AliPay): there is no Alipay client
// and no network here, so pay() answers at once with the result string of a payment the user cancelled
// (resultStatus 6001). Only a test may set `paid` to get the answer of a finished payment (9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/** Set by tests only: true makes pay() answer a finished payment. */
	public static volatile boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Answers in the SDK's format: resultStatus={code};memo={text};result={text}. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
