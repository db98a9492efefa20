/*
 * Shows a popup of four sort choices over a goods list screen and, on a tap, changes that screen's
 * sort key and reloads its data. The Activity passed in is kept as the context and cast to
 * DPGoodsListActivity on every tap, so it must be one or the cast throws. Each tap resets paging,
 * scrolls to the top, stores the sort key, dismisses the popup, and then picks a loader from the
 * screen's whereFrom and typeId fields.
 */
package com.dravelia.buyer.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPGoodsListActivity;

@SuppressLint("ViewConstructor")
public class DPPopupWindowForGoodsListActivity extends PopupWindow {

	private View mMenuView;
	private Context context;
	private TextView attenttionHotSort ;
	private TextView priceLowToHighSort ;
	private TextView priceHighToLowSort ;
	private TextView priceSaleSort ;
	/**
	 * Shared by all four sort labels; paging state is reset first so the reload below starts again
	 * at page 1 with load-more off.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((DPGoodsListActivity)context).isLoadMore=false;
			((DPGoodsListActivity)context).pageNum = 1;
			((DPGoodsListActivity)context).scrollView.scrollTo(0, 0);
			// Each case stores the sort key for that label and closes the popup; a view with any
			// other id changes neither.
			switch (v.getId()) {
			
			case R.id.popwindowgoodslistlayout_hot_sort_tv:
				((DPGoodsListActivity)context).sort="new";
				dismiss();
				break;
			case R.id.popwindowgoodslistlayout_low_to_hight_sort_tv:
				((DPGoodsListActivity)context).sort="priceUp";
				dismiss();
				break;
			case R.id.popwindowgoodslistlayout_hignt_to_low_sort_tv:
				((DPGoodsListActivity)context).sort="priceDown";
				dismiss();
				break;
			case R.id.popwindowgoodslistlayout_sale_hot_sort_tv:
				((DPGoodsListActivity)context).sort="sales";
				dismiss();
				break;
			}
			// Both shop sources load all goods when typeId is "all" and only that type's goods
			// otherwise; a whereFrom that matches no branch starts no reload, although the sort
			// key and paging have already been changed.
			if("shopIndexAllGoods".equals(((DPGoodsListActivity)context).whereFrom)){
				if("all".equals(((DPGoodsListActivity)context).typeId)){
					((DPGoodsListActivity)context).startGetShopAllGoodsListData();
				}else{
					((DPGoodsListActivity)context).startGetShopGoodsByTypeData();
				}
			}else if("shopIndexTypeGoods".equals(((DPGoodsListActivity)context).whereFrom)){
				if("all".equals(((DPGoodsListActivity)context).typeId)){
					((DPGoodsListActivity)context).startGetShopAllGoodsListData();
				}else{
					((DPGoodsListActivity)context).startGetShopGoodsByTypeData();
				}
			}else if("shopIndexNewGoods".equals(((DPGoodsListActivity)context).whereFrom)){
				((DPGoodsListActivity)context).startGetShopNewGoodsData();
			}else if("shopIndexDiscountGoods".equals(((DPGoodsListActivity)context).whereFrom)){
				((DPGoodsListActivity)context).startGetShopFavorateGoodsData();
			}else if("category".equals(((DPGoodsListActivity)context).whereFrom)){
				((DPGoodsListActivity)context).startGetGoodsListDataByTypeFromGategory();
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public DPPopupWindowForGoodsListActivity(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindowforgoodslistlayout, null);
		this.context = context;
		 int h = context.getWindowManager().getDefaultDisplay().getHeight();
		 // The width is half the display width plus 50 pixels, so a display 1080 pixels wide gives
		 // 590.
		 int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w/2+50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为完全透明
		ColorDrawable dw = new ColorDrawable(00);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// These ids match the cases in the shared listener; a new sort option needs both a case
		// there and a registration here.
		attenttionHotSort  = (TextView)mMenuView.findViewById(R.id.popwindowgoodslistlayout_hot_sort_tv);
		priceLowToHighSort   = (TextView)mMenuView.findViewById(R.id.popwindowgoodslistlayout_low_to_hight_sort_tv);
		priceHighToLowSort   = (TextView)mMenuView.findViewById(R.id.popwindowgoodslistlayout_hignt_to_low_sort_tv);
		priceSaleSort   = (TextView)mMenuView.findViewById(R.id.popwindowgoodslistlayout_sale_hot_sort_tv);
		attenttionHotSort.setOnClickListener(listener);
		priceLowToHighSort.setOnClickListener(listener);
		priceHighToLowSort.setOnClickListener(listener);
		priceSaleSort.setOnClickListener(listener);
	}
}
