/*
 * Renders orders as a flat list in which each entry's show type makes it a header row, a middle
 * goods row or a bottom summary row, each with its own layout and holder. getItemViewType maps the
 * show type to a view type, and getView inflates or recycles the matching layout and then fills
 * it. Header rows carry order number, date, a seller-status label and a goods line. Middle rows
 * carry further goods lines, and bottom rows carry the order total and a status label. The
 * caller-set sellerStatus flag picks the label for all headers, and headNum counts header
 * bindings.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.wholesale.datamodel.DPZoneOrderVariation;

import java.util.ArrayList;

public class DPZoneOrderVariationAdapter extends BaseAdapter {

	private static final String TAG = DPZoneOrderVariationAdapter.class
			.getSimpleName();

	public int getHeadNum() {
		return headNum;
	}

	public void setHeadNum(int headNum) {
		this.headNum = headNum;
	}

	/**
	 * Starts at zero and grows by one each time getView binds a header row, including when the
	 * same position is bound again while scrolling. setHeadNum lets the caller reset it.
	 */
	private int headNum;

	public ArrayList<DPZoneOrderVariation> getmOrderList() {
		return mOrderList;
	}

	public void setmOrderList(ArrayList<DPZoneOrderVariation> mOrderList) {
		this.mOrderList = mOrderList;
	}

	/**
	 * Used by reference, because both the constructor and setmOrderList store the caller's list
	 * without copying.
	 */
	private ArrayList<DPZoneOrderVariation> mOrderList;

	public boolean isSellerStatus() {
		return sellerStatus;
	}

	public void setSellerStatus(boolean sellerStatus) {

		this.sellerStatus = sellerStatus;
	}

	/**
	 * Applies to every header row alike: true shows the order_item_onsell string and false the
	 * order_item_presell string.
	 */
	private boolean sellerStatus;
	private Context mContext;

	public DPZoneOrderVariationAdapter(Context mcontext,
			ArrayList<DPZoneOrderVariation> orderList) {
		Log.d(TAG, "OrderVariationAdapter");
		this.mContext = mcontext;
		this.mOrderList = orderList;
	}

	@Override
	public int getCount() {
		return this.mOrderList == null ? 0 : mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mOrderList == null ? null : mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		
		// Must match the distinct values getItemViewType returns (0, 1 and 2), because the list
		// view keeps a separate recycle pool for each type index.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (mOrderList == null) {
			return 0;
		}
		int showType = mOrderList.get(position).getShowType();
		// Show type 1 maps to a middle row and 2 to a bottom row. Any other value, such as 0 or 5,
		// falls back to type 0, the header layout.
		return (showType == 1 || showType == 2) ? showType : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.d(TAG, "this is get view");

		HeaderHolder headerHolder = null;
		MiddleHolder middleHolder = null;
		BottomHolder bottomHolder = null;
		
		// A new view is inflated for the row's type and its holder set as the tag. The list view
		// only passes a convertView from the same type's pool, so the casts in the else branch get
		// the matching holder class.
		if (convertView == null) {

			if (getItemViewType(position) == 1) {

				middleHolder = new MiddleHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zone_order_goods_item, null);
				middleHolder.goodName = (TextView) convertView
						.findViewById(R.id.zone_order_goods_item_name);
				middleHolder.goodNum = (TextView) convertView
						.findViewById(R.id.zone_order_goods_num);
				middleHolder.goodImage = (ImageView) convertView
						.findViewById(R.id.zone_order_goods_item_img);
				middleHolder.goodValue = (TextView) convertView
						.findViewById(R.id.zone_order_goods_values);

				middleHolder.goodType = (TextView) convertView
						.findViewById(R.id.zone_order_goods_item_isbook);

				convertView.setTag(middleHolder);
			} else if (getItemViewType(position) == 2) {
				bottomHolder = new BottomHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zone_order_goods_item_bottom, null);

				bottomHolder.orderValue = (TextView) convertView
						.findViewById(R.id.zone_order_item_value);
				bottomHolder.orderStatus = (TextView) convertView
						.findViewById(R.id.zone_order_item_status);
				convertView.setTag(bottomHolder);

			} else {

				headerHolder = new HeaderHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zone_order_goods_item_header, null);
				headerHolder.orderNum = (TextView) convertView
						.findViewById(R.id.zone_order_item_num);
				headerHolder.orderDate = (TextView) convertView
						.findViewById(R.id.zone_order_item_date);
				headerHolder.orderSellerStatus = (TextView) convertView
						.findViewById(R.id.zone_order_item_sell_status);
				headerHolder.goodName = (TextView) convertView
						.findViewById(R.id.zone_order_goods_item_name);
				headerHolder.goodType = (TextView) convertView // 预售标记
						.findViewById(R.id.zone_order_goods_item_isbook);
				headerHolder.goodNum = (TextView) convertView
						.findViewById(R.id.zone_order_goods_num);
				headerHolder.goodImage = (ImageView) convertView
						.findViewById(R.id.zone_order_goods_item_img);
				headerHolder.goodValue = (TextView) convertView
						.findViewById(R.id.zone_order_goods_values);

				convertView.setTag(headerHolder);
			}
		} else {
			if (getItemViewType(position) == 2) {
				bottomHolder = (BottomHolder) convertView.getTag();
			} else if (getItemViewType(position) == 1) {
				middleHolder = (MiddleHolder) convertView.getTag();
			} else {
				headerHolder = (HeaderHolder) convertView.getTag();
			}
		}
		// Row data is bound only when a list exists. Each getItemViewType call here returns the
		// same type as above for the same position, so the holder filled earlier is the one used.
		if (null != mOrderList) {

			Log.d(TAG,"this is get");
			DPZoneOrderVariation orderItem = mOrderList.get(position);
			if (getItemViewType(position) == 2) {
				
				// The total string is parsed to a double and shown with two decimals, so "12.5"
				// becomes ￥12.50. A null or non-numeric total makes Double.valueOf throw.
				bottomHolder.orderValue.setText("￥"
						+ String.format("%.2f", Double.valueOf(orderItem.getTotalPrice())));

				// Status codes 1 to 6 each pick a string resource, and any other code sets no
				// status text here.
				if (orderItem.getOrderStatus() == 1) {
					bottomHolder.orderStatus.setText(DPResourceUtil.getString(
							mContext, R.string.order_item_status_pay));
				} else if (orderItem.getOrderStatus() == 2) {
					bottomHolder.orderStatus.setText(DPResourceUtil.getString(
							mContext, R.string.order_item_check));
				} else if (orderItem.getOrderStatus() == 3) {
					bottomHolder.orderStatus
							.setText(DPResourceUtil.getString(mContext,
									R.string.order_item_delivery));
				} else if (orderItem.getOrderStatus() == 4) {
					bottomHolder.orderStatus
							.setText(DPResourceUtil.getString(mContext,
									R.string.order_item_receipt));
				} else if (orderItem.getOrderStatus() == 5) {
					bottomHolder.orderStatus
							.setText(DPResourceUtil.getString(mContext,
									R.string.order_item_done));
				} else if (orderItem.getOrderStatus() == 6) {
					bottomHolder.orderStatus
							.setText(DPResourceUtil.getString(mContext,
									R.string.order_item_cancel));
				}

			} else if (getItemViewType(position) == 1) {

				// Joins the money label, the price with two decimals, the multiply label and the
				// quantity, so price "3" with quantity 2 reads money label, 3.00, multiply label,
				// 2.
				String valueText = DPResourceUtil
						.getString(mContext, R.string.order_good_money)
						+ String.format("%.2f", Double.valueOf(orderItem.getPrice()))
						+ DPResourceUtil.getString(mContext,
								R.string.order_good_multiply)
						+ orderItem.getOrderNum();
				SpannableStringBuilder spanString = new SpannableStringBuilder(
						valueText);
				spanString
						.setSpan(new ForegroundColorSpan(0xffff0000), 0,
								orderItem.getPrice().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				middleHolder.goodValue.setText(valueText);

				// 预售和正常
				if ("预售".equals(orderItem.getGoodType())) {
					// In this branch the type view is hidden and the type goes into the name as a
					// bracketed prefix, so type T with description D shows as [T]D. The other
					// branch also hides the type view and shows D alone.
					middleHolder.goodType.setVisibility(View.GONE);
					middleHolder.goodName.setText("["
							+ orderItem.getGoodType() + "]"
							+ orderItem.getGoodDesc());
				} else {
					middleHolder.goodType.setVisibility(View.GONE);
					middleHolder.goodName.setText(orderItem.getGoodDesc());
				}
				// With no image URL FinalBitmap shows its fail image, the default image.
				if (orderItem.getOrderImage() != null
						&& !"".equals(orderItem.getOrderImage().trim())) {

					// A URL that is non-blank after trimming loads with the default drawable as
					// both loading and failure image. Otherwise display receives null with only
					// the failure image configured.
					FinalBitmap.create(mContext)
							.configLoadingImage(R.drawable.default_image)
							.configLoadfailImage(R.drawable.default_image)
							.display(middleHolder.goodImage,
									orderItem.getOrderImage());

				} else {
					FinalBitmap.create(mContext).configLoadfailImage(R.drawable.default_image)
							.display(middleHolder.goodImage, null);
				}
				
			} else {

				headNum = headNum + 1;
				headerHolder.orderNum.setText(orderItem.getOrderNo());
				headerHolder.orderDate.setText(orderItem.getCreatTime());
				if (sellerStatus) {
					headerHolder.orderSellerStatus.setText(DPResourceUtil
							.getString(mContext, R.string.order_item_onsell));
				} else {
					headerHolder.orderSellerStatus.setText(DPResourceUtil
							.getString(mContext, R.string.order_item_presell));
				}
				// Header rows build the same price-times-quantity text as middle rows, from the
				// same item fields.
				String valueText = DPResourceUtil
						.getString(mContext, R.string.order_good_money)
						+ String.format("%.2f", Double.valueOf(orderItem.getPrice()))
						+ DPResourceUtil.getString(mContext,
								R.string.order_good_multiply)
						+ orderItem.getOrderNum();
				SpannableStringBuilder spanString = new SpannableStringBuilder(
						valueText);
				spanString
						.setSpan(new ForegroundColorSpan(0xffff0000), 0,
								orderItem.getPrice().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				headerHolder.goodValue.setText(valueText);
				// 预售和正常
				if ("预售".equals(orderItem.getGoodType())) {
					headerHolder.goodType.setVisibility(View.GONE);
					headerHolder.goodName.setText("["
							+ orderItem.getGoodType() + "]"
							+ orderItem.getGoodDesc());
				} else {
					headerHolder.goodType.setVisibility(View.GONE);
					headerHolder.goodName.setText(orderItem.getGoodDesc());
				}
				if (orderItem.getOrderImage() != null
						&& !"".equals(orderItem.getOrderImage().trim())) {

					FinalBitmap.create(mContext)
							.configLoadingImage(R.drawable.default_image)
							.configLoadfailImage(R.drawable.default_image)
							.display(headerHolder.goodImage,
									orderItem.getOrderImage());

				} else {
					FinalBitmap.create(mContext).configLoadfailImage(R.drawable.default_image)
							.display(headerHolder.goodImage, null);
				}

			}
		}

		return convertView;
	}

	/**
	 * The header layout combines order fields with a goods line, so this holder carries both sets
	 * of views.
	 */
	private static class HeaderHolder {
		public TextView orderNum;
		public TextView orderDate;
		public TextView orderSellerStatus;
		TextView goodName;
		TextView goodType;
		TextView goodValue;
		TextView goodNum;
		ImageView goodImage;
	}

	private static class MiddleHolder {

		TextView goodName;
		TextView goodType;
		TextView goodValue;
		TextView goodNum;
		ImageView goodImage;
	}

	/**
	 * Bottom rows only show the order total and its status.
	 */
	private static class BottomHolder {

		public TextView orderValue;
		public TextView orderStatus;

	}

}
