/*
 * Shows one button per SKU size in a grid. Sizes with zero inventory are greyed out and not
 * clickable; the rest show red on a selected background when their model is checked, and grey
 * otherwise. Clicking an unchecked size marks it checked, stamps it with a running sequence number
 * and redraws the grid. It then tells the hosting DPAddToCartAndDirectBuyActivity, which the
 * context must be, by setting its inventory text and sending message 1003. Clicking a size that is
 * already checked does nothing here.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPAddToCartAndDirectBuyActivity;
import com.dravelia.buyer.datamodel.DPSkuModel;

import java.util.List;

public class DPGoodsSizeGridAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	private List<DPSkuModel> gridList;
	private DPSkuModel datamodel;
	/**
	 * Starts at 1 and goes up by one for each newly checked size, so it records the order sizes
	 * were picked: first 1, then 2; nothing in this adapter resets it.
	 */
	private int sequencyNum = 1;
	private ColorStateList corlorRed = null;
	private ColorStateList corlorGray = null;
	
	public DPGoodsSizeGridAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Both color lists are loaded once and reused on every bind.
		corlorGray = this.context.getResources().getColorStateList(R.color.grey_for_buying_activity);
		corlorRed = this.context.getResources().getColorStateList(R.color.red);
	}

	public void setGridList(List<DPSkuModel> gridList) {
		this.gridList = gridList;
	}

	@Override
	public int getCount() {
		return gridList == null ? 0 : gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridList == null ? null : gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		datamodel = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_skusize_grid_model, null);
			holder.but = (Button) convertView.findViewById(R.id.model_but);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		datamodel = gridList.get(position);
		// Only an inventory of exactly 0 disables the button; any other value leaves it clickable.
		if (datamodel.getInventory() == 0) {
			holder.but.setText(datamodel.getSize());
			holder.but.setTextColor(corlorGray);
			holder.but.setBackgroundResource(R.drawable.color_bg_unable_use);
			holder.but.setClickable(false);
		} else {
			holder.but.setClickable(true);
			holder.but.setText(datamodel.getSize());
			if (datamodel.isIscheck()) {
				holder.but.setTextColor(corlorRed);
				holder.but.setBackgroundResource(R.drawable.color_bg_selected);
			} else {
				holder.but.setTextColor(corlorGray);
				holder.but.setBackgroundResource(R.drawable.color_bg_not_selected);
			}
			// A new listener is made on each bind, holding this row's model and position.
			holder.but.setOnClickListener(new gridOnClick(datamodel,position));
		}
		return convertView;
	}

	public final class ViewHolder {

		public Button but;
	}

	public List<DPSkuModel> getGridList() {
		return gridList;
	}
	
	class gridOnClick implements View.OnClickListener{
		private DPSkuModel datamodel;
		private int position;
		public gridOnClick(DPSkuModel datamodel,int p) {
			this.datamodel=datamodel;
			this.position=p;
		}

		@Override
		public void onClick(View v) {
			if(datamodel!=null){
				if(!datamodel.isIscheck()){
					datamodel.setIscheck(true);
					datamodel.setSequencyNum(sequencyNum);
					sequencyNum ++;
					// Rebinding every cell makes the newly checked size show in red straight away.
					notifyDataSetChanged();
					((DPAddToCartAndDirectBuyActivity)context).goodInventoryTv.setText("库存:"+datamodel.getInventory());
					((DPAddToCartAndDirectBuyActivity)context).handler.sendEmptyMessage(1003);
				}
				
			}
			
		}
		
	}
	
}
