/*
 * Shows one shop's details, all passed in as intent extras, and offers four actions: collect or
 * uncollect the shop, chat with the seller, open the shop's QR screen, and send a friend request.
 * Collected shops are rows in the local FinalDb table, matched on shopId plus the stored
 * userAccount. Actions that need a login start the login screen (request code 5 to collect,
 * 6 to add a friend); onActivityResult then saves the collection for code 5 and rebuilds the
 * friend button. When a token exists,
 * the "mySellers" request fills allSupplierList, and judgeIsMyFriend uses that list to decide
 * whether the add-friend button is shown.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.datamodel.DPDBModelForCollectShop;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.datarequest.DPSupplierResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class DPShopIntroductionActivity extends DPParentActivity {
	private ImageView shopIconIv;
	private TextView shopNameTv;
	private TextView shopAddressTv;
	private TextView sellerNameTv;
	private TextView draveliaNumTv;
	private LinearLayout qrCodeLl;
	private TextView introductionTv;
	private TextView launchChatBtn;
	private String shopId;//店铺的ID
	private String shopIcon;//商店的头像
	private String shopName;//商店的名称
	private String shopAddress;//商店的地址
	private String qrCode;
	private double grade;//店铺的等级
	private String sellerName;//卖家的姓名
	private String draveliaNum;//店铺的东屁码
	private String sellerId;//卖家ID
	private String introduction;//商店简介
	private TextView collectShopBtn;//收藏店铺
	private LinearLayout shopGradeLL;//商店的等级
	private FinalDb finalDb;
	private TextView addMyFriendBtn;
	private final String TAG = DPShopIntroductionActivity.class.getSimpleName();
	/**
	 * Stays null until the "mySellers" response arrives, so judgeIsMyFriend returns false before
	 * then.
	 */
	public ArrayList<DPSupplierModel> allSupplierList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ActionBar处理
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.shop_introduce));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		this.setContentView(R.layout.activity_shop_introduction);

		//获取传递过来的值
		shopId = getIntent().getStringExtra("shopId");	
		sellerName = getIntent().getStringExtra("sellerName");
		draveliaNum = getIntent().getStringExtra("draveliaNum");
		introduction = getIntent().getStringExtra("introduction");
		shopIcon = getIntent().getStringExtra("shopIcon");
		shopName = getIntent().getStringExtra("shopName");
		shopAddress = getIntent().getStringExtra("shopAddress");
		qrCode = getIntent().getStringExtra("qrCode");
		// A missing grade falls back to 0, which makes showGradeInLinearLayout draw no stars at
		// all.
		grade = getIntent().getDoubleExtra("grade", 0);
		sellerId = getIntent().getStringExtra("sellerId");
		// Must be set before setUI runs, because setUI calls judgeIsCollected and that method
		// queries finalDb.
		finalDb = DPDatabase.getInstance(this);
		setUI();
	}
	/**
	 * 显示每个ui界面
	 */
	@SuppressLint("NewApi")
	private void setUI() {
		shopIconIv = (ImageView)findViewById(R.id.activity_shop_introduction_shopicon_iv);
		shopNameTv = (TextView)findViewById(R.id.activity_shop_introduction_shop_name_tv);
		shopAddressTv = (TextView)findViewById(R.id.activity_shop_introduction_shop_address_grade_tv);
		collectShopBtn = (TextView)findViewById(R.id.activity_shop_introduction_collect_shop_btn);
		sellerNameTv = (TextView)findViewById(R.id.activity_shop_introduction_seller_name_tv);
		draveliaNumTv = (TextView)findViewById(R.id.activity_shop_introduction_dravelia_num_tv);
		qrCodeLl = (LinearLayout)findViewById(R.id.activity_shop_introduction_qr_code_ll);
		introductionTv = (TextView)findViewById(R.id.activity_shop_introduction_introduction_tv);
		launchChatBtn = (TextView)findViewById(R.id.activity_shop_introduction_launch_chat_btn);
		addMyFriendBtn = (TextView)findViewById(R.id.activity_shop_introduction_add_to_my_friend_btn);
		// judgeIsCollected returns false whenever there is no token, so a logged-out user always
		// sees the plain "collect" state here.
		if (judgeIsCollected()) {
			collectShopBtn.setText(R.string.collected);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
		}else{
			collectShopBtn.setText(R.string.collect);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopindex_collect_button_background));
		}
		shopGradeLL = (LinearLayout)findViewById(R.id.activity_shop_introduction_show_grade_ll);
		collectShopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				collectshop();
			}
		});
		launchChatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chat screen opens only when the inherited check returns true, and the
				// DPMessageIndex it receives carries nothing but the seller id.
				boolean isLogin=judgeTokenIsNull(DPShopIntroductionActivity.this,DPSharedPreferences.getInstance(getApplicationContext()).getStringDefaultValue("token"));
				if (isLogin) {
					Intent noticeMessage=new Intent(DPShopIntroductionActivity.this,DPChatMessageActivity.class);
					DPMessageIndex clickItem=new DPMessageIndex();
					clickItem.setUserId(sellerId);
					noticeMessage.putExtra("chatperson", clickItem);	
					startActivity(noticeMessage);
				}
			}
		});
		qrCodeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DPShopIntroductionActivity.this,DPShopTwoDimentionCodeActivity.class);
				intent.putExtra("qrCode", qrCode);
				startActivity(intent);
			}
		});
		showshopIntroductionInView();
		// With no token, the add-friend button is shown but sends the user to login with request
		// code 6; with a token, the seller list is fetched and its response sets the button's
		// visibility.
		if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token")==null||DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
			addMyFriendBtn.setVisibility(View.VISIBLE);
			addMyFriendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent tempLoginIntent = new Intent(DPShopIntroductionActivity.this,DPLoginActivity.class);
					tempLoginIntent.putExtra("whereFrom", "needLoginActivity");
					startActivityForResult(tempLoginIntent, 6);
				}
			});
		}else{
			getAllContactsMethod();
		}
	}
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSqlValue(String value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null stays null, which string concatenation then writes as 'null'.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 收藏店铺
	 */
	private void collectshop(){
		// token is an inherited field, read fresh on each call; when logged in, this method
		// toggles the collected state.
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		if (token == null || "".equals(token.trim())) {
			Intent intent = new Intent(DPShopIntroductionActivity.this,DPLoginActivity.class);
			intent.putExtra("method", "shopIndex");
			startActivityForResult(intent, 5);
		}else{
			if (judgeIsCollected()) {
				// Uses the same where clause as judgeIsCollected, so it deletes exactly the rows
				// that made the shop count as collected.
				finalDb.deleteTableByWhere(DPDBModelForCollectShop.class, "com_dravelia_buyer_datamodel_DPDBModelForCollectShop", "shopId = '"+escapeSqlValue(shopId)+"' and userId='"+escapeSqlValue(DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"))+"'");
				collectShopBtn.setText(R.string.collect);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopindex_collect_button_background));
			}else{	
				// The row is stored under the current userAccount, so each account keeps its own
				// list of collected shops.
				finalDb.save(new DPDBModelForCollectShop(shopName,shopId,grade,shopIcon,DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount")));
				collectShopBtn.setText(R.string.collected);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			}
			DPLog.d(TAG, " SHOPNAME:"+shopName+" SHOPID:"+shopId+" SHOPGRADE:"+grade+" SHOPICON:"+shopIcon+" USERID:"+DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"));
		}
	}
	/**
	 * 回到登陆界面再收藏店铺
	 */
	private void collectshopForBackLogin(){
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		if (token != null && !"".equals(token.trim())) {
			if (judgeIsCollected()) {
				collectShopBtn.setText(R.string.collected);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			}else{	
				finalDb.save(new DPDBModelForCollectShop(shopName,shopId,grade,shopIcon,DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount")));
				collectShopBtn.setText(R.string.collected);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			}
			DPLog.d(TAG, " SHOPNAME:"+shopName+" SHOPID:"+shopId+" SHOPGRADE:"+grade+" SHOPICON:"+shopIcon+" USERID:"+DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"));
		}
	}
	/**
	 * 判断是否以前已经成为我的好友
	 */
	private boolean judgeIsMyFriend(){
		// Without a token, the shop never counts as a friend, whatever allSupplierList holds.
		token = DPSharedPreferences.getInstance(getApplicationContext()).getStringDefaultValue("token");
		if (token == null || token.equals("")) {
			return false;
		}else{
			if (allSupplierList==null||allSupplierList.size()==0) {
				return false;
			}
			for (int i = 0; i < allSupplierList.size(); i++) {
				// A seller counts as this shop's owner when its tel equals draveliaNum; the first
				// match ends the search.
				if (allSupplierList.get(i).getTel().equals(draveliaNum)) {
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * 在控件上显示启动传递过来的参数
	 */
	private void showshopIntroductionInView(){
		// The default head image is shown both while the icon loads and when loading fails.
		FinalBitmap.create(this).configRecycleImmediately(true).configLoadingImage(R.drawable.shop_index_default_head).configLoadfailImage(R.drawable.shop_index_default_head).display(shopIconIv, shopIcon);
		shopNameTv.setText(shopName);
		showGradeInLinearLayout(grade);
		shopAddressTv.setText(shopAddress);
		sellerNameTv.setText(sellerName);
		draveliaNumTv.setText(draveliaNum);
		introductionTv.setText(introduction);
	}
	/**
	 * 在Linearlayout布局中显示自定义星级
	 * @param grade 商店的等级
	 */
	private void showGradeInLinearLayout(double grade){
		// Draws a full star for each whole point and one half star for any fraction, e.g. grade
		// 3.5: i=1..3 pass i<=3.5 (full), i=4 passes only 4<4.5 (half), i=5 stops the loop; grade
		// 3 gives exactly three full stars.
		for (int i = 1; i < grade+1; i++) {
			ImageView imageView = new ImageView(this);
			if (i<=grade) {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star));
			}else if(i<(grade+1)){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.half_star));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 0, 0);
			imageView.setLayoutParams(lp);
			shopGradeLL.addView(imageView);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns RESULT_OK so the caller can react when this screen closes.
			setResult(RESULT_OK);
			finish();			
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// 4 is KeyEvent.KEYCODE_BACK; back is handled the same way as the home button, returning
		// RESULT_OK.
		if (4 == keyCode) {
			setResult(RESULT_OK);
			finish();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	@SuppressLint("NewApi")
	private boolean judgeIsCollected() {
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		if (token == null || token.length() == 0) {
			return false;
		} else {
			List<DPDBModelForCollectShop>Lists = null;
			Lists = finalDb.findAllByWhere(DPDBModelForCollectShop.class, "shopId = '"+escapeSqlValue(shopId)+"' and userId='"+escapeSqlValue(DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"))+"'");
			if (Lists == null || Lists.isEmpty()) {
				return false;
			}			
			return true;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from either login launch rebuilds the friend button; only the
		// collect launch (request code 5) runs the collection step, the friend launch only shows
		// whether the now logged-in user has already collected the shop.
		if(resultCode==RESULT_OK&&(requestCode==5||requestCode==6))
		{
			if (requestCode==5) {
				collectshopForBackLogin();
			} else if (judgeIsCollected()) {
				collectShopBtn.setText(R.string.collected);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			}
			if (DPSharedPreferences.getInstance(this).getStringDefaultValue("token")==null||DPSharedPreferences.getInstance(this).getStringDefaultValue("token").equals("")) {
				addMyFriendBtn.setVisibility(View.VISIBLE);
				addMyFriendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent tempLoginIntent = new Intent(DPShopIntroductionActivity.this,DPLoginActivity.class);
						tempLoginIntent.putExtra("whereFrom", "needLoginActivity");
						startActivityForResult(tempLoginIntent, 6);
					}
				});
			}else{
				getAllContactsMethod();
			}
		}
	}
	/**
	 * 获取所有好友
	 */
	private void getAllContactsMethod(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "mySellers");
		ajaxParams.put("token", DPSharedPreferences.getInstance(this).getStringDefaultValue("token"));
		ajaxParams.put("timeStamp",DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DPShopIntroductionActivity.this.cancelLoadingProgress();
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(String t) {
				Log.d(DPShopIntroductionActivity.this.TAG, t);
				DPShopIntroductionActivity.this.cancelLoadingProgress();
				DPSupplierResponse request = new DPSupplierResponse(t);
				// differentResponse decides whether the response is processed; if it returns
				// false, the friend button keeps its current state.
				if(request!=null&&DPDealBaseResponse.differentResponse(request, DPShopIntroductionActivity.this)){
					if(request.getSupplierlist()!=null){
						allSupplierList = new ArrayList<DPSupplierModel>();
						allSupplierList = request.getSupplierlist();
						// A friend already in the seller list hides the button; otherwise the
						// button is wired to send a request.
						if (judgeIsMyFriend()) {
							addMyFriendBtn.setVisibility(View.GONE);
						}else{
							addMyFriendBtn.setVisibility(View.VISIBLE);
							addMyFriendBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Without a dravelia number the tap does nothing, because that
									// number is sent as userName in the request.
									if(draveliaNum!=null){
										setAddClientMethod();
									}
								}
							});
						}
					}
				}
				super.onSuccess(t);
			}
		});
	}
	/**
	 * 发送添加好友申请
	 */
	private void setAddClientMethod(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "sendSellerApply");
		ajaxParams.put("token", DPSharedPreferences.getInstance(this).getStringDefaultValue("token"));
		ajaxParams.put("timeStamp",DPResourceUtil.getDateFormatString(new Date()));
		ajaxParams.put("userId", sellerId);
		ajaxParams.put("userName", draveliaNum);
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
			@Override
			public int getRate() {
				return super.getRate();
			}
			@Override
			public boolean isProgress() {
				return super.isProgress();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				addMyFriendBtn.setVisibility(View.VISIBLE);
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
				DPLog.d(DPShopIntroductionActivity.this.TAG, t);
				DPShopIntroductionActivity.this.cancelLoadingProgress();
				DPJsonOrXmlBaseResponse trueResponse = new DPJsonOrXmlBaseResponse(t);
				if (trueResponse != null&& DPDealBaseResponse.differentResponse(trueResponse, DPShopIntroductionActivity.this)) {
					// The toast confirms that the request was sent and tells the user to wait.
					DPUIUtils.getInstance().showToast(getApplicationContext(), "已经发送添加好友申请，请等待");
					addMyFriendBtn.setVisibility(View.GONE);
				}
			}
			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}
}
