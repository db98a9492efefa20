/*
 * Network callback for screens: on failure it logs the error, closes the loading dialog through
 * DPUIUtils, and passes the error number and message with the stored context to
 * DPDealBaseResponse.
 */
package com.dravelia.buyer.util;

import android.content.Context;

import com.dravelia.buyer.finaltool.http.AjaxCallBack;

/**
 * 应用的网络回调：绑定发起请求的界面，请求失败时关闭加载框并交给DPDealBaseResponse处理
 *
 * @param <T> 返回结果的类型
 */
public class DPAjaxCallBack<T> extends AjaxCallBack<T> {

	private Context mContext;

	public DPAjaxCallBack(Context context) {
		this.mContext = context;
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		DPLog.e("DPAjaxCallBack", "errorNo=" + errorNo + " " + strMsg);
		DPUIUtils.getInstance().cancelNetLoadDialog();
		DPDealBaseResponse.differentFailure(mContext, errorNo, strMsg);
	}
}
