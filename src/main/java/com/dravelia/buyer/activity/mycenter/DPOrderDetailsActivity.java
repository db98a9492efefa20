/*
 * Shows one buyer order: a receiver header, the goods list and a footer with number, time, status,
 * remarks and prices, loaded by the orderId passed in the launching Intent. onCreate reads the
 * extras, initView builds the views and starts getOrderMethod, and that request's success callback
 * stores the order, refreshes the right button, fills the header and footer, totals the goods and
 * swaps in a new adapter. The buttons shown depend on the order status, and each action is one
 * request: pay, remind the seller, confirm receipt or cancel. The success flags these requests set
 * become the "status" extra that back or home navigation returns to the caller.
 */
package com.dravelia.buyer.activity.mycenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.shoppingcart.DPPaymentMethodActivity;
import com.dravelia.buyer.adapter.DPOrderDetailAdapter;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPOrderDetailsResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * @ClassName: DPOrderDetailsActivity
 * @Description: 订单详情
 */
public class DPOrderDetailsActivity extends DPParentActivity implements OnClickListener {

	private static final String TAG = DPOrderDetailsActivity.class.getSimpleName();
	private ListView orderDetail;
	private View headerView, bottomView;
	private TextView headerName, headerPhone, headerAddress;
	private LinearLayout orderCheck;
	private Button orderOk;
	private TextView bottomName, bottomStatus, bottomTime, bottomRemarkForMe,
			bottomRemarkForSeller, orderTotal,order_detail_totalprice;
	/**
	 * Stays -1 when the "orderstatus" extra is absent; initView then builds no header, footer or
	 * adapter and starts no load. After each successful load it holds the server's status instead
	 * of the Intent's.
	 */
	private int orderstatus = -1;
	private String orderId = null;
	private DPOrderDetailAdapter adapter;
	/**
	 * Backs only the first, empty adapter; every successful load replaces the adapter with one
	 * over the response's own goods list.
	 */
	private ArrayList<DPGoodsModel> mGoodItems;
	private DPOrderModel order;

	/** UIUtil的实例 */
	private DPUIUtils uiUtil = DPUIUtils.getInstance();

	private Button orderCheckOk, orderCheckCancel;
	/**
	 * Set false only just before the reload that follows a payment result, so that a reload
	 * returning status 3 sets isPaySuccess once and then resets this to true.
	 */
	private boolean isChangeStatus;

	/** 判断是否确认了收货 */
	private boolean isComfirmChangeSuccess = false;
	/** 判断是否进行过了 付款操作 */
	private boolean isPaySuccess = false;
	/** 判断是否成功取消了订单 */
	private boolean isCancelOrderSuccess = false;

	/** 判断是否过了一个小时 */
	private boolean isHaveAHour = false;

	/** 用于处理 是否第一次点击事件 */
	private int firstClick = 0;
	private TextView order_detail_coupon_price;
	private RelativeLayout order_detail_remark_for_me_rl;
	
	/**
	 * Filled by showHeaderBottom with their resource prefixes (the total without one) and
	 * forwarded to DPDeliveryActivity; null until the first load succeeds.
	 */
	private String str_orderNum,str_orderTime,str_totalPrice;
	/**
	 * Sum of amount times price over goods whose showType is 1, rebuilt from zero on each load and
	 * shown in order_detail_totalprice, while orderTotal shows the server's total price.
	 */
	private double taltalPriceNotTruePrice;
	private TextView order_detail_activity_promotion_price,order_detail_hanyunfei_tv;
	/**
	 * Simple class name of the caller; when it equals DPPaymentMethodActivity's, leaving returns a
	 * bare RESULT_OK with no "status" extra.
	 */
	private String from;
	/**
	 * Created in initView; the reminder click sends it message 9000 when a reminder was already
	 * sent within the hour.
	 */
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar can be null, so each use of it is guarded.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.order_detail);

		orderId = getIntent().getStringExtra("orderid");
		orderstatus = getIntent().getIntExtra("orderstatus", -1);
		from = getIntent().getStringExtra("from");

		// 默认值为 true 即为进入不用改变订单状态
		isChangeStatus = true;

		// initView must run before showRefrshRightBtn and before any load, because it assigns the
		// views and the handler that the callbacks write to.
		initView();

		// At this point the right button follows the status from the Intent; each later load calls
		// it again with the server's status.
		showRefrshRightBtn();

	}
	/**
	 * 显示menu 右按钮
	 * @return void
	 */
	private void showRefrshRightBtn() {
		// rightButtonAndRightViewModel and rightTextBut come from DPParentActivity. Only status 1
		// (awaiting payment per transWord) gets a right button that can cancel the order; other
		// statuses pass 0 in place of a string resource.
		if(orderstatus==1) {
			rightButtonAndRightViewModel(getResources().getString(R.string.order_detail_title), R.string.order_item_btn_ok , false);
			rightTextBut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getId()==R.id.right_but_model) {
						// isCancelOrderSuccess is set only in the cancel request's success
						// callback, so after a cancel, further taps just show a toast and send
						// nothing.
						if(isCancelOrderSuccess) {
							DPUIUtils.getInstance().showToast(getApplicationContext(), "该订单已经取消");
						} else {
							DPUIUtils
							.getInstance()
							.showConfirmDialog(
									DPOrderDetailsActivity.this,
									"您是否要取消订单？",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_NEGATIVE:
												dialog.dismiss();
												break;
											case DialogInterface.BUTTON_POSITIVE:
												// The cancel request uses the current date as its
												// time stamp, like the other requests here.
												cancelOrderMethod(
														DPSharedPreferences.getInstance(
																DPOrderDetailsActivity.this).getStringDefaultValue(
																"token"),
														DPResourceUtil.getDateFormatString(
																new Date()), orderId);
												
												// The dialog closes as soon as the request is
												// started, not when its response comes back.
												dialog.dismiss();
												break;

											default:
												break;
											}

										}
									}, "取消", "确认");
						}
					}
					
				} 
			});
		} else {
			if (getSupportActionBar() != null) {
				rightButtonAndRightViewModel(getResources().getString(R.string.order_detail_title), 0, false); 
			}
		}
	}

	/**
	 * Home and the back key (onKeyDown) end the activity the same way, always with RESULT_OK.
	 * Coming from the payment screen gives no data; otherwise the first true flag picks the extra:
	 * confirmed gives "sended", paid or cancelled give "waitPay", and none gives "notchange".
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home :
				if(from!=null && from.equals(DPPaymentMethodActivity.class.getSimpleName())) {
						setResult(RESULT_OK);
						finish();	
					} else {
						// The order of checks decides the result when several flags are set; for
						// example, paying and then confirming receipt returns "sended".
						if (isComfirmChangeSuccess) {
							Intent intent = new Intent();
							intent.putExtra("status", "sended");
							setResult(RESULT_OK, intent);
							finish();
						} else if (isPaySuccess) {
							Intent intent = new Intent();
							intent.putExtra("status", "waitPay");
							setResult(RESULT_OK, intent);
							finish();
						} else if (isCancelOrderSuccess) {
							Intent intent = new Intent();
							intent.putExtra("status", "waitPay");
							setResult(RESULT_OK, intent);
							finish();
						}

						else {
							Intent intent = new Intent();
							intent.putExtra("status", "notchange");
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				
	            break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Consumes the back key by returning true, so the default back handling never runs; other
		// keys go to the superclass.
		if ( KeyEvent.KEYCODE_BACK == keyCode)
		{
		
			if(from!=null && from.equals(DPPaymentMethodActivity.class.getSimpleName())) {
				setResult(RESULT_OK);
				finish();	
			} else {
				if (isComfirmChangeSuccess) {
					Intent intent = new Intent();
					intent.putExtra("status", "sended");
					setResult(RESULT_OK, intent);
					finish();
				} else if (isPaySuccess) {
					Intent intent = new Intent();
					intent.putExtra("status", "waitPay");
					setResult(RESULT_OK, intent);
					finish();
				} else if (isCancelOrderSuccess) {
					Intent intent = new Intent();
					intent.putExtra("status", "waitPay");
					setResult(RESULT_OK, intent);
					finish();
				}

				else {
					Intent intent = new Intent();
					intent.putExtra("status", "notchange");
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} else {
			result =super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	/**
	 * Adds no menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Nothing is reloaded here; the order is fetched only in initView and after a RESULT_OK
	 * payment result.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * HandlerLeak is suppressed because the anonymous Handler below holds a reference to the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	private void initView() {
		orderDetail = (ListView) findViewById(R.id.order_detail_list);
		orderTotal = (TextView) findViewById(R.id.order_detail_total);
		order_detail_totalprice = (TextView) findViewById(R.id.order_detail_totalprice);
		order_detail_coupon_price = (TextView) findViewById(R.id.order_detail_coupon_price);
		order_detail_hanyunfei_tv=(TextView)findViewById(R.id.order_detail_hanyunfei_tv);
		order_detail_activity_promotion_price=(TextView)findViewById(R.id.order_detail_activity_promotion_price);
		orderCheck = (LinearLayout) findViewById(R.id.order_detail_check);
		orderOk = (Button) findViewById(R.id.order_detail_ok);
		// The three buttons start with this activity as their listener; showHeaderBottom replaces
		// some of those listeners depending on the order status.
		orderOk.setOnClickListener(this);

		orderCheckOk = (Button) findViewById(R.id.order_detail_check_ok);
		orderCheckOk.setOnClickListener(this);
		orderCheckCancel = (Button) findViewById(R.id.order_detail_check_cancel);
		orderCheckCancel.setOnClickListener(this);
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 9000 is sent only by the remind-seller click, for the case where a
				// reminder went out less than an hour ago.
				case 9000:
					DPUIUtils.getInstance().showToast(getApplicationContext(), "请于一个小时后再提醒发货");
					break;

				default:
					break;
				}
			};
		};
		// The request is only started here; its callback writes to the header and footer views
		// assigned further down in this block.
		if (orderstatus != -1) {
			if (orderId != null) {
				getOrderMethod(
						DPSharedPreferences.getInstance(DPOrderDetailsActivity.this)
								.getStringDefaultValue("token"),
						DPResourceUtil.getDateFormatString(new Date()), orderId);
			}
			headerView = LayoutInflater.from(DPOrderDetailsActivity.this).inflate(
					R.layout.order_detail_header, null);
			headerName = (TextView) headerView.findViewById(R.id.order_detail_name);
			headerPhone = (TextView) headerView.findViewById(R.id.order_detail_phone);
			headerAddress = (TextView) headerView
					.findViewById(R.id.order_detail_address);
			// Header and footer are added before setAdapter, which ListView requires on platform
			// versions below API 19.
			orderDetail.addHeaderView(headerView);
			bottomView = LayoutInflater.from(DPOrderDetailsActivity.this).inflate(
					R.layout.order_detail_bottom, null);
			bottomName = (TextView) bottomView.findViewById(R.id.order_detail_num);
			bottomStatus = (TextView) bottomView.findViewById(R.id.order_detail_status);
			bottomTime = (TextView) bottomView.findViewById(R.id.order_detail_time);
			bottomRemarkForMe = (TextView) bottomView
					.findViewById(R.id.order_detail_remark_for_me);
			bottomRemarkForSeller = (TextView) bottomView
					.findViewById(R.id.order_detail_remark_for_seller);
			
			order_detail_remark_for_me_rl = (RelativeLayout) bottomView
					.findViewById(R.id.order_detail_remark_for_me_rl);
			orderDetail.addFooterView(bottomView);

			// An empty list lets the header and footer appear before the response arrives.
			mGoodItems = new ArrayList<DPGoodsModel>();

			adapter = new DPOrderDetailAdapter(DPOrderDetailsActivity.this, mGoodItems);

			orderDetail.setAdapter(adapter);
		}

	}

	/**
	 * Needs order to be set and the header and footer views from initView; getOrderMethod's
	 * success callback calls it after storing the response's order. Buttons are set up only when
	 * the order has a number.
	 */
	public void showHeaderBottom() {
		headerName.setText(order.getReceiverName());
		headerAddress.setText(DPResourceUtil.getString(this,
				R.string.mycenter_receive_address)
				+ ":"
				+ order.getReceiverAddress());
		headerPhone.setText(DPResourceUtil.getString(this,R.string.telphone)
				+ order.getReceiverTel());
		if (order.getOrderNo() != null) {
			str_orderNum = DPResourceUtil.getString(this,R.string.order_detail_no_pre)
					+ order.getOrderNo();
			bottomName.setText(str_orderNum);
			// Status 1 keeps orderOk's listener from initView, which leads to the payment screen
			// in onClick. Statuses 2 and other values change neither button.
			if(order.getOrderStatus()==1) {
				orderOk.setVisibility(View.VISIBLE);
				orderOk.setText("立即付款");
				orderCheck.setVisibility(View.GONE);
			} else if(order.getOrderStatus() == 3 ) {
				orderOk.setVisibility(View.VISIBLE);
				orderOk.setText("提醒卖家发货");
				orderCheck.setVisibility(View.GONE);
				// Each load that returns status 3 attaches a new listener to orderOk, replacing
				// the activity's own.
				orderOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// firstClick only goes from 0 to 1, so isHaveAHour is cleared here just on
						// the first click in this activity instance. Trace: first click sends the
						// reminder and sets the flag; a second click within the hour sends message
						// 9000 instead.
						if(firstClick==0) {
							isHaveAHour = false;
							firstClick ++;
						}
						// Only a click that sends the reminder starts a thread that sleeps 3600000
						// ms (one hour) and then clears isHaveAHour.
						if(!isHaveAHour)
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3600000);
								} catch (InterruptedException e) {
									
									e.printStackTrace();
								}
								isHaveAHour = false;
							}
						}).start();
						// The flag is set before the request and nothing clears it on failure, so
						// a failed or offline reminder still blocks another one until the sleeping
						// thread clears it.
						if(!isHaveAHour) {
							isHaveAHour = true;
							remainSellerSendMethod(DPSharedPreferences.getInstance(DPOrderDetailsActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), orderId);
						}  else {
							handler.sendEmptyMessage(9000);
						}
				
								
						
					}

				});
				
			}else if (order.getOrderStatus() == 4) {
				// Status 4 shows the two-button row: orderCheckCancel becomes "confirm receipt"
				// and orderCheckOk becomes "view logistics".
				orderOk.setVisibility(View.GONE);
				orderCheck.setVisibility(View.VISIBLE);
				orderCheckCancel.setVisibility(View.VISIBLE);
				orderCheckCancel.setText("确认收货");
				orderCheckOk.setVisibility(View.VISIBLE);
				orderCheckCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog title reads "confirm payment"; the trimmed text the user
						// types is sent as the password of the confirm-receipt request.
						uiUtil.showUserInputDialog(
								DPOrderDetailsActivity.this, "确认付款",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The negative button does nothing here, but cancelDiaolog
										// below runs for every button, so the dialog closes either
										// way.
										switch (which) {
										case DialogInterface.BUTTON_NEGATIVE:

											break;
										case DialogInterface.BUTTON_POSITIVE:
											// Without an orderId no request is sent and the dialog
											// simply closes.
											if (orderId != null) {
												confirmReceiveMethod(
														DPSharedPreferences
																.getInstance(
																		DPOrderDetailsActivity.this)
																.getStringDefaultValue(
																		"token"),
														DPResourceUtil
																.getDateFormatString(new Date()),
														orderId,
														uiUtil.getUserInput()
																.trim());
											}
											break;

										default:
											break;
										}
										uiUtil.cancelDiaolog();
									}
								});
					}
				});
				orderCheckOk.setText("查看物流");
				orderCheckOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The time and order number passed on include their resource prefixes,
						// while totalPrice is the raw server total.
						Intent intent = new Intent(DPOrderDetailsActivity.this,
								DPDeliveryActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("time", str_orderTime);
						intent.putExtra("orderNum", str_orderNum);
						intent.putExtra("totalPrice", str_totalPrice);
						DPLog.d(TAG,"详情页将要跳到物流页面：orderId=" +orderId+"time="+str_orderTime+"orderNum="+str_orderNum+"totalPrice="+str_totalPrice);
						startActivity(intent);

					}
				});
			} else if (order.getOrderStatus() == 5) {
				// A completed order shows no action buttons.
				orderOk.setVisibility(View.GONE);
				orderCheck.setVisibility(View.GONE);
				orderCheckCancel.setVisibility(View.GONE);
				orderCheckOk.setVisibility(View.GONE);
			} else if (order.getOrderStatus() == 6) {
				// A cancelled order offers a cancel-reason screen; the seller's remark is the
				// reason when it is non-empty, otherwise a fixed "cancelled by the buyer" text.
				orderOk.setVisibility(View.VISIBLE);
				orderOk.setText("取消原因");
				orderOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DPOrderDetailsActivity.this,DPCancelOrderReasonActivity.class);
						intent.putExtra("orderNum", order.getOrderNo());
						intent.putExtra("orderTime", order.getCreatTime());
						if(order.getSellerRemark()!=null && !"".equals(order.getSellerRemark())) {
							intent.putExtra("cancelReason", order.getSellerRemark());
						} else {
							intent.putExtra("cancelReason", "买家自己取消");
						}
						startActivity(intent);
					}
				});
				orderCheck.setVisibility(View.GONE);
			}
		} else {
			// With no order number the status-dependent buttons are left as they were.
			bottomName.setText("");
		}
		if (order.getCreatTime() != null) {
			str_orderTime = DPResourceUtil.getString(this,
					R.string.order_detail_time_pre)
					+ order.getCreatTime();
			bottomTime.setText(str_orderTime);
		} else {
			bottomTime.setText("");
		}
		// transWord returns null outside 1 to 6, and string concatenation then shows the word
		// "null" after the prefix.
		bottomStatus.setText(DPResourceUtil.getString(this,
				R.string.order_detail_status_pre)
				+ transWord(order.getOrderStatus()));
		if (order.getBuyerRemark()!=null && !"".equals(order.getBuyerRemark())) {
			order_detail_remark_for_me_rl.setVisibility(View.VISIBLE);
			bottomRemarkForMe.setText(order.getBuyerRemark());
		} else {
			order_detail_remark_for_me_rl.setVisibility(View.GONE);
		}
		// The seller remark row is hidden for every status.
		bottomRemarkForSeller.setVisibility(View.GONE);
		str_totalPrice = (order.getTotalPrice().toString());
		// At this point the field still holds the sum from the previous load (0 on the first); the
		// callback computes the new sum afterwards and writes it again.
		order_detail_totalprice.setText(String.format("%.2f", taltalPriceNotTruePrice));
		// The total goes through its string form and back to double to get two decimals; for
		// example 12.5 shows as "12.50".
		orderTotal.setText(String.format("%.2f", Double.valueOf(str_totalPrice)));
		// Compared as text, so only exactly "0" hides the hanyunfei label; "0.00" would show it.
		if(order.getCarriage().equals("0")){
			order_detail_hanyunfei_tv.setVisibility(View.GONE);
		}else{
			order_detail_hanyunfei_tv.setVisibility(View.VISIBLE);
		}
		// Null or empty coupon and discount values leave the layout's text unchanged; other values
		// are parsed as doubles and printed with two decimals.
		if(order.getCouponPrice()!=null && !"".equals(order.getCouponPrice())) {
			order_detail_coupon_price.setText(String.format("%.2f", Double.valueOf(order.getCouponPrice())));
		}
		if(order.getDisCouponPrice()!=null && !"".equals(order.getDisCouponPrice())) {
			order_detail_activity_promotion_price.setText(String.format("%.2f", Double.valueOf(order.getDisCouponPrice())));
		}

	}

	/**
	 * Maps statuses 1 to 6 to the labels awaiting payment, awaiting review, awaiting shipment,
	 * awaiting receipt, completed and cancelled; any other value gives null.
	 */
	private String transWord(int type) {
		String categroy = null;
		switch (type) {
		case 1:
			categroy = "待付款";
			break;
		case 2:
			categroy = "待审核";
			break;
		case 3:
			categroy = "待发货";
			break;
		case 4 :
			categroy = "待收货";
			break;
		case 5 :
			categroy = "已完成";
			break;
		case 6 :
			categroy = "已取消";
			break;
		}
		return categroy;
	}

	@Override
	public void onClick(View v) {
		// Of the three buttons registered in initView, only order_detail_ok does anything here,
		// and only for status 1; the two check buttons fall to default.
		switch (v.getId()) {
		default :
			break;
		case R.id.order_detail_ok :
			if(order.getOrderStatus()==1) {
				Intent it = new Intent(DPOrderDetailsActivity.this,DPPaymentMethodActivity.class);
				it.putExtra("from", "ifstartneworderdetail");
				it.putExtra("method", "main_index");
				Bundle bundle = new Bundle();
				// The whole order is passed as a Parcelable, and request code 50003 ties the
				// result back to onActivityResult.
				bundle.putParcelable("orderModel", order);
				it.putExtras(bundle);
				startActivityForResult(it, 50003);
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// After a successful payment the order is reloaded with isChangeStatus false, so the
			// reload can mark isPaySuccess if the status has become 3.
			if(requestCode == 50003) {
				if (orderId != null) {
					isChangeStatus = false;
					getOrderMethod(DPSharedPreferences.getInstance(DPOrderDetailsActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), orderId);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @函数名：getOrderMethod
	 * @功能描述：查看指定订单的详细信息
	 */
	private void getOrderMethod(String customerId, String time, String orderid) {
		// 第一步检测网络 若无网络则弹出提示
		if (!DPHttpUtils.isNet(DPOrderDetailsActivity.this)) {
			DPUIUtils.getInstance().showToast(DPOrderDetailsActivity.this,
					R.string.yournethasproblem_pleasecheck_the_net);
		}

		else {
			// The request goes ahead only when judgeTokenIsNull returns true; when it returns
			// false this method does nothing further.
			boolean isNull = judgeTokenIsNull(DPOrderDetailsActivity.this, customerId);
			if (!isNull) {
			
			} else {
				showLoadingProgress(DPOrderDetailsActivity.this,
						R.string.dp_loading_tips);
				// Each key=value pair goes both into params and, as text, into list, and both are
				// handed to DPHttpUtils.
				ArrayList<String> list = new ArrayList<String>();
				AjaxParams params = new AjaxParams();
				params.put("cmd", "buyerOrderDetailNew");
				list.add("cmd=" + "buyerOrderDetailNew");
				params.put("token", customerId);
				list.add("token=" + customerId);
				params.put("timeStamp", time);
				list.add("timeStamp=" + time);
				params.put("orderId", orderid);
				list.add("orderId=" + orderid);

				DPHttpUtils.getResponseContent(list, "json", params,
						new AjaxCallBack<String>() {

							@Override
							public int getRate() {

								return super.getRate();
							}

							@Override
							public boolean isProgress() {

								return super.isProgress();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								super.onFailure(t, errorNo, strMsg);
								// On failure only the loading indicator is hidden; the views keep
								// their previous content.
								cancelLoadingProgress();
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

								Log.d(TAG, t);
								cancelLoadingProgress();
								DPOrderDetailsResponse response = new DPOrderDetailsResponse(
										t);

								// When differentResponse returns false, nothing in the views or
								// fields is updated.
								if (DPDealBaseResponse.differentResponse(
										response, DPOrderDetailsActivity.this)) {

									// getGoodsList() is logged here only when it is present.
									if (response.getGoodsList() != null) {
										DPLog.d(TAG, "the goods listsize="
												+ response.getGoodsList().size());
										DPLog.d(TAG, "the goods index one="
												+ response.getGoodsList().toString());
									}

									// A response without an order still refreshes the goods total
									// and the list, but leaves the header, footer and buttons
									// unchanged.
									if (response.getOrder() != null) {
										order = response.getOrder();
										//Tag，判断是不是待付款订单~~
										DPLog.i(TAG, "是不是待付款订单？："+response.getOrder().getOrderStatus());
										orderstatus = order.getOrderStatus();
										// Only the reload after a payment gets here with
										// isChangeStatus false; status 3 then counts as paid for
										// the result returned on exit.
										if (orderstatus == 3 && !isChangeStatus) {
											isChangeStatus = true;
											isPaySuccess = true;
										}
										// Both calls must come after order and orderstatus are
										// assigned, since they read those fields.
										showRefrshRightBtn();
										showHeaderBottom();
									}
									// 每次刷新重新累计商品总价
									taltalPriceNotTruePrice = 0;
									if (response.getGoodsList() != null) {

										for (int i = 0; i < response
												.getGoodsList().size(); i++) {
											if (response.getGoodsList().get(i)
													.getShowType() == 1) {
												// Amount is parsed as an integer and multiplied by
												// the price; for example amount 2 at price 9.5 adds
												// 19.0. Goods whose showType is not 1 add nothing.
												taltalPriceNotTruePrice += Double.valueOf(
														Integer.valueOf((response.getGoodsList().get(i).getAmount())).intValue()
														* response.getGoodsList().get(i).getPrice());	
											}
										}			
									}
									order_detail_totalprice.setText(String.format("%.2f", taltalPriceNotTruePrice));
									// A new adapter over the response's goods list replaces the
									// old one, so mGoodItems is no longer shown.
									adapter = new DPOrderDetailAdapter(DPOrderDetailsActivity.this, response
											.getGoodsList());
									orderDetail.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public AjaxCallBack<String> progress(boolean progress,
									int rate) {

								return super.progress(progress, rate);
							}
						});
			}
		}

	}

	/**
	 * 
	 * @函数名：confirmReceiveMethod
	 * @功能描述：确认收货
	 */

	private void confirmReceiveMethod(String customerId, String time,
			String orderid, String pass) {
		// 第一步检测网络 若无网络则弹出提示
		if (!DPHttpUtils.isNet(DPOrderDetailsActivity.this)) {
			DPUIUtils.getInstance().showToast(DPOrderDetailsActivity.this,
					R.string.yournethasproblem_pleasecheck_the_net);
		}

		else {
			// Same guard as getOrderMethod: the request is sent only when judgeTokenIsNull returns
			// true.
			boolean isNull = judgeTokenIsNull(DPOrderDetailsActivity.this, customerId);
			if (!isNull) {
			
			} else {
				showLoadingProgress(DPOrderDetailsActivity.this,
						R.string.dp_loading_tips);
				ArrayList<String> list = new ArrayList<String>();
				AjaxParams params = new AjaxParams();
				params.put("cmd", "buyerConfirmOrder");
				list.add("cmd=" + "buyerConfirmOrder");
				params.put("token", customerId);
				list.add("token=" + customerId);
				params.put("timeStamp", time);
				list.add("timeStamp=" + time);
				params.put("orderId", orderid);
				list.add("orderId=" + orderid);
				// The password is the text the user typed in the confirm dialog.
				params.put("password", pass);
				list.add("password=" + pass);

				DPHttpUtils.getResponseContent(list, "json", params,
						new AjaxCallBack<String>() {

							@Override
							public int getRate() {

								return super.getRate();
							}

							@Override
							public boolean isProgress() {

								return super.isProgress();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								super.onFailure(t, errorNo, strMsg);
								cancelLoadingProgress();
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

								Log.d(TAG, t);
								cancelLoadingProgress();
								DPOrderDetailsResponse response = new DPOrderDetailsResponse(
										t);

								if (DPDealBaseResponse.differentResponse(
										response, DPOrderDetailsActivity.this)) {
									// On success the buttons are hidden and the status text is set
									// to "completed" directly, with no reload, before the flag is
									// set.
									orderOk.setVisibility(View.GONE);
									orderCheck.setVisibility(View.GONE);
									orderCheckCancel.setVisibility(View.GONE);
									orderCheckOk.setVisibility(View.GONE);
									bottomStatus.setText("订单状态：已完成");
									isComfirmChangeSuccess = true;
									
									Intent it = new Intent(DPOrderDetailsActivity.this,DPChiefActivity.class);
									// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
									// existing DPChiefActivity in the task, and the "method" extra
									// asks it for the my-center view.
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									it.putExtra("method", "myCenter");
									startActivity(it);

								}
							}

							@Override
							public AjaxCallBack<String> progress(boolean progress,
									int rate) {

								return super.progress(progress, rate);
							}
						});
			}
		}
	}

	/**
	 * 
	 * @Title: remainSellerSendMethod
	 * @Description: 提醒卖家发货
	 * @return void 返回类型
	 */
	protected void remainSellerSendMethod(String token, String time,
			String orderid) {
		// 第一步检测网络 若无网络则弹出提示
		if (!DPHttpUtils.isNet(DPOrderDetailsActivity.this)) {
			DPUIUtils.getInstance().showToast(DPOrderDetailsActivity.this,
					R.string.yournethasproblem_pleasecheck_the_net);
		}

		else {
			boolean isNull = judgeTokenIsNull(DPOrderDetailsActivity.this, token);
			if (!isNull) {
			
			} else {
				showLoadingProgress(DPOrderDetailsActivity.this,
						R.string.dp_loading_tips);
				ArrayList<String> list = new ArrayList<String>();
				AjaxParams params = new AjaxParams();
				params.put("cmd", "remindSeller");
				list.add("cmd=" + "remindSeller");
				params.put("token", token);
				list.add("token=" + token);
				params.put("timeStamp", time);
				list.add("timeStamp=" + time);
				params.put("orderId", orderId);
				list.add("orderId=" + orderId);

				DPHttpUtils.getResponseContent(list, "json", params,
						new AjaxCallBack<String>() {

							@Override
							public int getRate() {

								return super.getRate();
							}

							@Override
							public boolean isProgress() {

								return super.isProgress();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								super.onFailure(t, errorNo, strMsg);
								cancelLoadingProgress();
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

								Log.d(TAG, t);
								cancelLoadingProgress();
								// Only the base response is parsed, since a reminder returns no
								// order data; success just shows a "seller reminded" toast.
								DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(
										t);

								if (DPDealBaseResponse.differentResponse(
										response, DPOrderDetailsActivity.this)) {

									DPUIUtils
											.getInstance()
											.showToast(
													getApplicationContext(),
													"已经提醒卖家发货");

								}
							}

							@Override
							public AjaxCallBack<String> progress(boolean progress,
									int rate) {

								return super.progress(progress, rate);
							}
						});
			}
		}

	}

	/**
	 * 
	 * @Title: cancelOrderMethod
	 * @Description: 买家取消订单
	 * @return void 返回类型
	 */
	protected void cancelOrderMethod(String token, String time,
			String orderid) {
		// 第一步检测网络 若无网络则弹出提示
		if (!DPHttpUtils.isNet(DPOrderDetailsActivity.this)) {
			DPUIUtils.getInstance().showToast(DPOrderDetailsActivity.this,
					R.string.yournethasproblem_pleasecheck_the_net);
		}

		else {
			boolean isNull = judgeTokenIsNull(DPOrderDetailsActivity.this, token);
			if (!isNull) {
			
			} else {
				showLoadingProgress(DPOrderDetailsActivity.this,
						R.string.dp_loading_tips);
				ArrayList<String> list = new ArrayList<String>();
				AjaxParams params = new AjaxParams();
				params.put("cmd", "buyerCancelOrder");
				list.add("cmd=" + "buyerCancelOrder");
				params.put("token", token);
				list.add("token=" + token);
				params.put("timeStamp", time);
				list.add("timeStamp=" + time);
				params.put("orderId", orderId);
				list.add("orderId=" + orderId);

				DPHttpUtils.getResponseContent(list, "json", params,
						new AjaxCallBack<String>() {

							@Override
							public int getRate() {

								return super.getRate();
							}

							@Override
							public boolean isProgress() {

								return super.isProgress();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								super.onFailure(t, errorNo, strMsg);
								cancelLoadingProgress();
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

								Log.d(TAG, t);
								cancelLoadingProgress();
								DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(
										t);

								if (DPDealBaseResponse.differentResponse(
										response, DPOrderDetailsActivity.this)) {
									DPUIUtils
									.getInstance()
									.showToast(
											getApplicationContext(),
											"成功取消订单");

									// The flag is set before the navigation, and it makes the
									// right button show a toast instead of asking again.
									isCancelOrderSuccess = true;
									Intent it = new Intent(DPOrderDetailsActivity.this,DPChiefActivity.class);
									it.putExtra("method", "myCenter");
									// Same navigation as after confirming receipt: clear back to
									// DPChiefActivity on its my-center view.
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);

								}
							}

							@Override
							public AjaxCallBack<String> progress(boolean progress,
									int rate) {

								return super.progress(progress, rate);
							}
						});
			}
		}

	}
}
