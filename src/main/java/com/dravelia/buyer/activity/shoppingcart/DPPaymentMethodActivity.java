/*
 * Lets the user pick a payment method for one order and then confirms the payment with the server.
 * onCreate settles the order id, builds the handler, and then either handles a payment result
 * carried by the launching intent or shows the method list and loads the order details. Each
 * method ends in onNewIntent: DPPay handles "99bill", the Alipay SDK runs on a worker thread and
 * reports back through MyHandler, and any other method goes there directly. When DPPay.payResult
 * accepts the intent, a payOrder request is sent with the chosen payMode, and a success dialog
 * either returns to the caller or opens an order-details screen. Back and home both ask for
 * confirmation before leaving.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.mycenter.DPOrderDetailsActivity;
import com.dravelia.buyer.adapter.DPListViewDefultAdapter;
import com.dravelia.buyer.datamodel.DPListViewModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPOrderDetailsResponse;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.pay.alipay.Result;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPAliPay;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPPay;
import com.dravelia.buyer.util.DPPayMethodFilter;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.wholesale.activity.order.DPZoneOrderDetailsActivity;

import java.lang.ref.WeakReference;
import java.util.Date;

public class DPPaymentMethodActivity extends DPParentActivity{
	private static final String TAG = DPPaymentMethodActivity.class.getName();
	/**
	 * Message code that the Alipay worker thread posts; MyHandler treats RQF_LOGIN exactly the
	 * same way.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private ListView listView;
	private DPListViewDefultAdapter listViewDefult;
	/**
	 * Id of the last tapped list item, sent as payMode by payOrderMethod; it stays empty when the
	 * result path is reached from onCreate without any tap.
	 */
	private String payMode="";
	private String orderId;
	private DPOrderModel orderModel;
	private String from;
	private String method;
	/**
	 * Only ever set to true here; once set, the success dialog is shown after every later payOrder
	 * response as well.
	 */
	private boolean isPaySuccess;
	/**
	 * Built in onCreate after orderId is known, because the handler keeps its own copy of the id.
	 */
	MyHandler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//get back icon
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_dppayment_method));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		method=getIntent().getStringExtra("method");
		from=getIntent().getStringExtra("from");
		orderModel=getIntent().getParcelableExtra("orderModel");
		if(orderModel!=null&&orderModel.getId()!=null){
			// The id is stored under "orderiddi" so that a later launch with no order model still
			// reads the same id from the else branch.
			DPSharedPreferences.getInstance(this).putStringValue("orderiddi", orderModel.getId());
			orderId=DPSharedPreferences.getInstance(this).getStringDefaultValue("orderiddi");
		}else{
			orderId=DPSharedPreferences.getInstance(this).getStringDefaultValue("orderiddi");
		}
		
		// Must follow the orderId lookup: MyHandler copies orderId once, so a later change to the
		// field does not reach it.
		mHandler = new MyHandler(this,orderId);
		setContentView(R.layout.activity_dppayment_method);
		String message = getIntent().getStringExtra("payResult");
		DPLog.d(TAG, "---------payResult-----------"+message);
		// A "payResult" extra means this launch carries a payment result, so it goes straight to
		// result handling and skips building the list and loading the order.
		if(message!=null)
			onNewIntent(getIntent());
		else{
			initView();
			initData();
		}
	}
	
	/**
	 * Fills the list from DPPayMethodFilter and sends each tap to one of three payment routes,
	 * chosen by the item's id.
	 */
	public void initView(){
		listView = (ListView) findViewById(R.id.paymethodlistview);
		listViewDefult = new DPListViewDefultAdapter(this);
		listViewDefult.setDataList(DPPayMethodFilter.getPayMethodToView());
		listViewDefult.setShowIcon(false);
		listViewDefult.setShowSplitLine(false);
		listView.setAdapter(listViewDefult);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private DPListViewModel listViewModel;

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				listViewModel=(DPListViewModel)listViewDefult.getItem(position);
				// Recorded before dispatching so that payOrderMethod reports the method the user
				// actually chose.
				payMode=listViewModel.getId();
				if(listViewModel.getId().equals("99bill")){
					// The activity class and its package and class names are handed to
					// DPPay.nowPay, which carries on with this method from here.
					DPPay.initPay().nowPay(orderModel, DPPaymentMethodActivity.this, DPPaymentMethodActivity.class, view, "com.dravelia.buyer.activity.shoppingcart", "com.dravelia.buyer.activity.shoppingcart.DPPaymentMethodActivity");
				}else if(listViewModel.getId().equals("alipay")){
					// Built on the UI thread from the current orderModel, which initData's request
					// may have replaced, and made final so the worker thread can use it.
					final String orderInfo = DPAliPay.initDPAliPay().getInfo(orderModel);
				    Thread payThread = new Thread() {
				        public void run() {
				            AliPay alipay = new AliPay(DPPaymentMethodActivity.this, mHandler);
				            // pay returns its result string directly, so it runs off the main
				            // thread; the string is sent back as an RQF_PAY message for MyHandler
				            // to parse.
				            String result = alipay.pay(orderInfo);
				            DPLog.d(TAG, "result = " + result);
				            Message msg = new Message();
				            msg.what = RQF_PAY;
				            msg.obj =  result;
				            mHandler.sendMessage(msg);
				        }
				    };
				    payThread.start();
				}else{
					// Methods other than "99bill" and "alipay" skip any SDK and build the same
					// success intent MyHandler builds, passing it straight to onNewIntent.
					Intent intent=new Intent();
					intent.putExtra("orderId", orderId);
					intent.putExtra("payResult", "1");
					onNewIntent(intent);
				}
			}

		});
	}
	
	/**
	 * Needs both a network and a token that judgeTokenIsNull accepts; otherwise only a toast is
	 * shown (no network) and no request is made.
	 */
	public void initData(){
		if(!DPHttpUtils.isNet(this))
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
		else if(judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))){
			showLoadingProgress(this, R.string.dp_loading_tips);
			// The response is used only to refresh orderModel, which the Alipay and "99bill"
			// routes read when the user taps.
			getOrderMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),DPResourceUtil.getDateFormatString(new Date()),orderId);
		}
	}
	
	/**
	 * Reached from the system, from onCreate, from the list click and from MyHandler;
	 * DPPay.payResult decides from the intent whether a payment succeeded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		DPLog.d(TAG, "---------onNewIntent-----------");
		super.onNewIntent(intent);
		//判断支付的类型然后解析得到结果
		if(DPPay.initPay().payResult(intent, this)){
			//支付成功后处理逻辑
			if(!DPHttpUtils.isNet(this))
				DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			else if(judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))){
				showLoadingProgress(this, R.string.dp_loading_tips);
				// The loading progress shown above is cancelled inside payOrderMethod's callbacks,
				// on both success and failure.
				payOrderMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"));
			}
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()){
		// The home icon does not leave at once; it asks first, like the back key.
		case android.R.id.home:
			showCancelOrderPay();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed (returns true) so the activity only closes through the dialog's
		// positive button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showCancelOrderPay();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showCancelOrderPay() {
		DPUIUtils.getInstance()
				.showConfirmDialog(
						this,
						DPResourceUtil.getString(this, R.string.pay_cancel_hint),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								// Leaving reports RESULT_OK even though payment was cancelled.
								case DialogInterface.BUTTON_POSITIVE:
									setResult(RESULT_OK);
									finish();
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								}
							}
						}, DPResourceUtil.getString(this, R.string.no),
						DPResourceUtil.getString(this, R.string.yes));
	}
	
	/**
	 * Decides where the user goes after a confirmed payment, based on the "from" and "method"
	 * extras read in onCreate.
	 */
	private void showSuccessOrderPay(){
		DPUIUtils.getInstance().showConfirmDialog(this, DPResourceUtil.getString(this, R.string.pay_success_hint), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// "ifstartneworderdetail" wins over method: the caller gets RESULT_OK with a
					// "success" extra and this screen closes.
					if(from!=null&&from.equals("ifstartneworderdetail")){
						Intent intent=new Intent();
						intent.putExtra("success", "success");
						setResult(RESULT_OK,intent);
						finish();
					}else if(method!=null){
						// For example, method "main_index" with orderId "42" opens
						// DPOrderDetailsActivity with orderid "42", orderstatus 3 and request code
						// 50004; "main_zone_index" opens the zone details screen the same way.
						if(method.equals("main_index")){
							if(orderId!=null){
								Intent intent=new Intent(DPPaymentMethodActivity.this, DPOrderDetailsActivity.class);
								intent.putExtra("orderid", orderId);
								intent.putExtra("orderstatus", 3);
								intent.putExtra("from", DPPaymentMethodActivity.class.getSimpleName());
								startActivityForResult(intent, 50004);
							}
						}else if(method.equals("main_zone_index")){
							if(orderId!=null){
								Intent intent=new Intent(DPPaymentMethodActivity.this, DPZoneOrderDetailsActivity.class);
								intent.putExtra("orderid", orderId);
								intent.putExtra("orderstatus", 3);
								intent.putExtra("from", DPPaymentMethodActivity.class.getSimpleName());
								startActivityForResult(intent, 50004);
							}
						}
					}
					// If neither branch matches, for example method null or orderId null, the
					// dialog is only dismissed and the user stays here.
					dialog.dismiss();
					break;
				// The negative button leaves with RESULT_OK and opens no details screen.
				case DialogInterface.BUTTON_NEGATIVE:
					setResult(RESULT_OK);
					finish();
					dialog.dismiss();
					break;
				}
			}
		}, DPResourceUtil.getString(this, R.string.pay_back_hint), DPResourceUtil.getString(this, R.string.pay_order_hint));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the details screen started with 50004 closes this screen too,
		// passing RESULT_OK on to its own caller.
		if(resultCode==RESULT_OK&&requestCode==50004){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Static and holding only a weak reference, so messages queued from the Alipay thread do not
	 * keep the activity reachable by themselves.
	 */
	static class MyHandler extends Handler {

		String orderId;
		
		WeakReference<DPPaymentMethodActivity> mActivity;

		MyHandler(DPPaymentMethodActivity activity,String orderId) {
			mActivity = new WeakReference<DPPaymentMethodActivity>(activity);
			this.orderId=orderId;
		}

		@Override
		public void handleMessage(Message msg) {
			DPPaymentMethodActivity theActivity = mActivity.get();
			// The raw result string is parsed before the switch, so every message must carry a
			// String in obj.
			Result result=new Result((String)msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN:
				DPLog.d(TAG, (String) msg.obj);
				// Result code "9000" is taken as success and routed through onNewIntent with the
				// same extras the other methods use; any other code only shows the result text as
				// a toast.
				if(result.getCode().equals("9000")){
					Intent intent=new Intent();
					intent.putExtra("orderId", orderId);
					intent.putExtra("payResult", "1");
					theActivity.onNewIntent(intent);
				}else{
					Toast.makeText(theActivity, result.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	/**
	 * Fetches the order with cmd "buyerOrderDetail"; on success orderModel is replaced only when
	 * the response both passes DPDealBaseResponse and contains an order.
	 */
	private void getOrderMethod(String token,String timeStamp,String orderId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerOrderDetail");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		ajaxParams.put("orderId", orderId);
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// The progress shown by initData is cancelled before the base class
						// reports the failure.
						DPPaymentMethodActivity.this.cancelLoadingProgress();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						DPLog.d(TAG, t);
						DPPaymentMethodActivity.this.cancelLoadingProgress();
						DPOrderDetailsResponse response = new DPOrderDetailsResponse(
								t);
						if (DPDealBaseResponse.differentResponse(response,
								DPPaymentMethodActivity.this)) {
							if(response.getOrder()!=null)
								orderModel=response.getOrder();
						}
					}
				});
	}
	
	
	/**
	 * Reports the payment with cmd "payOrder", sending orderId, the chosen payMode and a fresh
	 * timestamp.
	 */
	private void payOrderMethod(String token) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "payOrder");
		ajaxParams.put("orderId", orderId);
		ajaxParams.put("token", token);
		ajaxParams.put("payMode", payMode);
		ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(this) {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DPPaymentMethodActivity.this.cancelLoadingProgress();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						DPLog.d(TAG, t);
						DPPaymentMethodActivity.this.cancelLoadingProgress();
						DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(
								t);
						if (response != null) {
							// An "error" status with code -1 and exactly this message is also
							// counted as paid; any other response counts as paid only if
							// DPDealBaseResponse.differentResponse returns true.
							if (response.getStatus().equals("error")&&response.getCode()==-1&&response.getMessage().equals("订单状态不符")) {
								isPaySuccess = true;
							}else if (DPDealBaseResponse.differentResponse(response,
								DPPaymentMethodActivity.this)) {
								isPaySuccess = true;
							}
							if(isPaySuccess){
								showSuccessOrderPay();
							}
						}
					}
	});
  }
}
