/*
 * Lists coupons from a list the caller supplies, showing each coupon's type-specific name, code
 * and validity dates. Each row also has a select label whose wording and color depend on whether
 * the coupon may be used in this purchase and whether it is currently chosen. The isFromMyCenter
 * flag hides the select area when coupons are only being browsed. Tapping the select area of a
 * chosen coupon flips that coupon's use flag, clears the flag on every other coupon and refreshes
 * the list. The models in the list therefore hold the selection state that the next bind reads
 * back.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPCouponsModel;
import com.dravelia.buyer.util.DPResourceUtil;

import java.util.ArrayList;

public class DPCouponsListViewAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<DPCouponsModel> dataList;
	/**
	 * Read only while a new row is inflated, so it has to be set before the first getView; rows
	 * already created keep their select area visible.
	 */
	boolean isFromMyCenter = false;
	private ColorStateList corlorGray = null;
	private ColorStateList corlorBlue = null;
	
	/**
	 * The two label colors are resolved once here and reused for every row.
	 */
	public DPCouponsListViewAdapter(Context context){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		corlorGray = this.context.getResources().getColorStateList(R.color.grey); 
		corlorBlue = this.context.getResources().getColorStateList(R.color.shop_index_blue); 
	}
	
	
	
	public boolean isFromMyCenter() {
		return isFromMyCenter;
	}



	public void setFromMyCenter(boolean isFromMyCenter) {
		this.isFromMyCenter = isFromMyCenter;
	}



	public ArrayList<DPCouponsModel> getDataList() {
		return dataList;
	}



	/**
	 * Swaps the reference only; the list redraws after notifyDataSetChanged is called.
	 */
	public void setDataList(ArrayList<DPCouponsModel> dataList) {
		this.dataList = dataList;
	}



	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}


	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder=new ViewHolder(); 
			convertView = mInflater.inflate(R.layout.coupons_select_list_item, null);
			
			holder.full_price_coupons_name = (TextView) convertView.findViewById(R.id.full_price_coupons_name);//满元型优惠券名称
			holder.sub_price_coupons_name = (TextView) convertView.findViewById(R.id.sub_price_coupons_name);//减元型优惠券名称
			holder.coupons_num = (TextView) convertView.findViewById(R.id.coupons_num);//优惠券编号
			holder.coupons_date = (TextView) convertView.findViewById(R.id.coupons_date);//优惠券有效期
			holder.use_and_unuse_coupons = (LinearLayout) convertView.findViewById(R.id.use_and_unuse_coupons);//控制优惠券是否能够使用
			holder.show_use_or_not = (TextView) convertView.findViewById(R.id.show_use_or_not);//显示优惠券能或不能（加/不加）
			
			// Hiding happens only at inflation, and the same row views are reused for later
			// positions, so the flag applies to the whole list.
			if(isFromMyCenter()){//优惠券列表
				holder.show_use_or_not.setVisibility(View.GONE);
				holder.use_and_unuse_coupons.setVisibility(View.GONE);
			} 
			
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		if (dataList != null)
		{
			final DPCouponsModel dataModel = dataList.get(position);
			
			
			// couponCategory picks the wording. "1" shows the full-price threshold label plus
			// fullPrice, and a reduction of subPrice. "2" hides the threshold and shows a direct
			// reduction. "4" hides it and shows subPrice followed by the cash-back label. Any
			// other value sets neither text, so a recycled row keeps the previous coupon's
			// wording.
			if(dataModel.getCouponCategory().equals("1")) {//满元型优惠券
				holder.full_price_coupons_name.setVisibility(View.VISIBLE);
				holder.full_price_coupons_name.setText(DPResourceUtil.getString(context,R.string.order_coupon_plus_full) + dataModel.getFullPrice());
				holder.sub_price_coupons_name.setText("减"+dataModel.getSubPrice());
			} else if(dataModel.getCouponCategory().equals("2")) {//直减型
				holder.full_price_coupons_name.setVisibility(View.GONE);
				holder.sub_price_coupons_name.setText("立减"+dataModel.getSubPrice());
			} else if(dataModel.getCouponCategory().equals("4")) {//返现型
				holder.full_price_coupons_name.setVisibility(View.GONE);
				holder.sub_price_coupons_name.setText(dataModel.getSubPrice() + DPResourceUtil.getString(context,R.string.order_coupon_plus_sub));
			}
			
			holder.coupons_num.setText(DPResourceUtil.getString(context,R.string.order_coupon_code)+dataModel.getCouponCode());
			holder.coupons_date.setText(DPResourceUtil.getString(context,R.string.order_coupon_valid)+dataModel.getCouponStarttime()
					+"——"+dataModel.getCouponDeadline());
			// An allowed coupon shows a blue cancel or add label according to isUse; a coupon that
			// is not allowed shows the gray not-addable label whatever its isUse.
			if(dataModel.isAllowUse()) {//此优惠券本次购买是否可用
				if (dataModel.isUse()) {//已选用状态
					holder.show_use_or_not.setText(DPResourceUtil.getString(context,R.string.coupons_cancel));
					holder.show_use_or_not.setTextColor(corlorBlue);
					dataModel.setUse(true);
				} else {//未选用状态
					holder.show_use_or_not.setText(DPResourceUtil.getString(context,R.string.order_coupon_plus));
					holder.show_use_or_not.setTextColor(corlorBlue);
					dataModel.setUse(false);
				}
							
			} else {//不能使用加不了
				holder.show_use_or_not.setTextColor(corlorGray);
				holder.show_use_or_not.setText(DPResourceUtil.getString(context,R.string.order_coupon_not_plus));
			}
			
			
			// Only a coupon currently in use gets the click handler; for the others the select
			// area is made non-clickable.
			if (dataModel.isUse()) {
				holder.use_and_unuse_coupons.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
		
						// 只保留当前点击项的选中切换，其余全部取消
						for(int i=0;i < dataList.size();i++) {
							if (i == position) {
								if (dataList.get(i).isUse()) {
									dataList.get(i).setUse(false);
								} else {
									dataList.get(i).setUse(true);
								}
							} else {
								dataList.get(i).setUse(false);
							}
		
						}
						// Rebinds the visible rows from the updated flags. For example, with three
						// coupons and only position 1 in use, tapping it leaves all three not in
						// use, and each row is redrawn with the add label and a non-clickable
						// select area.
						notifyDataSetChanged();
					}
					
				});
			} else {

				holder.use_and_unuse_coupons.setClickable(false);
			}
						
			
		}
	
		return convertView;
	}

	public final class ViewHolder{
		public TextView full_price_coupons_name;//满元优惠券名
		public TextView sub_price_coupons_name;//减元优惠券名
		public TextView coupons_num;//优惠券编号	
		public LinearLayout vertical_line_ll;//虚线
		public TextView coupons_date;//有效期
		public LinearLayout use_and_unuse_coupons;//是否选中优惠券
		public TextView show_use_or_not;//显示优惠券可否使用
		
    }

}
