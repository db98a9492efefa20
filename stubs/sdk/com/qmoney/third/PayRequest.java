// Stand-in for the 99bill (快钱) payment SDK: everything one payment needs, including the screen
// (noticeClass) that gets the result back as an intent with the extras "orderId" and "payResult".
package com.qmoney.third;

import android.app.Activity;
import android.view.View;

public class PayRequest {

	private final Activity activity;
	private final Class noticeClass;
	private final OrderInfo orderInfo;

	/**
	 * @param noticePackage   package of the screen that gets the result
	 * @param receiverClass   full name of the screen that gets the result
	 * @param reserved1       passed as null by the app; its meaning is not known from the callers (unused)
	 * @param reserved2       passed as "" by the app; its meaning is not known from the callers (unused)
	 * @param serverUrl       the payment server (never contacted here)
	 */
	public PayRequest(Activity activity, Class noticeClass, View payView, String noticePackage,
			String receiverClass, String merchantAcctId, String pid, String customerId,
			String customerName, String mobileNo, String reserved1, String reserved2,
			String serverUrl, OrderInfo orderInfo) {
		this.activity = activity;
		this.noticeClass = noticeClass;
		this.orderInfo = orderInfo;
	}

	public Activity getActivity() {
		return activity;
	}

	public Class getNoticeClass() {
		return noticeClass;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}
}
