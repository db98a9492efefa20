/*
 * Turns a parsed DPBaseResponse into a success flag and, on failure, into user feedback. A status
 * of "success" returns true. Otherwise the numeric code picks a toast text, which comes from a
 * string resource, a fixed message or the server's own message. Code -4 also opens
 * DPLoginActivity, and codes -27 and -28 also finish the calling screen. Callers pass the current
 * screen as context, and the application context of the latest call is kept in a shared static
 * field.
 */
package com.dravelia.buyer.util;

import android.content.Context;
import android.content.Intent;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.datarequest.DPBaseResponse;

public class DPDealBaseResponse {
	
	/**
	 * Overwritten on every differentResponse call; it holds the application context, or null when
	 * that call passed a null context.
	 */
	public static Context mContext;
	private static final String TAG = DPDealBaseResponse.class.getSimpleName();


	public static boolean differentResponse(DPBaseResponse mModel, Context context) {
		mContext = context == null ? null : context.getApplicationContext();
		boolean isSuccess = false;
		// Only the status string decides success, and the code is read only when the status
		// differs; a null status throws before any code is checked.
		if (mModel.getStatus().equals("success")) {

			isSuccess = true;
		} else {
			if (mModel.getCode() == -1) {

				DPUIUtils.getInstance().showToast(context, mModel.getMessage());

			}else if(mModel.getCode()==-2){
				DPUIUtils
				.getInstance().showToast(context,
						DPResourceUtil.getString(context, R.string.http_error_cmd));
			}else if(mModel.getCode()==-5){
				DPUIUtils
				.getInstance().showToast(context,
						DPResourceUtil.getString(context, R.string.http_error_sign));
				
			} else if (mModel.getCode() == -4) {
				DPLog.d(TAG, mModel.getMessage());
				// A -4 whose message is cartGoodsCheck is only logged. Any other -4 sends the user
				// to the login screen, which needs the context to be a DPParentActivity or the
				// cast throws.
				if (!mModel.getMessage().equals("cartGoodsCheck")) {
					Intent mIntent = new Intent(context, DPLoginActivity.class);
					mIntent.putExtra("method", "needLoginActivityForTokenError");
					((DPParentActivity) context).startActivity(mIntent);
				}
			} else if (mModel.getCode() == -20) {

				DPUIUtils.getInstance().showToast(context, "购买商品超出最大库存");

			}else if(mModel.getCode() == -99){
				DPUIUtils
				.getInstance().showToast(context,
						DPResourceUtil.getString(context, R.string.http_error_service));
			}
			else if (mModel.getCode() == -11) {

				DPUIUtils.getInstance().showToast(context,R.string.HTTP_USERORPASSWORD_ERROR);
			}


			else if (mModel.getCode() == -12) {

				DPUIUtils.getInstance().showToast(context,"该卖家账户已经不存在，如有问题请联系客服");
			}

			else if (mModel.getCode() ==-15) {

				DPUIUtils.getInstance().showToast(context,R.string.old_password_error);
			}
			else if (mModel.getCode() == -14) {

				DPUIUtils.getInstance().showToast(context,R.string.mobile_already_title);
			}
			else if (mModel.getCode() == -8) {

				DPUIUtils.getInstance().showToast(context,"无法找到该联系，请检查您填写的账户是否正确");
			}
			else if (mModel.getCode() == -9) {

				DPUIUtils.getInstance().showToast(context,"该联系人已经在您的联系人列表中");
			}
			else if (mModel.getCode() == -16) {

				DPUIUtils.getInstance().showToast(context,"请输入正确的登陆密码");
			}
			else if (mModel.getCode() == -23) {

				DPUIUtils.getInstance().showToast(context,"该商品已被修改，请重新选择");
			}
			else if (mModel.getCode() == -22) {

				DPUIUtils.getInstance().showToast(context,"该商品已被删除或下架");
			}
			else if (mModel.getCode() == -19) {

				DPUIUtils.getInstance().showToast(context,"请输入正确的验证码");
			}
			else if (mModel.getCode() == -21) {

				DPUIUtils.getInstance().showToast(context,"该验证码已经失效，请重新获取");
			}
			else if (mModel.getCode() == -25) {

				DPUIUtils.getInstance().showToast(context,"优惠券填写错误");
			}
			else if (mModel.getCode() == -26) {

				DPUIUtils.getInstance().showToast(context,"该商品您暂时没有查看权限，请联系店铺");
			}
			else if (mModel.getCode() == -27) {

				// Closes the calling screen right after the toast, so -27 and -28 also require a
				// DPParentActivity context.
				DPUIUtils.getInstance().showToast(context,"当前内容已经失效");
				((DPParentActivity) context).finish();
			}
			else if (mModel.getCode() == -28) {

				DPUIUtils.getInstance().showToast(context,"当前内容已经失效");
				((DPParentActivity) context).finish();
			}
			else if (mModel.getCode() == -17) {

				DPUIUtils.getInstance().showToast(context,"该手机号未注册");
			}
			else if (mModel.getCode() == -18) {

				DPUIUtils.getInstance().showToast(context,"该用户已经不是您的供货商");
			}
			else if (mModel.getCode() == -10) {

				DPUIUtils.getInstance().showToast(context,"您已经提交了申请,请等待卖家确认");
			}

			else if (mModel.getCode() < 0) {

				DPUIUtils.getInstance().showToast(context,
						mModel.getMessage());
			}
			else {

				DPUIUtils
				.getInstance()
				.showToast(context,
						DPResourceUtil.getString(context, R.string.http_error_other));
			}

		}

		return isSuccess;
		

	}

	public static void differentFailure(Context context, int errorNo, String strMsg) {
	}
}
