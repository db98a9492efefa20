/*
 * Binds a list of goods models to grid cells that show a square image, a description, a price with
 * a yuan sign and two decimals, and an optional sale badge. setGridList supplies the list that
 * getCount, getItem and getView read, and with no list set the grid reports zero items. getView
 * inflates a cell once, keeps its child views in a ViewHolder stored as the view's tag, and on
 * reuse reads them back, so only the data binding repeats. The image size comes from the window
 * width, read through the hosting activity.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.List;

public class DPGoodsListGridAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	public List<DPGoodsModel> gridDataList;
	/**
	 * Cleared and reassigned on every getView call, so it carries nothing from one cell to the
	 * next.
	 */
	private DPGoodsModel goodModel;

	
	public DPGoodsListGridAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setGridList(List<DPGoodsModel> gridList) {
		this.gridDataList = gridList;
	}

	@Override
	public int getCount() {
		return gridDataList == null ? 0 : gridDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridDataList == null ? null : gridDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DPGoodsListGridAdapter.ViewHolder holder;
		goodModel = null;
		if (convertView == null) {
			holder = new DPGoodsListGridAdapter.ViewHolder();
			
			 if(getItemViewType(position) == 1){
				 convertView = mInflater.inflate(R.layout.item_for_goods_list, null);
				    convertView.setTag(holder);
			}else{
				convertView = mInflater.inflate(R.layout.item_for_goods_list, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_for_good_list_good_image_iv);
				// Width and height are both half of the window width less 4 dp, giving a square;
				// at 1080 px wide and density 3.0, dip2px gives 12 and the side is (1080 - 12) / 2
				// = 534 px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((getWindowWidth() - dip2px(context, 4)) / 2,(getWindowWidth() - dip2px(context, 4)) / 2);
				
				holder.icon.setLayoutParams(lp);
				holder.sellIcon = (ImageView)convertView.findViewById(R.id.goods_list_sell_icon);
				holder.name = (TextView) convertView.findViewById(R.id.item_for_good_list_good_desc_iv);
				holder.price = (TextView) convertView.findViewById(R.id.item_for_good_list_good_price_iv);

				convertView.setTag(holder);
			}

		
			
		} else {
			holder = (DPGoodsListGridAdapter.ViewHolder) convertView.getTag();
		}

		goodModel = gridDataList.get(position);
		holder.name.setText(goodModel.getGoodDesc());
		// A price of 12.5 shows as ￥12.50, using the default locale's decimal format.
		holder.price.setText("￥" + String.format("%.2f", goodModel.getPrice()));
		
		// With no image URL the recycled view shows the default image.
		if (goodModel != null && goodModel.getImages() != null && !goodModel.getImages().isEmpty()) {
			// Only the first image in the list is shown, and the same default drawable covers both
			// loading and failure.
			FinalBitmap.create(context).configLoadingImage(R.drawable.default_image).configLoadfailImage(R.drawable.default_image).display(holder.icon, goodModel.getImages().get(0));
		} else {
			FinalBitmap.create(context).configLoadfailImage(R.drawable.default_image).display(holder.icon, null);
		}
		
		// Only these four codes set a badge; any other value clears the recycled view's previous
		// badge.
		if("xp".equals(goodModel.getSellIcon())){
			holder.sellIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.xp));
		}else if("th".equals(goodModel.getSellIcon())){
			holder.sellIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.th));
		}else if("bk".equals(goodModel.getSellIcon())){
			holder.sellIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bk));
		}else if("xs".equals(goodModel.getSellIcon())){
			holder.sellIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.xs));
		}else{
			holder.sellIcon.setImageDrawable(null);
		}

		return convertView;
	}
	/**
	 * The context must be a DPParentActivity or the cast throws ClassCastException; with a null
	 * context the metrics keep their default, so the width is 0.
	 */
	private int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		if (context != null) {
			((DPParentActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm.widthPixels;
	}
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 =
	 * 5.0, so 5 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView price;
		public ImageView sellIcon;
	}
}
