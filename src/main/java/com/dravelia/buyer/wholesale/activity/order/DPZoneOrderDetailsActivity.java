/*
 * Shows one zone order fetched from the server and lets the buyer act on it according to its
 * status. onCreate reads the order id and status from the intent and sets up the action bar. When
 * a status was passed, initView wraps an expandable list in header and footer views and requests
 * the order through getOrderMethod. That callback stores the returned DPOrderModel, rebuilds the
 * action bar in refreshLeftBtn, fills the views and buttons in showHeaderBottom, and sets a new
 * adapter whose groups are goods and whose children are their SKUs. Cancel, remind-seller and
 * confirm-receipt requests send cmd, token, timeStamp and orderId both as AjaxParams and as
 * "name=value" strings through DPHttpUtils; cancel and confirm finish with RESULT_OK.
 */
package com.dravelia.buyer.wholesale.activity.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.activity.mycenter.DPCancelOrderReasonActivity;
import com.dravelia.buyer.activity.mycenter.DPDeliveryActivity;
import com.dravelia.buyer.activity.shoppingcart.DPPaymentMethodActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPOrderDetailsResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneOrderDetailsResponse;

import java.util.ArrayList;
import java.util.Date;

/**
 * 专区订单详情
 */
public class DPZoneOrderDetailsActivity extends DPParentActivity implements
		OnClickListener
{
	/**
	 * Log tag from the simple class name, used by every DPLog call in this activity.
	 */
	private static final String TAG = DPZoneOrderDetailsActivity.class
			.getSimpleName();

	/**
	 * Status that refreshLeftBtn reads: first the intent's orderstatus extra, then the fetched
	 * order's status; only the value 1 adds the cancel button to the action bar.
	 */
	private int isWaitPay;
	/**
	 * Shows one group per good and one child row per SKU; initView adds the header and footer
	 * views around it.
	 */
	private ExpandableListView orderDetail;
	private View headerView;
	private View bottomView;

	/**
	 * Empty list for the first adapter, so the list can draw before the server answers;
	 * getOrderMethod replaces the adapter instead of filling this list.
	 */
	private ArrayList<DPZoneGoodsModel> mGoodItems;
	private ExpandableAdapter mExpandAdapter;

	private TextView headerName;
	private TextView headerAddress;
	private TextView headerPhone;

	private TextView bottomName;
	private TextView bottomTime; // 订单时间
	private TextView bottomStatus;
	private TextView bottomRemarkForMe;
	private TextView bottomRemarkForSeller;
	private TextView tv_seller_name; // 联系卖家图标右边的卖家名字
	private LinearLayout contact_seller_for_message; // 联系卖家层
	
	private TextView contact_seller_for_phone;

	private TextView contact_for_message_text; // 联系卖家的文字
	
	private LinearLayout orderCheck;

	private TextView orderTotal;

	private Button orderOk; // 待付款的立即付款，待发货的提醒发货，已取消的取消原因
	private Button orderCheckCancel; // 待收货的确认收货
	private Button orderCheckOk; // 待收货的物流查询

	/**
	 * -1 means the intent had no orderstatus extra; in that case initView neither fetches the
	 * order nor builds the header, footer or adapter.
	 */
	private int orderstatus = -1;
	/**
	 * Assigned only in getOrderMethod's success callback; showHeaderBottom and the pay branch of
	 * onClick dereference it, so they depend on a fetch having succeeded.
	 */
	private DPOrderModel order;
	/**
	 * Read from the intent's orderid extra; every request sends it as orderId.
	 */
	private String orderId = null;
	/**
	 * Caller tag from the intent; when it equals DPPaymentMethodActivity's simple name, leaving by
	 * home or back reports RESULT_OK.
	 */
	private String from;

	/**
	 * These three flags are set by the confirm, fetch and cancel callbacks; if any of them is
	 * true, home or back navigation reports RESULT_OK.
	 */
	private boolean isComfirmChangeSuccess = false;
	private boolean isPaySuccess = false;
	private boolean isCancelOrderSuccess = false;

	/**
	 * Gate for the remind-seller button. A sent reminder sets it to true, and the one-hour sleeper
	 * thread started on that tap clears it. While it is true, a tap only posts message 9000, which
	 * shows the wait toast.
	 */
	private boolean isHaveAHour = false;
	/**
	 * Counts the first tap on the remind button, which forces the gate open once.
	 */
	private int firstClick = 0;
	/**
	 * Main-thread handler created in initView: what 9000 shows the wait toast, and what 10001 asks
	 * the user to confirm a call to the seller.
	 */
	Handler handler;
	// 各商品单价乘数量的累计总价
	private double taltalPriceNotTruePrice;

	// 点击物流时候，传递给物流页面的值
	private String str_orderId;
	/**
	 * showHeaderBottom sets the time and number only when the order has a creation time or order
	 * number, and sets the total every time; until then these are null on the logistics page.
	 */
	private String str_orderTime;
	private String str_orderNum;
	private String str_totalPrice;

	/**
	 * Copies of the seller's name and phone, taken in showHeaderBottom only when the order has
	 * them.
	 */
	private String str_sellerName;
	private String str_sellerTel;

	/**
	 * Reads all intent extras before refreshLeftBtn and initView, because both branch on the
	 * status values. str_orderId mirrors orderId for the logistics page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Same extra as orderstatus below; reading it first lets the first action bar already
		// offer cancelling for status 1.
		isWaitPay = getIntent().getIntExtra("orderstatus", -1);
		setContentView(R.layout.zone_order_detail);
		orderId = getIntent().getStringExtra("orderid");
		str_orderId = orderId;
		orderstatus = getIntent().getIntExtra("orderstatus", -1);
		from = getIntent().getStringExtra("from");
		refreshLeftBtn();
		initView();
	}

	/**
	 * Builds the action bar title and right button from isWaitPay. It runs from onCreate with the
	 * intent's status and again after each successful fetch with the server's status. A tap on the
	 * status-1 right button asks for confirmation and then calls cancelOrderMethod.
	 */
	private void refreshLeftBtn()
	{

		if (isWaitPay == 1)
		{ // 待付款订单可取消
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			rightButtonAndRightViewModel(getResources().getString(
					R.string.order_detail_title), R.string.zone_order_cancel,
					false);
			rightTextBut.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					DPUIUtils.getInstance().showConfirmDialog(
							DPZoneOrderDetailsActivity.this, "您是否要取消订单？",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									switch (which)
									{
										case AlertDialog.BUTTON_NEGATIVE:
											dialog.dismiss();
											break;
										case AlertDialog.BUTTON_POSITIVE:
											// The progress dialog is shown before the request;
											// cancelOrderMethod hides it in its network callbacks
											// and on its early returns for no network or no token.
											showLoadingProgress(
													DPZoneOrderDetailsActivity.this,
													R.string.dp_loading_tips);
											// Passes the stored token, the current time formatted
											// by DPResourceUtil and this order's id; if the server
											// accepts, the callback marks the order cancelled and
											// finishes.
											cancelOrderMethod(
													DPSharedPreferences
															.getInstance(
																	DPZoneOrderDetailsActivity.this)
															.getStringDefaultValue("token"),
													DPResourceUtil
															.getDateFormatString(new Date()),
													orderId);
											dialog.dismiss();
											break;
										default:
											break;
									}
								}
							}, "取消", "确认");

				}

			});

		} else
		{
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setIcon(R.drawable.app_back_forward);
				rightButtonAndRightViewModel(getResources().getString(
						R.string.order_detail_title), 0, false);
			}
		}
	}

	// 右侧菜单键
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No menu resource is inflated; returning true keeps the options menu enabled so the home
		// item still reaches onOptionsItemSelected.
		return true;
	}

	// 响应item
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean callResult;
		switch (item.getItemId())
		{
			case android.R.id.home:

				if (from != null
						&& from.equals(DPPaymentMethodActivity.class
								.getSimpleName()))
				{
					setResult(RESULT_OK);
					finish();
				} else
				{
					if (isComfirmChangeSuccess)
					{
						setResult(RESULT_OK);
						finish();
						return true;
					}
					if (isPaySuccess)
					{
						setResult(RESULT_OK);
						finish();
						return true;
					}
					if (isCancelOrderSuccess)
					{
						setResult(RESULT_OK);
						finish();
						return true;

					}
					finish();
					return true;
				}
				// The payment-page branch reaches this break, so after finishing it also passes
				// the home item to the parent handler.
				break;
			default:
				break;
		}
		callResult = super.onOptionsItemSelected(item);
		return callResult;
	}

	/**
	 * Applies the home-button rule to the back key: RESULT_OK is set for the same cases, and then
	 * the parent handles the key. Every other key goes straight to the parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (from != null
					&& from.equals(DPPaymentMethodActivity.class.getSimpleName()))
			{
				setResult(RESULT_OK);
			} else
			{
				if (isComfirmChangeSuccess)
				{
					setResult(RESULT_OK);
					return super.onKeyDown(keyCode, event);
				}
				if (isPaySuccess)
				{
					setResult(RESULT_OK);
					return super.onKeyDown(keyCode, event);
				}
				if (isCancelOrderSuccess)
				{
					setResult(RESULT_OK);
					return super.onKeyDown(keyCode, event);
				}
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Request code 50003 is the payment page opened from onClick; a RESULT_OK return fetches the
	 * order again so the status and buttons show the payment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// 从支付页面返回后刷新订单
		if (resultCode == RESULT_OK
				&& requestCode == 50003)
		{
			if (orderId != null)
			{
				getOrderMethod(DPSharedPreferences
						.getInstance(DPZoneOrderDetailsActivity.this)
						.getStringDefaultValue("token"), DPResourceUtil
						.getDateFormatString(new Date()), orderId);
				
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the bottom buttons and creates the handler. Only when the intent had a status does it
	 * start the detail request and build the list: a header with the receiver fields, a footer
	 * with order number, time, status, remarks and seller contacts, and an adapter over an empty
	 * list. The request starts before the header and footer are inflated; its callback fills them
	 * through showHeaderBottom.
	 */
	@SuppressLint("HandlerLeak")
	private void initView()
	{

		orderDetail = (ExpandableListView) findViewById(R.id.zone_order_detail_list);
		// Removes the default expand arrow, since each group row draws its own up or down
		// indicator in getGroupView.
		orderDetail.setGroupIndicator(null);
		orderTotal = (TextView) findViewById(R.id.zone_order_detail_total);

		orderCheck = (LinearLayout) findViewById(R.id.zone_order_detail_check);

		orderOk = (Button) findViewById(R.id.zone_order_detail_ok);
		// All three bottom buttons start with this activity as their listener; showHeaderBottom
		// later replaces it for some statuses.
		orderOk.setOnClickListener(this);

		orderCheckOk = (Button) findViewById(R.id.zone_order_detail_check_ok);
		orderCheckOk.setOnClickListener(this);
		orderCheckCancel = (Button) findViewById(R.id.zone_order_detail_check_cancel);
		orderCheckCancel.setOnClickListener(this);
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				super.handleMessage(msg);

				switch (msg.what)
				{
					case 9000:
						DPUIUtils.getInstance().showToast(
								getApplicationContext(), "请于一个小时后再提醒发货");
						break;
					// Posted by a tap on the seller phone text. A confirmed call dials the number
					// that text holds; blank text places no call.
					case 10001:
						DPUIUtils.getInstance().showConfirmDialog(
								DPZoneOrderDetailsActivity.this,
								"您确定要拨打电话联系卖家吗？",
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{

										if (which == AlertDialog.BUTTON_NEGATIVE)
										{
											DPUIUtils.getInstance()
													.cancelDiaolog();

										} else if (which == AlertDialog.BUTTON_POSITIVE)
										{
											DPUIUtils.getInstance()
													.cancelDiaolog();

											String inputStr = contact_seller_for_phone
													.getText().toString();

											if (inputStr.trim().length() != 0)
											{
												// ACTION_CALL dials at once without showing the
												// dialer, and the platform requires the CALL_PHONE
												// permission for it.
												Intent phoneIntent = new Intent(
														"android.intent.action.CALL",
														Uri.parse("tel:"
																+ inputStr));
												startActivity(phoneIntent);
											}

										}
									}
								});
						break;

				}
			}
		};

		DPLog.d(TAG, "order status:"
				+ getIntent().getIntExtra("status", -1));

		// -1 is the default passed to getIntExtra, so the list is built only when a status extra
		// arrived.
		if (orderstatus != -1)
		{
			if (orderId != null)
			{
				// getOrderMethod dismisses this loading dialog in its callbacks and on its early
				// returns.
				showLoadingProgress(this, R.string.dp_loading_tips);
				getOrderMethod(
						DPSharedPreferences.getInstance(this)
								.getStringDefaultValue("token"), DPResourceUtil
								.getDateFormatString(new Date()), str_orderId);
			}

			headerView = LayoutInflater.from(this).inflate(
					R.layout.zone_order_detail_header, null);
			headerName = (TextView) headerView
					.findViewById(R.id.zone_order_detail_name);
			headerPhone = (TextView) headerView
					.findViewById(R.id.zone_order_detail_phone);
			headerAddress = (TextView) headerView
					.findViewById(R.id.zone_order_detail_address);
			// The header and footer are added before setAdapter below; older list versions require
			// that order.
			orderDetail.addHeaderView(headerView);

			bottomView = LayoutInflater.from(this).inflate(
					R.layout.zone_order_detail_bottom, null);
			bottomName = (TextView) bottomView
					.findViewById(R.id.zone_order_detail_num);
			bottomStatus = (TextView) bottomView
					.findViewById(R.id.zone_order_detail_status);
			bottomTime = (TextView) bottomView
					.findViewById(R.id.zone_order_detail_time);
			bottomRemarkForMe = (TextView) bottomView
					.findViewById(R.id.zone_order_detail_remark_for_me);
			bottomRemarkForSeller = (TextView) bottomView
					.findViewById(R.id.zone_order_detail_remark_for_seller);
			
			tv_seller_name = (TextView) bottomView
					.findViewById(R.id.zone_tv_seller_name);

			contact_seller_for_message = (LinearLayout) bottomView
					.findViewById(R.id.zone_contact_seller_for_message);
			contact_seller_for_phone = (TextView) bottomView
					.findViewById(R.id.zone_contact_seller_for_phone);
			contact_for_message_text = (TextView) bottomView
					.findViewById(R.id.zone_contact_for_message_text);
			

			orderDetail.addFooterView(bottomView);

			mGoodItems = new ArrayList<DPZoneGoodsModel>();
			mExpandAdapter = new ExpandableAdapter(this, mGoodItems);
			orderDetail.setAdapter(mExpandAdapter);

		}
	}

	/**
	 * Fills the header and footer from order and sets up the bottom bar by status. Status 1 shows
	 * the pay button handled in onClick, 3 a remind-seller button, 4 confirm-receipt and
	 * logistics, and 6 a cancel-reason button; 2 and 5 hide every action. The status branch sits
	 * inside the order-number check, so an order without a number, or with a status outside 1 to
	 * 6, leaves the buttons unchanged. Call it only after order is set.
	 */
	public void showHeaderBottom()
	{

		headerName.setText(order.getReceiverName());
		headerAddress.setText(order.getReceiverAddress());
		headerPhone.setText(order.getReceiverTel());
		if (order.getOrderNo() != null)
		{
			str_orderNum = DPResourceUtil
					.getString(this, R.string.order_detail_no_pre)
					+ order.getOrderNo();
			bottomName.setText(str_orderNum);

			if (order.getOrderStatus() == 1)
			{
				orderOk.setVisibility(View.VISIBLE);
				orderOk.setText("立即付款");
				// Puts this activity back as the listener, because an earlier render as status 3
				// or 6 may have replaced it with an inner listener.
				orderOk.setOnClickListener(this);
				orderCheck.setVisibility(View.GONE);
				orderCheckCancel.setVisibility(View.GONE);
				orderCheckCancel.setText("确认收货");
				orderCheckOk.setVisibility(View.GONE);
				orderCheckOk.setText("物流查询");
			} else if (order.getOrderStatus() == 2)
			{
				orderOk.setVisibility(View.GONE);
				orderCheck.setVisibility(View.GONE);
				orderCheckCancel.setVisibility(View.GONE);
				orderCheckOk.setVisibility(View.GONE);
			} else if (order.getOrderStatus() == 3)
			{
				orderOk.setVisibility(View.VISIBLE);
				orderOk.setText("提醒卖家发货");
				orderCheck.setVisibility(View.GONE);
				orderCheckCancel.setVisibility(View.GONE);
				orderCheckOk.setVisibility(View.GONE);
				orderOk.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The background thread sleeps one hour and then clears the gate. Only a
						// tap that sends the reminder starts such a thread.
						if (firstClick == 0)
						{
							// Forcing the gate open on the first tap means the first reminder is
							// sent.
							isHaveAHour = false;
							firstClick++;
						}
						if (!isHaveAHour)
						{
							new Thread(new Runnable()
							{

								@Override
								public void run()
								{
									try
									{
										Thread.sleep(3600 * 1000);
									} catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									isHaveAHour = false;

								}
							}).start();
						}
						// Example: tap 1 sends the reminder and closes the gate; tap 2 within the
						// hour only shows the toast; after the sleeper clears the gate, tap 3
						// sends again and starts a new sleeper.
						if (!isHaveAHour)
						{
							isHaveAHour = true;
							showLoadingProgress(
									DPZoneOrderDetailsActivity.this,
									R.string.dp_loading_tips);
							remainSellerSendMethod(
									DPSharedPreferences
											.getInstance(
													DPZoneOrderDetailsActivity.this)
											.getStringDefaultValue("token"),
									DPResourceUtil
											.getDateFormatString(new Date()),
									orderId);
						} else
						{
							handler.sendEmptyMessage(9000);
						}
					}
				});
			} else if (order.getOrderStatus() == 4)
			{
				orderOk.setVisibility(View.GONE);
				orderCheck.setVisibility(View.VISIBLE);
				orderCheckCancel.setVisibility(View.VISIBLE);
				orderCheckCancel.setText("确认收货");
				orderCheckOk.setVisibility(View.VISIBLE);

				// Confirming receipt opens an input dialog; the trimmed input goes to
				// buyerConfirmOrder as the password parameter.
				orderCheckCancel.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						DPUIUtils.getInstance().showUserInputDialog(
								DPZoneOrderDetailsActivity.this, "确认付款",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{
										if (which == AlertDialog.BUTTON_NEGATIVE)
										{

										} else if (which == AlertDialog.BUTTON_POSITIVE)
										{
											// Needs an order id and a true result from
											// judgeTokenIsNull, the same check the other request
											// methods use before going on; otherwise the dialog
											// only closes.
											if ((orderId != null)
													&& judgeTokenIsNull(
															DPZoneOrderDetailsActivity.this,
															token))
											{
												showLoadingProgress(
														DPZoneOrderDetailsActivity.this,
														R.string.dp_loading_tips);

												confirmReceiveMethod(
														DPSharedPreferences
																.getInstance(
																		DPZoneOrderDetailsActivity.this)
																.getStringDefaultValue("token"),
														DPResourceUtil
																.getDateFormatString(new Date(
																		0)),
														orderId,
														DPUIUtils
																.getInstance()
																.getUserInput()
																.trim());
											}
										}
										// Runs for either button, after any request has been
										// started.
										DPUIUtils.getInstance().cancelDiaolog();
									}
								});
					}
				});

				orderCheckOk.setText("物流查询");
				// Passes the values saved by the last render; str_orderId comes from the intent,
				// not from the server.
				orderCheckOk.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(
								DPZoneOrderDetailsActivity.this,
								DPDeliveryActivity.class);
						intent.putExtra("orderId", str_orderId);
						intent.putExtra("time", str_orderTime);
						intent.putExtra("orderNum", str_orderNum);
						intent.putExtra("totalPrice", str_totalPrice);

						DPLog.d(TAG, "详情页将要跳到物流页面：orderId=" + str_orderId
								+ "time=" + str_orderTime + "orderNum="
								+ str_orderNum + "totalPrice=" + str_totalPrice);

						startActivity(intent);
					}
				});
			} else if (order.getOrderStatus() == 5)
			{
				orderOk.setVisibility(View.GONE);
				orderCheck.setVisibility(View.GONE);
				orderCheckCancel.setVisibility(View.GONE);
				orderCheckOk.setVisibility(View.GONE);

			} else if (order.getOrderStatus() == 6)
			{
				orderOk.setVisibility(View.VISIBLE);
				orderOk.setText("取消原因");
				orderOk.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = null;

						intent = new Intent(DPZoneOrderDetailsActivity.this,
								DPCancelOrderReasonActivity.class);
						intent.putExtra("orderNum", order.getOrderNo());
						intent.putExtra("orderTime", order.getCreatTime());

						// The reason shown is the seller's remark when it is non-empty, and
						// otherwise a fixed text saying the buyer cancelled.
						if (order.getSellerRemark() != null
								&& !"".equals(order.getSellerRemark()))
						{
							intent.putExtra("cancelReason",
									order.getSellerRemark());
						} else
						{
							intent.putExtra("cancelReason", "买家自己取消");
						}

						startActivity(intent);
					}
				});
				orderCheck.setVisibility(View.GONE);
				orderCheckCancel.setVisibility(View.GONE);
				orderCheckOk.setVisibility(View.GONE);
			}
		} else
		{
			// Without an order number, the number text is cleared and the bottom buttons are left
			// as they were.
			bottomName.setText("");
		}

		if (order.getCreatTime() != null)
		{
			str_orderTime = DPResourceUtil.getString(this,
					R.string.order_detail_time_pre) + order.getCreatTime();

			bottomTime.setText(str_orderTime);
		} else
		{
			bottomTime.setText("");
		}

		if (order.getSellerName() != null)
		{
			str_sellerName = order.getSellerName();
			tv_seller_name.setText(str_sellerName);
		} else
		{
			tv_seller_name.setText("");
		}
		
		// The dial listener is attached only when a phone number exists; message 10001 asks for
		// confirmation before dialing.
		if (order.getSellerTel() != null)
		{
			str_sellerTel = order.getSellerTel();
			contact_seller_for_phone.setText(str_sellerTel);
			contact_seller_for_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(10001);
				}
			});
		
			
		} else
		{
			contact_seller_for_phone.setText("");
		}
		
		
		contact_for_message_text.setText("联系卖家");
		
		contact_seller_for_message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent noticeMessage = new Intent(
						DPZoneOrderDetailsActivity.this,
						DPChatMessageActivity.class);
				DPMessageIndex clickItem = new DPMessageIndex();
				// The chat index id joins the stored owner value and the seller id as strings; for
				// example owner "u1" and seller "s9" give "u1s9".
				clickItem.setId(DPSharedPreferences.getInstance(
						DPZoneOrderDetailsActivity.this)
						.getStringDefaultValue("owner")
						+ order.getSellerId());
				clickItem.setUserId(order.getSellerId());
				clickItem.setUserName(order.getSellerName());
				noticeMessage.putExtra("chatperson", clickItem);
				startActivity(noticeMessage);
			}
		});
		
		// transWord gives null for a status outside 1 to 6, and string concatenation shows that as
		// "null".
		bottomStatus.setText(DPResourceUtil.getString(this,
				R.string.order_detail_status_pre)
				+ transWord(order.getOrderStatus()));

		if ((order.getBuyerRemark() != null)
				&& !"".equals(order.getBuyerRemark()))
		{
			bottomRemarkForMe.setText("我的备注:"
					+ order.getBuyerRemark());
		} else
		{
			// The view is hidden rather than cleared, and nothing in this activity shows it again
			// on a later render.
			bottomRemarkForMe.setVisibility(View.GONE);
		}

		bottomRemarkForSeller.setVisibility(View.GONE);
		// The total goes through toString and Double.valueOf and is shown with two decimals; for
		// example 12.5 shows as 12.50.
		str_totalPrice = order.getTotalPrice().toString();
		orderTotal.setText(String.format("%.2f",
				(Double.valueOf((str_totalPrice)))));
	}

	/**
	 * Sends the remindSeller command. The no-network and no-token returns dismiss the loading
	 * dialog the caller showed. Each parameter goes into AjaxParams and as a "name=value" string
	 * into arrayMD5, and DPHttpUtils receives both. The token sent is the inherited field checked
	 * by judgeTokenIsNull.
	 */
	protected void remainSellerSendMethod(String sellerToken,
			final String timeStamp, String orderId)
	{
		// 判断网络是否打开
		if (!DPHttpUtils.isNet(this))
		{
			cancelLoadingProgress();
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);
			return;
		}
		// 判断token是否为空
		if (!judgeTokenIsNull(this, token))
		{
			cancelLoadingProgress();
			return;
		}

		// 正式构建URL请求
		// MD5参数
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 创建请求参数类
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "remindSeller");
		arrayMD5.add("cmd=remindSeller");

		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);

		ajaxParams.put("orderId", orderId);
		arrayMD5.add("orderId=" + orderId);

		// 网络请求
		DPHttpUtils.getResponseContent(arrayMD5,
				"json", ajaxParams,
				new AjaxCallBack<String>()
				{
					@Override
					public int getRate()
					{
						return super.getRate();
					}

					@Override
					public boolean isProgress()
					{
						return super.isProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						// A failure only dismisses the dialog; no message is shown and the remind
						// gate stays closed until the sleeper clears it.
						cancelLoadingProgress();
					}

					@Override
					public void onLoading(long count, long current)
					{
						super.onLoading(count, current);
					}

					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);

						DPLog.d(TAG, t);
						cancelLoadingProgress();
						DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(
								t);
						// The confirmation toast appears only when differentResponse accepts the
						// response.
						if (DPDealBaseResponse.differentResponse(response,
								DPZoneOrderDetailsActivity.this))
						{
							DPUIUtils.getInstance().showToast(
									getApplicationContext(),
									"已经提醒卖家发货");
							
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate)
					{
						return super.progress(progress, rate);
					}
				});
	}

	/**
	 * Sends buyerCancelOrder in the same way as the reminder, with the same early returns and the
	 * inherited token field.
	 */
	protected void cancelOrderMethod(String buyerToken,
			final String timeStamp, String orderId)
	{
		// 判断网络是否打开
		if (!DPHttpUtils.isNet(this))
		{
			cancelLoadingProgress();
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);
			return;
		}
		// 判断token是否为空
		if (!judgeTokenIsNull(this, token))
		{
			cancelLoadingProgress();
			return;
		}

		// 正式构建URL请求
		// MD5参数
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 创建请求参数类
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerCancelOrder");
		arrayMD5.add("cmd=buyerCancelOrder");

		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);

		ajaxParams.put("orderId", orderId);
		arrayMD5.add("orderId=" + orderId);

		// 网络请求
		DPHttpUtils.getResponseContent(arrayMD5,
				"json", ajaxParams,
				new AjaxCallBack<String>()
				{
					@Override
					public int getRate()
					{
						return super.getRate();
					}

					@Override
					public boolean isProgress()
					{
						return super.isProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						cancelLoadingProgress();
					}

					@Override
					public void onLoading(long count, long current)
					{
						super.onLoading(count, current);
					}

					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);

						DPLog.d(TAG, t);
						cancelLoadingProgress();
						DPJsonOrXmlBaseResponse response = new DPJsonOrXmlBaseResponse(
								t);
						if (DPDealBaseResponse.differentResponse(response,
								DPZoneOrderDetailsActivity.this))
						{
							DPUIUtils.getInstance().showToast(
									getApplicationContext(),
									"成功取消订单");

							// If the server accepts, the buttons are hidden, the status is set to
							// cancelled and isCancelOrderSuccess is set before finishing with
							// RESULT_OK, so the caller can refresh.
							orderOk.setVisibility(View.GONE);
							orderCheck.setVisibility(View.GONE);
							orderCheckCancel.setVisibility(View.GONE);
							orderCheckOk.setVisibility(View.GONE);
							bottomStatus.setText("订单状态：已取消");
							isCancelOrderSuccess = true;
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate)
					{
						return super.progress(progress, rate);
					}
				});
	}

	/**
	 * Turns status codes 1 to 6 into their display words; any other code returns null.
	 */
	private String transWord(int orderStatus)
	{
		String s = null;
		switch (orderStatus)
		{
			case 1:
				s = "待付款";
				break;

			case 2:
				s = "待审核";
				break;

			case 3:
				s = "待发货";
				break;

			case 4:
				s = "待收货";
				break;

			case 5:
				s = "已完成";
				break;

			case 6:
				s = "已取消";
				break;
		}

		return s;

	}

	/**
	 * Shared listener for the three bottom buttons, but it handles only the pay button, and only
	 * for status 1. That opens the payment page with the order parcelled under orderModel and
	 * request code 50003; onActivityResult answers a RESULT_OK return with a new fetch. For other
	 * statuses, showHeaderBottom installs listeners that replace this one.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.zone_order_detail_ok:
				if (order.getOrderStatus() == 1)
				{ // 待付款
					Intent it = new Intent(DPZoneOrderDetailsActivity.this,
							DPPaymentMethodActivity.class);
					it.putExtra("from", "ifstartneworderdetail");
					it.putExtra("method", "main_zone_index");
					Bundle bundle = new Bundle();
					bundle.putParcelable("orderModel", order);
					it.putExtras(bundle);
					startActivityForResult(it, 50003);
				}

				break;

		}

	}

	/** 访问服务器获取订单详情 */
	private void getOrderMethod(String token, final String timeStamp,
			String orderId)
	{
		// 判断网络是否打开
		if (!DPHttpUtils.isNet(this))
		{
			cancelLoadingProgress();
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);
			return;
		}
		// 判断token是否为空
		if (!judgeTokenIsNull(this, this.token))
		{
			cancelLoadingProgress();
			return;
		}

		// 正式构建URL请求
		// MD5参数
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 创建请求参数类
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerOrderDetail");
		arrayMD5.add("cmd=buyerOrderDetail");

		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);

		ajaxParams.put("orderId", orderId);
		arrayMD5.add("orderId=" + orderId);

		// 网络请求
		DPHttpUtils.getResponseContent(arrayMD5,
				"json", ajaxParams,
				new AjaxCallBack<String>()
				{
					@Override
					public int getRate()
					{
						return super.getRate();
					}

					@Override
					public boolean isProgress()
					{
						return super.isProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						cancelLoadingProgress();
					}

					@Override
					public void onLoading(long count, long current)
					{
						super.onLoading(count, current);
					}

					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);

						DPLog.d(TAG, t);
						cancelLoadingProgress();
						DPZoneOrderDetailsResponse orderDetails = new DPZoneOrderDetailsResponse(
								t);
						if (DPDealBaseResponse.differentResponse(orderDetails,
								DPZoneOrderDetailsActivity.this))
						{
							DPLog.d(TAG, "the goods listsize="
									+ orderDetails.getGoodsList().size());
							DPLog.d(TAG, "the goods index one="
									+ orderDetails.getGoodsList().toString());
							// The order is applied before the goods, so the action bar and buttons
							// update even when the goods list is empty.
							if (orderDetails.getOrder() != null)
							{
								order = orderDetails.getOrder();
								DPLog.d(TAG,
										"是不是待付款订单？："
												+ orderDetails.getStatus());

								// A fetched status of 2 counts as a successful payment, so leaving
								// the screen then reports RESULT_OK.
								isWaitPay = order.getOrderStatus();
								if (isWaitPay == 2)
								{
									isPaySuccess = true;

								}
								refreshLeftBtn();
								showHeaderBottom();
							}

							if (orderDetails.getGoodsList() != null)
							{
								for (int i = 0; i <orderDetails.getGoodsList().size(); i++)
								{
									// Adds quantity times unit price for each good; for example 3
									// items at 12.5 add 37.5. The sum grows on every successful
									// fetch.
									taltalPriceNotTruePrice += Double.valueOf((orderDetails.getGoodsList().get(i).getNum() * orderDetails.getGoodsList().get(i).getPrice()));
								}
							}
							
							// A new adapter over the returned goods replaces the placeholder;
							// setmGoodsList and notifyDataSetChanged then give it the same list
							// again.
							mExpandAdapter = new ExpandableAdapter(DPZoneOrderDetailsActivity.this, orderDetails.getGoodsList());
							orderDetail.setAdapter(mExpandAdapter);
							mExpandAdapter.setmGoodsList(orderDetails.getGoodsList());
							mExpandAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate)
					{
						return super.progress(progress, rate);
					}
				});
	}

	/** 访问服务器确认收货 */
	private void confirmReceiveMethod(String token, final String timeStamp,
			String orderId, String password)
	{
		// 正式构建URL请求
		// MD5参数
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 创建请求参数类
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerConfirmOrder");
		arrayMD5.add("cmd=buyerConfirmOrder");

		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);

		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);

		ajaxParams.put("orderId", orderId);
		arrayMD5.add("orderId=" + orderId);

		ajaxParams.put("password", password);
		arrayMD5.add("password=" + password);

		// 网络请求
		DPHttpUtils.getResponseContent(arrayMD5,
				"json", ajaxParams,
				new AjaxCallBack<String>()
				{
					@Override
					public int getRate()
					{
						return super.getRate();
					}

					@Override
					public boolean isProgress()
					{
						return super.isProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						cancelLoadingProgress();
					}

					@Override
					public void onLoading(long count, long current)
					{
						super.onLoading(count, current);
					}

					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);

						DPLog.d(TAG, t);
						cancelLoadingProgress();
						DPOrderDetailsResponse orderDetails = new DPOrderDetailsResponse(
								t);
						// Only the accept check on the parsed response is used. On success the
						// buttons are hidden, the status shows completed, isComfirmChangeSuccess
						// is set and the screen finishes with RESULT_OK.
						if (DPDealBaseResponse.differentResponse(orderDetails,
								DPZoneOrderDetailsActivity.this))
						{

							orderOk.setVisibility(View.GONE);
							orderCheck.setVisibility(View.GONE);
							orderCheckCancel.setVisibility(View.GONE);
							orderCheckOk.setVisibility(View.GONE);
							bottomStatus.setText("订单状态：已完成");

							isComfirmChangeSuccess = true;
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate)
					{
						return super.progress(progress, rate);
					}
				});
	}

	
	// 第一层列表适配器
	public class ExpandableAdapter extends BaseExpandableListAdapter
	{

		// 定义第一层（group）和第二层（chlid）的数据模型
		private Context mContext;
		private ArrayList<DPZoneGoodsModel> mGoodsList;
		private Integer index = -1;

		// 配置适配器接收的各项参数
		public ExpandableAdapter(Context context,
				ArrayList<DPZoneGoodsModel> goodsList)
		{

			mContext = context;
			mGoodsList = goodsList;

		}

		public Context getmContext()
		{
			return mContext;
		}

		public void setmContext(Context mContext)
		{
			this.mContext = mContext;
		}

		public ArrayList<DPZoneGoodsModel> getmGoodsList()
		{
			return mGoodsList;
		}

		public void setmGoodsList(ArrayList<DPZoneGoodsModel> mGoodsList)
		{
			this.mGoodsList = mGoodsList;
		}

		// 重写ExpandableListAdapter中的各个方法
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return mGoodsList != null ? mGoodsList.get(groupPosition)
					.getSkuModels().get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		/**
		 * Reuses a recycled row through its ChildHolder tag; a null SKU entry makes the method
		 * return null instead of a view.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{

			ChildHolder holder;
			if (convertView == null)
			{
				holder = new ChildHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zone_order_expand_item, null);
				holder.ExpandCode = (TextView) convertView
						.findViewById(R.id.zone_order_expand_type_code);
				holder.ExpandType = (TextView) convertView
						.findViewById(R.id.zone_order_expand_type);
				holder.ExpandNum = (TextView) convertView
						.findViewById(R.id.zone_order_expand_type_num);
				convertView.setTag(holder);
			} else
			{
				holder = (ChildHolder) convertView.getTag();
			}

			if (mGoodsList.get(groupPosition).getSkuModels()
					.get(childPosition) != null)
			{
				holder.ExpandCode.setText(mGoodsList.get(groupPosition)
						.getSkuModels().get(childPosition).getSize()); // 尺码
				holder.ExpandNum.setText(mGoodsList.get(groupPosition)
						.getSkuModels().get(childPosition).getNum()
						.toString());// 拿货数量
				holder.ExpandType.setText(mGoodsList.get(groupPosition)
						.getSkuModels().get(childPosition).getColor()); // 颜色
			} else
			{
				convertView = null;
			}

			return convertView;
		}

		/**
		 * Counts the SKUs of one good and logs the count each time; a null list reports 0.
		 */
		@Override
		public int getChildrenCount(int groupPosition)
		{

			int childCount = 0;

			if (mGoodsList != null)
			{
				DPLog.d(TAG, "the childCount="
						+ mGoodsList.get(groupPosition).getSkuModels()
								.size());
				childCount = mGoodsList.get(groupPosition).getSkuModels()
						.size();
			}

			return childCount;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mGoodsList != null ? mGoodsList.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount()
		{
			return mGoodsList != null ? mGoodsList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		/**
		 * Inflates zone_order_detail_item only when no row is recycled and keeps its widgets in a
		 * GroupHolder tag. It then binds name, number and count, loads the image with FinalBitmap
		 * when the image string is not blank, picks the up or down indicator from isExpanded, and
		 * formats the price.
		 */
		@Override
		public View getGroupView(int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent)
		{

			final GroupHolder holder;

			if (convertView == null)
			{

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zone_order_detail_item, null); // 使用自定义布局作为元素布局
				holder = new GroupHolder();
				holder.goodsImage = (ImageView) convertView
						.findViewById(R.id.zone_order_details_item_img); // 商品缩略图
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.zone_order_details_item_name); // 商品名称
				holder.goodsNo = (TextView) convertView
						.findViewById(R.id.zone_order_detail_item_no); // 商品编号
				holder.goodsPrice = (EditText) convertView
						.findViewById(R.id.zone_order_detail_item_values); // 商品价格
				holder.goodsNum = (TextView) convertView
						.findViewById(R.id.zone_order_detail_item_num); // 拿货数量
				holder.goodsindicate = (ImageView) convertView
						.findViewById(R.id.zone_order_detail_item_indicate);

				// Returning false lets the EditText still handle the touch itself.
				holder.goodsPrice.setOnTouchListener(new OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							index = (Integer) v.getTag();
						}
						return false;
					}
				});

				convertView.setTag(holder);
			} else
			{
				holder = (GroupHolder) convertView.getTag();
			}

			if ((mGoodsList.get(groupPosition)) != null)
			{
				holder.goodsName.setText(mGoodsList.get(groupPosition)
						.getGoodDesc());
				holder.goodsNo.setText(mGoodsList.get(groupPosition)
						.getGoodNo());
				holder.goodsNum.setText("x"
						+ mGoodsList.get(groupPosition).getNum());
				// A null or blank image skips loading, so a recycled row keeps the image it showed
				// before.
				if (mGoodsList.get(groupPosition).getImage() != null && !"".equals(mGoodsList.get(groupPosition).getImage().trim()))
				{
					FinalBitmap.create(DPZoneOrderDetailsActivity.this).display(holder.goodsImage,
							mGoodsList.get(groupPosition).getImage());
				}
				if (isExpanded)
				{
					holder.goodsindicate.setImageResource(R.drawable.order_details_up);
				} else
				{
					holder.goodsindicate.setImageResource(R.drawable.order_details_down);
				}

				String str_goodsprice = mGoodsList.get(groupPosition)
						.getPrice().toString();

				// 小数部分不足两位时补零
				if (str_goodsprice.indexOf(".") != -1)
				{
					// dianAfter is everything up to and including the dot, for example "12." for
					// "12.5". Removing it leaves "5", a single digit, so "0" is added to give
					// "12.50". "12.25" stays as it is, and a string without a dot is shown
					// unchanged.
					String dianAfter = str_goodsprice.substring(0,
							str_goodsprice.indexOf(".") + 1);
					String afterData = str_goodsprice.replace(dianAfter, "");
					if (afterData.length() < 2)
					{
						str_goodsprice = str_goodsprice + "0";
					}
				}
				holder.goodsPrice.setText("￥" + str_goodsprice);
				// Clears focus so the price field does not keep a cursor after each bind.
				holder.goodsPrice.clearFocus();
			} else
			{
				convertView = null;
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			// The ids are plain positions, so they are not declared stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	// 第一层列表每个单元格的样板
	public static class GroupHolder
	{

		public ImageView goodsImage;
		public TextView goodsName;
		public TextView goodsNo;
		public EditText goodsPrice;
		public TextView goodsNum;
		public ImageView goodsindicate;
	}

	/**
	 * Same cache for a SKU child row: size, colour and count.
	 */
	public static class ChildHolder
	{
		public TextView ExpandCode;
		public TextView ExpandType;
		public TextView ExpandNum;
	}

}
