package com.dravelia.buyer;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.dravelia.buyer.activity.shoppingcart.DPPaymentMethodActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSOrderConfirmActivity;
import com.dravelia.buyer.pay.qmony.tools.RSATool;
import com.qmoney.tools.FusionField;
import com.qmoney.ui.PayService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen after an order: order detail, pay methods, Alipay and 99bill stand-ins, payOrder. */
public class PaymentTest extends AppTest {

	private ActivityController<DPPaymentMethodActivity> controller;

	@After
	public void notPaid() {
		AliPay.paid = false;
	}

	/** Orders one tee (59, no postage) from the cart and opens the pay screen the confirmation starts. */
	private DPPaymentMethodActivity payScreen() throws Exception {
		final DPSOrderConfirmActivity confirm = CheckoutTest.confirmFromCart(this, "g1", "g1k1", 1);
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(DPPaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
		controller = Robolectric.buildActivity(DPPaymentMethodActivity.class, pay).setup();
		// the order detail (buyerOrderDetail) arrives
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return controller.get();
	}

	private JSONObject order() {
		return store().list("orders").get(0);
	}

	@Test
	public void alipayAndBillStandInsComeBackUnpaid() throws Exception {
		DPPaymentMethodActivity pay = payScreen();
		ListView methods = (ListView) pay.findViewById(R.id.paymethodlistview);
		assertEquals(2, methods.getAdapter().getCount());

		// Alipay: the stand-in answers "cancelled" (6001)
		methods.performItemClick(null, 0, 0);
		waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));

		// 99bill: signed with the order detail's amount, the stand-in sends back "0" (cancelled)
		methods.performItemClick(null, 1, 1);
		assertEquals(order().optString("orderNo"), FusionField.orderInfo.getOrderId());
		assertEquals("5900", FusionField.orderInfo.getAmt());
		// the key from assets was loaded for the signature
		assertNotNull(RSATool.sign(PayService.generateOrderSignSrc(FusionField.orderInfo)));
		Intent back = shadowOf(pay).getNextStartedActivity();
		assertEquals(DPPaymentMethodActivity.class.getName(), back.getComponent().getClassName());
		controller.newIntent(back);
		assertEquals("订单号：" + order().optString("orderNo") + "，支付结果：交易取消", ShadowToast.getTextOfLatestToast());

		// neither told the server anything: the order still waits for payment
		assertEquals("waitPay", order().optString("orderStatus"));
		assertFalse(order().has("payState"));
	}

	@Test
	public void finishedAlipayPaymentIsReportedWithPayOrder() throws Exception {
		DPPaymentMethodActivity pay = payScreen();
		AliPay.paid = true;
		((ListView) pay.findViewById(R.id.paymethodlistview)).performItemClick(null, 0, 0);
		waitFor(() -> "paying".equals(order().optString("payState")));
		assertEquals("alipay", order().optString("payMode"));
		assertEquals("订单号：" + order().optString("orderId") + "，支付结果：支付成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> {
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText);
			return message != null && "支付成功".equals(message.getText().toString());
		});
	}
}
