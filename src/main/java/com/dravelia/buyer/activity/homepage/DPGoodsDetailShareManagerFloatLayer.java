/*
 * Bottom sheet for picking where to share a goods item. onCreate reads the DPGoodsModel extra,
 * wires five target rows and a cancel button to the one onClick, then sizes the window to 60% of
 * the display height at full width with the screen behind dimmed by 0.6. A target click returns
 * RESULT_OK with an "operate" string naming the target and closes with no transition; cancel and
 * back close without setting a result.
 */
package com.dravelia.buyer.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPGoodsModel;

public class DPGoodsDetailShareManagerFloatLayer extends Activity implements android.view.View.OnClickListener {
	
	private LinearLayout wechatFriendsLayout;
	private LinearLayout qqFriendsLayout;
	private LinearLayout sinaWeiboLayout;
	private LinearLayout qqZoneLayout;
	private LinearLayout friendsForumLayout;
	private TextView cancelButton;
	
	/**
	 * Taken from the "goodsModel" parcelable extra; null when the caller did not supply it.
	 */
	private DPGoodsModel goodsModel;

	private void bindViews() {
		wechatFriendsLayout = (LinearLayout) findViewById(R.id.goods_list_manager_float_share_to_wechat_friends_ll);
		qqFriendsLayout=(LinearLayout)findViewById(R.id.goods_list_manager_float_share_to_qq_friends_ll);
		sinaWeiboLayout=(LinearLayout)findViewById(R.id.goods_list_manager_float_share_to_sina_weibo_ll);
		qqZoneLayout=(LinearLayout)findViewById(R.id.goods_list_manager_float_share_to_qq_zone_ll);
		friendsForumLayout=(LinearLayout)findViewById(R.id.goods_list_manager_float_share_to_friends_forum_ll);
		
		cancelButton = (TextView) findViewById(R.id.goods_list_manager_float_cancel_btn_tv);

        wechatFriendsLayout.setOnClickListener(this);
        qqFriendsLayout.setOnClickListener(this);
        sinaWeiboLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);
        friendsForumLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
	}

	// 配置窗口
	private void configureWindow() {
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The double product is truncated: a 1920-pixel display gives (int) 1152.0 = 1152, and
		// gravity BOTTOM pins that strip to the screen's lower edge.
		lp.height = (int) (display.getHeight() * 0.6);
		lp.width = display.getWidth() * 1;
		lp.alpha = 1;
		lp.dimAmount = 0.6f;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dpgoods_detail_share_manager_float_layer);
		goodsModel=(DPGoodsModel)getIntent().getParcelableExtra("goodsModel");
		bindViews();
		configureWindow();
	}

	@Override
	public void onClick(View v) {
		// Each case matches an id registered in bindViews; the caller tells targets apart only by
		// the operate value, and the forum row sends wechatFriendsForum.
		switch(v.getId()){
		case R.id.goods_list_manager_float_share_to_wechat_friends_ll:
			Intent wechatFiendsIntent=new Intent();
			wechatFiendsIntent.putExtra("operate", "wechatFriends");
			// setResult comes before finish so the result reaches the activity that started this
			// one.
			setResult(Activity.RESULT_OK, wechatFiendsIntent);
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
			break;
		case R.id.goods_list_manager_float_share_to_qq_friends_ll:
			Intent qqFiendsIntent=new Intent();
			qqFiendsIntent.putExtra("operate", "qqFriends");
			setResult(Activity.RESULT_OK, qqFiendsIntent);
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
			break;
		case R.id.goods_list_manager_float_share_to_sina_weibo_ll:
			Intent sinaWeiboIntent=new Intent();
			sinaWeiboIntent.putExtra("operate", "sinaWeibo");
			setResult(Activity.RESULT_OK, sinaWeiboIntent);
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
			break;
		case R.id.goods_list_manager_float_share_to_qq_zone_ll:
			Intent qqZoneIntent=new Intent();
			qqZoneIntent.putExtra("operate", "qqZone");
			setResult(Activity.RESULT_OK, qqZoneIntent);
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
			break;
		case R.id.goods_list_manager_float_share_to_friends_forum_ll:
			Intent wechatFiendsForumIntent=new Intent();
			wechatFiendsForumIntent.putExtra("operate", "wechatFriendsForum");
			setResult(Activity.RESULT_OK, wechatFiendsForumIntent);
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
			break;
		// No result is set here, so the caller gets the default RESULT_CANCELED with no data.
		case R.id.goods_list_manager_float_cancel_btn_tv:
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
			break;
		}
		
	}
	
	@Override
	// 按返回键关闭窗口
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes explicitly so the close skips its animation; the event is then still
		// passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 关闭窗口时不播放动画效果
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

}
