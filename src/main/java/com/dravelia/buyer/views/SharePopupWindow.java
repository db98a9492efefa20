/*
 * Builds a dark, rounded, vertical menu with one text row per entry of SHARE_ITEMS, in table
 * order, with thin dividers between the rows. Every row shares one click listener, so the caller
 * tells rows apart by the row View's tag. The popup sizes itself to its content, takes focus and
 * closes on an outside touch.
 */
package com.dravelia.buyer.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * H5页面右上角“更多”弹出的分享菜单。
 * 每个选项的tag是分享方式（与分享浮层返回的operate相同）：
 * "wechatFriends"、"wechatFriendsForum"、"sinaWeibo"、"qqFriends"、"qqZone"。
 * 点击选项先关闭菜单，再把被点的选项View交给构造时传入的监听。
 */
public class SharePopupWindow extends PopupWindow {
	/**
	 * Each entry is {tag, label}: index 0 becomes the row's tag and index 1 its visible text.
	 */
	private static final String[][] SHARE_ITEMS = { { "wechatFriends", "微信好友" },
			{ "wechatFriendsForum", "微信朋友圈" }, { "sinaWeibo", "新浪微博" },
			{ "qqFriends", "QQ好友" }, { "qqZone", "QQ空间" } };

	public SharePopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		// Multiplies dp values into pixels, e.g. at density 2.0 a 44 dp row is 88 px and the 4 dp
		// corner radius is 8 px.
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#E6333333"));
		background.setCornerRadius(4 * density);
		menuView.setBackgroundDrawable(background);
		// The cast truncates rather than rounds: at density 1.33, 4 × 1.33 = 5.32 gives 5 px.
		int padding = (int) (4 * density);
		menuView.setPadding(0, padding, 0, padding);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first and does not depend on the callback, so a null
				// itemsOnClick still closes the menu.
				dismiss();
				if (itemsOnClick != null) {
					itemsOnClick.onClick(v);
				}
			}
		};
		for (int i = 0; i < SHARE_ITEMS.length; i++) {
			// A divider goes before every row but the first, so five rows get four dividers; its
			// height of 1 is raw pixels and is not scaled by density.
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.parseColor("#55FFFFFF"));
				menuView.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView item = new TextView(context);
			item.setText(SHARE_ITEMS[i][1]);
			item.setTag(SHARE_ITEMS[i][0]);
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding((int) (16 * density), 0, (int) (24 * density), 0);
			// With WRAP_CONTENT on the popup, this minimum keeps the menu at least 140 dp wide
			// even when every label is short.
			item.setMinWidth((int) (140 * density));
			item.setOnClickListener(clickListener);
			menuView.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
		}

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup receive the back key.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景时点击菜单外部或返回键才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
