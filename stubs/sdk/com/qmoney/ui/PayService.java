// Stand-in for the 99bill (快钱) payment SDK (com.qmoney.ui.PayService): no payment screen and no network.
// pay() at once sends the request's notice screen the result of a cancelled payment (payResult "0") with the
// order id, as the SDK does when the user backs out. Only a test may set `paid` to get "1" (paid) instead.
package com.qmoney.ui;

import android.content.Intent;

import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;

public class PayService {

	/** Set by tests only: true makes pay() report a finished payment. */
	public static volatile boolean paid;

	/** The text the order signature is made over. */
	public static String generateOrderSignSrc(OrderInfo orderInfo) {
		return "orderId=" + orderInfo.getOrderId() + "&amt=" + orderInfo.getAmt() + "&productName="
				+ orderInfo.getProductName() + "&merchantName=" + orderInfo.getMerchantName() + "&unitPrice="
				+ orderInfo.getUnitPrice() + "&total=" + orderInfo.getTotal() + "&merchantOrderTime="
				+ orderInfo.getMerchantOrderTime();
	}

	/** The text the card-query signature is made over. */
	public static String generateCardQuerySignSrc(String merchantAcctId, String pid, String customerId) {
		return "merchantAcctId=" + merchantAcctId + "&pid=" + pid + "&customerId=" + customerId;
	}

	public static void pay(PayRequest payRequest) {
		Intent intent = new Intent(payRequest.getActivity(), payRequest.getNoticeClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderId", payRequest.getOrderInfo().getOrderId());
		intent.putExtra("payResult", paid ? "1" : "0");
		payRequest.getActivity().startActivity(intent);
	}
}
