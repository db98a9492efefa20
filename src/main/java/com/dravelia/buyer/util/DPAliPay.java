/*
 * Builds the order string for the payment SDK from an order model, using the partner and seller
 * constants and a notify URL from DPHttpUtils; initDPAliPay creates one instance on first call and
 * returns it afterwards.
 */
package com.dravelia.buyer.util;

import com.dravelia.buyer.datamodel.DPOrderModel;

import java.text.DecimalFormat;

/**
 * 支付宝订单信息
 * 按支付宝移动支付的格式拼出订单串，交给AliPay.pay()
 */
public class DPAliPay {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static DPAliPay dpAliPay;

	private DPAliPay() {

	}

	public static DPAliPay initDPAliPay() {
		if (dpAliPay == null) {
			dpAliPay = new DPAliPay();
		}
		return dpAliPay;
	}

	public String getInfo(DPOrderModel orderModel) {
		String subject = orderModel.getGoodName();
		if (subject == null || subject.length() == 0) {
			subject = "示例网商品";
		}
		// A missing total price is sent as 0.
		double total = orderModel.getTotalPrice() == null ? 0 : orderModel.getTotalPrice().doubleValue();
		StringBuilder sb = new StringBuilder();
		// Each field is written as name="value" with the value in double quotes, and fields are
		// joined by &.
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderModel.getOrderNo()).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(subject).append("\"");
		// Two fixed decimals: 12.5 becomes "12.50" and 0 becomes "0.00".
		sb.append("&total_fee=\"").append(new DecimalFormat("0.00").format(total)).append("\"");
		sb.append("&notify_url=\"").append(DPHttpUtils.host(DPHttpUtils.ALIPAYREQUEST)).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&_input_charset=\"UTF-8\"");
		sb.append("&payment_type=\"1\"");
		return sb.toString();
	}
}
