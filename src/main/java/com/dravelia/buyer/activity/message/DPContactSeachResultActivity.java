/*
 * Shows a supplier's details for a contact id passed in the launching intent, and lets the buyer
 * apply to add them, start a chat or open their shop. onCreate wires the views. When the network
 * is up and the stored token passes judgeTokenIsNull, it requests the details with
 * getMySellerInfoWithoutFriend. That request's success callback fills the fields, cleans the
 * address with stringFilter then ToDBC, and calls initView. The click handlers read those same
 * fields, so before the response arrives the shop row does nothing and the chat carries only the
 * id.
 */
package com.dravelia.buyer.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPSupplierInfoResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人搜索结果
 * 
 */
public class DPContactSeachResultActivity extends DPParentActivity {

	private static final String TAG = DPContactSeachResultActivity.class.getSimpleName();
	/**
	 * id comes from the "id" intent extra; name is filled from the supplier response and is also
	 * sent with the add request.
	 */
	private String id, name;
	/**
	 * Set only by the supplier-detail success callback; all stay null if that request never
	 * succeeds.
	 */
	private String icon, tel, shopName, shopId, address;
	
	private ImageView headimage;
	private TextView name_txt, tv_add_supplier_success_addr, tv_add_supplier_success_describe;
	private Button add_client, send_message;
	private RelativeLayout shopLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null when the extra is missing; it is then passed as the userId of both requests
		// as it is.
		id = getIntent().getStringExtra("id");//联系人Id
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.supplier_detail));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		
		setContentView(R.layout.contact_items_layout);
		headimage = (ImageView) findViewById(R.id.contact_items_success_headimage);
		name_txt = (TextView) findViewById(R.id.contact_items_success_name);
		tv_add_supplier_success_describe = (TextView) findViewById(R.id.contact_items_success_describe);
		tv_add_supplier_success_addr = (TextView) findViewById(R.id.contact_items_success_addr);
		
		add_client = (Button) findViewById(R.id.contact_items_success_btn);
		add_client.setOnClickListener(this);
		
		send_message = (Button) findViewById(R.id.supplier_detail_layout_launch_chat_btn);
		send_message.setOnClickListener(this);
		
		shopLayout = (RelativeLayout) findViewById(R.id.supplier_detail_layout_shop_name_rl);
		shopLayout.setOnClickListener(this);
		
		 // Without a network only a toast is shown, and the views keep the layout's initial text.
		 if (DPHttpUtils.isNet(this)) {
			 if (judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
				 showLoadingProgress(this, R.string.dp_loading_tips);
				 // The timestamp is formatted from the current time; the add request does the
				 // same.
				 getMySellerInfoWithoutFriend(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"), 
						 			  DPResourceUtil.getDateFormatString(new Date()), id);
			 }
		 }else {
			 DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
		 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
			// The home icon acts as back and closes the screen.
			case android.R.id.home:
				finish();
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}
	
	/**
	 * Copies the fetched fields into the views, writing empty text for null values; called only
	 * after a successful detail response.
	 */
	private void initView() {
		if (null == name) {
			name_txt.setText("");
		}else {
			name_txt.setText(name);
		}
		// A null or blank icon leaves headimage as laid out; otherwise FinalBitmap loads the URL,
		// showing the default icon while loading and on failure.
		if (icon == null || "".equals(icon.trim())) {

		}else {
			FinalBitmap.create(this).configLoadingImage(R.drawable.img_user_defualt_icon).configLoadfailImage(R.drawable.img_user_defualt_icon).display(headimage, icon);
		}
		
		//描述
		if (null == shopName) {
			tv_add_supplier_success_describe.setText("");
		}else {
			tv_add_supplier_success_describe.setText(shopName);
		}
		//地址
		if (null == address) {
			tv_add_supplier_success_addr.setText("");
		}else {
			tv_add_supplier_success_addr.setText(address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contact_items_success_btn:
				
				if (judgeTokenIsNull(this, token)) {
					// The progress dialog shown here is cancelled in setAddClientMethod's success
					// callback.
					showLoadingProgress(this, R.string.dp_loading_tips);
					setAddClientMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),  
							DPResourceUtil.getDateFormatString(new Date()), id, name);
				}
				
				break;
			
			case R.id.supplier_detail_layout_launch_chat_btn://聊天
				{
					Intent noticeMessage = new Intent(this, DPChatMessageActivity.class);
					DPMessageIndex clickItem = new DPMessageIndex();
					if (null != id) {
						// The chat entry's id joins the stored "owner" value and the contact id:
						// owner "u1" and id "42" give "u142", while userId stays "42".
						clickItem.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")+id);
						clickItem.setUserId(id);
					}
				
					if (null != name) {
						clickItem.setUserName(name);
					}
					noticeMessage.putExtra("chatperson", clickItem);
					startActivity(noticeMessage);
				}
				break;
				
			case R.id.supplier_detail_layout_shop_name_rl://点击店铺名称
				{
					Intent intent = new Intent(this, DPShopIndexActivity.class);
					// The shop screen opens only once shopId has come back from the detail
					// request.
					if (null != shopId) {
						intent.putExtra("shopId", shopId);
						startActivity(intent);
					}
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * 申请添加供应商
	 */
	private void setAddClientMethod(String token, String timeStamp, String userId, String userName) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "sendSellerApply");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		ajaxParams.put("userId", userId);
		ajaxParams.put("userName", userName);
		// On success the response goes through DPDealBaseResponse.differentResponse; only when
		// that returns true is a toast shown, RESULT_OK set and the activity finished, so the
		// caller can tell the application was sent.
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						DPLog.d(TAG, t);
						// Cancelling before parsing closes the dialog even when differentResponse
						// rejects the response.
						cancelLoadingProgress();
						DPJsonOrXmlBaseResponse trueResponse = new DPJsonOrXmlBaseResponse(t);
						if (trueResponse != null) {
							if (DPDealBaseResponse.differentResponse(trueResponse, DPContactSeachResultActivity.this)) {
								Toast.makeText(getApplicationContext(), "申请成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public int getRate() {
						return super.getRate();
					}

					@Override
					public boolean isProgress() {
						return super.isProgress();
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress, int rate) {
						return super.progress(progress, rate);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

				});
	}

	/**
	 * Maps characters in place: 12288 becomes 32, and any value strictly between 65280 and 65375
	 * is lowered by 65248, so 65281 gives 33 and 65374 gives 126, while 65280 and 65375 stay. A
	 * null input throws, so callers check first.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	
	/**
	 * Swaps four punctuation marks for ASCII ones, removes tabs with their leading whitespace and
	 * every newline and carriage return, deletes 『 and 』, then trims. For example " 【A】 \tB\r\n"
	 * becomes "[A]B". A null input throws.
	 */
	public static String stringFilter(String str) {
		String tmp = str;
		tmp = tmp.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		/** 过滤不可见字符 */
		String regEx = "\\s*\t|\n|\r";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(tmp);
		tmp = m.replaceAll("");
		String regEx1 ="[『』]"; 
		Pattern p1 = Pattern.compile(regEx1);
		Matcher m1 = p1.matcher(tmp);
		tmp = m1.replaceAll("");
		return tmp.trim();
	}
	
	
	
	/**
	 * 获取供应商详情
	 */
	private void getMySellerInfoWithoutFriend(String token, String timeStamp, String userId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "getMySellerInfoWithoutFriend");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		ajaxParams.put("userId", userId);
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DPLog.d(TAG, t);
				cancelLoadingProgress();
				DPSupplierInfoResponse response = new DPSupplierInfoResponse(t);
				if (response != null) {
					if (DPDealBaseResponse.differentResponse(response, DPContactSeachResultActivity.this)) {
						if (null != response.getSupplier()) {
							// The supplier object's getters fill the fields; if getSupplier
							// returns null, nothing is updated and initView is not called.
							name = response.getSupplier().getName();
							icon = response.getSupplier().getIcon();
							tel = response.getSupplier().getTel();
							shopName = response.getSupplier().getShopName();
							address = response.getSupplier().getShopAddress();
							shopId = response.getSupplier().getShopId();
							if (address != null) {
								// Filtering runs before ToDBC, so stringFilter's explicit
								// punctuation swaps apply first and ToDBC converts what remains.
								address = stringFilter(address);//去除无效字符
								address = ToDBC(address);//统一字符标准
							}
							
							initView();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public int getRate() {
				return super.getRate();
			}

			@Override
			public boolean isProgress() {
				return super.isProgress();
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

		});
	}
}
