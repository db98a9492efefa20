/*
 * Shows the user's nickname, avatar and order counts inside DPChiefActivity and opens the related
 * screens. onCreateView binds the views and calls initMyCenter(true). With no saved token it
 * resets the display and asks the host about login; otherwise it posts a myCenterIndex request,
 * and its response fills the views through showMyCenter. Each tapped entry is started through the
 * host with one request code, and any result passed back to onActivityResult reloads with
 * initMyCenter(false), so a user still logged out is not sent to login again.
 */
package com.dravelia.buyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.mycenter.DPAddressActivity;
import com.dravelia.buyer.activity.mycenter.DPGoodsCollectionActivity;
import com.dravelia.buyer.activity.mycenter.DPOrderListActivity;
import com.dravelia.buyer.activity.mycenter.DPSetMainActivity;
import com.dravelia.buyer.activity.mycenter.DPShopCollectionActivity;
import com.dravelia.buyer.activity.mycenter.DPUserInfoActivity;
import com.dravelia.buyer.datarequest.DPMyCenterIndexResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.Date;

/**
 * 我的：头像、昵称和各状态的订单数(myCenterIndex)，以及进入订单列表(全部或按状态)、商品收藏、
 * 店铺收藏、收货地址、个人资料和设置的入口。未登录时经 DPChiefActivity.judgeTokenIsNull 打开登录，
 * 从任一界面返回(结果由 DPChiefActivity 转交)后重新加载。
 */
public class DPMyCenterFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = DPMyCenterFragment.class.getName();

	/**
	 * 从本页打开的界面都用这个请求码；登录界面的结果(请求码5)由宿主转交过来，同样重新加载。
	 */
	private static final int MYCENTER_TO_CHILD = 30020;

	/**
	 * Bound once in onCreateView and written only by showMyCenter and showLogout; they are null
	 * until the view exists, which is why onActivityResult checks getView first.
	 */
	private ImageView userIcon;
	private TextView userName;
	private TextView waitPayNum;
	private TextView waitSendNum;
	private TextView waitReceiveNum;
	private TextView finishNum;
	private TextView cancelNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_mycenter, container, false);

		userIcon = (ImageView) view.findViewById(R.id.mycenter_user_icon);
		userName = (TextView) view.findViewById(R.id.mycenter_user_name);
		waitPayNum = (TextView) view.findViewById(R.id.mycenter_order_wait_pay_num);
		waitSendNum = (TextView) view.findViewById(R.id.mycenter_order_wait_send_num);
		waitReceiveNum = (TextView) view.findViewById(R.id.mycenter_order_wait_receive_num);
		finishNum = (TextView) view.findViewById(R.id.mycenter_order_finish_num);
		cancelNum = (TextView) view.findViewById(R.id.mycenter_order_cancel_num);
		((TextView) view.findViewById(R.id.mycenter_order_all_text)).setText(R.string.mycenter_all_order);

		view.findViewById(R.id.mycenter_user_layout).setOnClickListener(this);
		view.findViewById(R.id.mycenter_order_all).setOnClickListener(this);
		view.findViewById(R.id.mycenter_order_wait_pay).setOnClickListener(this);
		view.findViewById(R.id.mycenter_order_wait_send).setOnClickListener(this);
		view.findViewById(R.id.mycenter_order_wait_receive).setOnClickListener(this);
		view.findViewById(R.id.mycenter_order_finish).setOnClickListener(this);
		view.findViewById(R.id.mycenter_order_cancel).setOnClickListener(this);
		view.findViewById(R.id.mycenter_goods_collect).setOnClickListener(this);
		view.findViewById(R.id.mycenter_shop_collect).setOnClickListener(this);
		view.findViewById(R.id.mycenter_address).setOnClickListener(this);
		view.findViewById(R.id.mycenter_setting).setOnClickListener(this);

		// 未登录时打开登录界面，登录结果回到 onActivityResult 再加载
		initMyCenter(true);

		return view;
	}

	/**
	 * 有token时请求我的首页数据；没有时显示未登录状态，needLogin 为 true 时同时打开登录界面。
	 * 从登录界面取消返回时不再打开登录，免得反复弹出。
	 */
	private void initMyCenter(boolean needLogin) {
		// Re-read from preferences on every load, so a login or logout done on another screen
		// shows up on the next reload.
		String token = DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token");
		// A whitespace-only token counts as logged out, since "  ".trim() is empty.
		if (token == null || "".equals(token.trim())) {
			showLogout();
			if (needLogin) {
				((DPChiefActivity) getActivity()).judgeTokenIsNull(getActivity(), token);
			}
			return;
		}
		// Without a network only a toast is shown; no loading dialog opens and the views keep
		// whatever they showed before.
		if (!DPHttpUtils.isNet(getActivity())) {
			DPUIUtils.getInstance().showToast(getActivity(), R.string.yournethasproblem_pleasecheck_the_net);
			return;
		}
		((DPChiefActivity) getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
		// The time stamp is formatted from the current time by DPResourceUtil and sent with the
		// token.
		getMyCenterIndexMethod(token, DPResourceUtil.getDateFormatString(new Date()));
	}

	/**
	 * 我的首页数据
	 * @param token 用户令牌
	 * @param timeStamp 时间戳
	 */
	private void getMyCenterIndexMethod(String token, String timeStamp) {
		AjaxParams ajaxParams = new AjaxParams();
		// cmd names the server command; token and timeStamp are the other two fields of this
		// request.
		ajaxParams.put("cmd", "myCenterIndex");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		// 提交请求(签名由DPHttpUtils按字段生成；失败时DPAjaxCallBack关闭加载框并提示)
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(getActivity()) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DPLog.d(TAG, t);
				// The callback can arrive after the fragment has detached; then nothing is shown.
				if (getActivity() == null) {
					return;
				}
				((DPChiefActivity) getActivity()).cancelLoadingProgress();
				DPMyCenterIndexResponse myCenterResponse = new DPMyCenterIndexResponse(t);
				// The views change only when differentResponse returns true; otherwise the
				// previous values stay.
				if (DPDealBaseResponse.differentResponse(myCenterResponse, getActivity())) {
					showMyCenter(myCenterResponse);
				}
			}
		});
	}

	/**
	 * 显示昵称、头像和各状态订单数
	 */
	private void showMyCenter(DPMyCenterIndexResponse response) {
		userName.setText(response.getName());
		// The default icon is shown while the avatar loads and if loading fails, the same image
		// showLogout uses.
		FinalBitmap.create(getActivity())
				.configLoadingImage(R.drawable.img_user_defualt_icon)
				.configLoadfailImage(R.drawable.img_user_defualt_icon)
				.display(userIcon, response.getIcon());
		// Each count passes through orderCount, so a missing value shows 0.
		waitPayNum.setText(orderCount(response.getWaitPayOrderCount()));
		waitSendNum.setText(orderCount(response.getWaitSendOrderCount()));
		waitReceiveNum.setText(orderCount(response.getWaitReceiveOrderCount()));
		finishNum.setText(orderCount(response.getFinishOrderCount()));
		cancelNum.setText(orderCount(response.getCancelOrderCount()));
	}

	/**
	 * 未登录：默认头像，昵称处提示登录，订单数清零
	 */
	private void showLogout() {
		// Resets the same views showMyCenter fills, using defaults instead of server data.
		userName.setText(R.string.mycenter_click_login);
		userIcon.setImageResource(R.drawable.img_user_defualt_icon);
		waitPayNum.setText("0");
		waitSendNum.setText("0");
		waitReceiveNum.setText("0");
		finishNum.setText("0");
		cancelNum.setText("0");
	}

	/** 服务端没给数量时显示0 */
	private String orderCount(String count) {
		// null gives "0", "" gives "0", "3" stays "3"; the value is not trimmed, so " " is shown
		// as it is.
		return (count == null || "".equals(count)) ? "0" : count;
	}

	@Override
	public void onClick(View v) {
		// 每个入口都要求已登录；未登录时 judgeTokenIsNull 打开登录界面并返回 false
		if (!((DPChiefActivity) getActivity()).judgeTokenIsNull(getActivity(),
				DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"))) {
			// The token is read fresh on each tap; when judgeTokenIsNull returns false, no screen
			// is opened.
			return;
		}
		// Stays null for ids not listed below, so the default case launches nothing.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.mycenter_user_layout: // 个人资料
			intent = new Intent(getActivity(), DPUserInfoActivity.class);
			break;
		case R.id.mycenter_order_all: // 全部订单
			// The order tiles pass these status strings: the wait-send tile passes "confirmed" and
			// the wait-receive tile passes "sended".
			intent = orderListIntent("all");
			break;
		case R.id.mycenter_order_wait_pay: // 待付款
			intent = orderListIntent("waitPay");
			break;
		case R.id.mycenter_order_wait_send: // 待发货(已确认)
			intent = orderListIntent("confirmed");
			break;
		case R.id.mycenter_order_wait_receive: // 待收货(已发货)
			intent = orderListIntent("sended");
			break;
		case R.id.mycenter_order_finish: // 已完成
			intent = orderListIntent("finish");
			break;
		case R.id.mycenter_order_cancel: // 已取消
			intent = orderListIntent("canceled");
			break;
		case R.id.mycenter_goods_collect: // 商品收藏
			intent = new Intent(getActivity(), DPGoodsCollectionActivity.class);
			break;
		case R.id.mycenter_shop_collect: // 店铺收藏
			intent = new Intent(getActivity(), DPShopCollectionActivity.class);
			break;
		case R.id.mycenter_address: // 收货地址
			intent = new Intent(getActivity(), DPAddressActivity.class);
			break;
		case R.id.mycenter_setting: // 设置
			intent = new Intent(getActivity(), DPSetMainActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			// startActivityForResult of the host, so that the result comes back through
			// DPChiefActivity.onActivityResult, which hands it to this fragment.
			getActivity().startActivityForResult(intent, MYCENTER_TO_CHILD);
		}
	}

	/**
	 * 订单列表：DPOrderListActivity 读 extra "status"，"all" 为全部订单
	 */
	private Intent orderListIntent(String status) {
		// All order tiles open the same activity and differ only in the "status" extra.
		Intent intent = new Intent(getActivity(), DPOrderListActivity.class);
		intent.putExtra("status", status);
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录、个人资料、订单、设置(可能已退出登录)等返回后重新加载；仍未登录时不再打开登录
		if (getActivity() != null && getView() != null) {
			// Any requestCode and resultCode triggers the reload; the checks skip it when the
			// fragment is detached or its views are gone, since initMyCenter uses both.
			initMyCenter(false);
		}
	}
}
