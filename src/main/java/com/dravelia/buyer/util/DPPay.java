/*
 * Starts a payment through the qmoney PayService for one DPOrderModel and reads back the result it
 * delivers in an Intent. nowPay first loads the RSA key from assets. getPayRequest then fills and
 * signs an OrderInfo and a card query with RSATool, publishes both through static FusionField
 * fields and wraps everything in a PayRequest bound to the calling Activity. payResult later turns
 * the orderId and payResult extras into a toast and a success flag.
 */
package com.dravelia.buyer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.pay.qmony.tools.RSATool;
import com.qmoney.base.MemCardInfo;
import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;
import com.qmoney.tools.FusionField;
import com.qmoney.ui.PayService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DPPay {
	private static DPPay dppay;


	private DPPay(){

	}

	public static DPPay initPay(){
		if(dppay == null){
			dppay = new DPPay();
			
		}
		return dppay;
	}

	private void initData(Context context){
		try {
			// Runs on every nowPay; if the key file cannot be opened, the error is only logged and
			// the signing below still proceeds.
			RSATool.init(context.getAssets().open("PrivateKey_Produce.pem"));
		} catch (IOException e) {
			
			DPLog.d("DPPay", e.toString());
		}
	}

	public void nowPay(DPOrderModel orderModel, Context context, Class notictiClas,
			View payThrid, String notication, String receiverClas){
		
		initData(context);
		PayRequest payRequest = getPayRequest(orderModel, context, notictiClas, payThrid, notication, receiverClas);
		if (payRequest != null) {
			PayService.pay(payRequest);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private PayRequest getPayRequest(DPOrderModel orderModel, Context context, Class notictiClas,
			View payThrid, String notication, String receiverClas) {


		String merchantAcctId = "YOUR_MERCHANT_ACCT_ID";
		String pid = "YOUR_PID";
		// Scales the total price by 100 and rounds to a whole number with DecimalFormat's default
		// half-even mode, so 19.99 gives 1998.9999999999998 and then 1999 rather than a truncated
		// 1998. A result beyond int range makes parseInt throw.
		String payAmount = new DecimalFormat("0").format(orderModel.getTotalPrice().doubleValue() * 100.0);
		int payMoney = Integer.parseInt(payAmount);
		String customerId = orderModel.getBuyerId();
		String customerName = "";
		String mobileNo = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String merchantOrderTime = sdf.format(new Date());


		OrderInfo orderInfo = new OrderInfo();
		String orderId = orderModel.getOrderNo();
		orderInfo.setOrderId(orderId);
		orderInfo.setAmt(payMoney+"");
		orderInfo.setProductName("示例网");
		orderInfo.setMerchantName("示例网商品");
		orderInfo.setUnitPrice(payMoney+"");
		orderInfo.setTotal(payMoney+"");
		orderInfo.setMerchantOrderTime(merchantOrderTime);
		// The sign source is generated only after every order field above is set, so a field
		// changed later would not be covered by orderSign.
		String orderSignSrc = PayService.generateOrderSignSrc(orderInfo);
		String orderSign = RSATool.sign(orderSignSrc);
		orderInfo.setOrderSign(orderSign);

		String cardQuerySignSrc = PayService.generateCardQuerySignSrc(merchantAcctId, pid, customerId);
		String querySign = RSATool.sign( cardQuerySignSrc);

		orderInfo.setQuerySign(querySign);



		FusionField.orderInfo = orderInfo;

		MemCardInfo memCardInfo = new MemCardInfo();
		memCardInfo.setCardName("");

		FusionField.memCardInfo = memCardInfo;

		PayRequest payRequest = null;
		// The context must be an Activity, or this cast throws.
		Activity ac = (Activity) context;
		payRequest = new PayRequest(ac, notictiClas, payThrid, notication,
				receiverClas, merchantAcctId, pid, customerId,
				customerName, mobileNo, null, "", "https://mobile.99bill.com:443/payment", orderInfo);
		return payRequest;
	}
	
	public boolean payResult(Intent intent, Context context){
		
		String orderId = intent.getStringExtra("orderId");
		String payResult = intent.getStringExtra("payResult");
		boolean isSuccess=false;
		if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult)) {
			// A non-numeric payResult throws here. Only 1 counts as success, and an unknown value
			// still shows the toast with an empty result text.
			int result = Integer.parseInt(payResult);
			String resultStr = "";
			switch (result) {
			case 1:
				resultStr = "支付成功";
				isSuccess=true;
				break;
			case 2:
				resultStr = "支付失败";
				break;
			case 0:
				resultStr = "交易取消";
				break;

			default:
				break;
			}
			Toast.makeText(context, "订单号：" + orderId + "，支付结果：" + resultStr, Toast.LENGTH_SHORT).show();
		}
		return isSuccess;
	}

}
