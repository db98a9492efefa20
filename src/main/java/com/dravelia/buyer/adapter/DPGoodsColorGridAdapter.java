/*
 * Draws a grid of colour buttons where each entry's key is the label and its Boolean value marks
 * the current selection. isNumIsZero marks an entry that cannot be picked. Clicking a pickable
 * button makes it the single selected entry, redraws the grid and posts message 1002 to the host
 * activity's handler so it can refresh its views.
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
import com.dravelia.buyer.datamodel.DPKeyValueModel;

import java.util.List;

public class DPGoodsColorGridAdapter  extends BaseAdapter{

	public Context context;
	private LayoutInflater mInflater;
	/**
	 * This is a scratch field that getView clears and reassigns for each row; the click listener
	 * keeps its own reference.
	 */
	private DPKeyValueModel<String, Boolean> color;
	
	/**
	 * Both colour lists are loaded once in the constructor and shared by all buttons.
	 */
	private ColorStateList corlorRed = null;
	private ColorStateList corlorGray = null;
	
	public List<DPKeyValueModel<String, Boolean>> gridList;

	public void setGridList(List<DPKeyValueModel<String, Boolean>> gridList) {
		this.gridList = gridList;
	}

	public DPGoodsColorGridAdapter(Context context){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		corlorGray = this.context.getResources().getColorStateList(R.color.grey_for_buying_activity);
		corlorRed = this.context.getResources().getColorStateList(R.color.red);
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
		ViewHolder holder = null;
		color = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_skusize_grid_model, null);
			holder.but = (Button) convertView.findViewById(R.id.model_but);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		color = gridList.get(position);
		holder.but.setText(color.getKey());
		// Entries with no stock are greyed out and made non-clickable.
		if(color.isNumIsZero()){
			holder.but.setClickable(false);
			holder.but.setTextColor(corlorGray);
			holder.but.setBackgroundResource(R.drawable.color_bg_unable_use);
		}else{
			holder.but.setClickable(true);
			// A new listener is created on each bind, capturing this row's entry and position, so
			// recycled buttons act on their current row.
			holder.but.setOnClickListener(new gridOnClick(color,position));
			if(color.getValue()){
				holder.but.setBackgroundResource(R.drawable.color_bg_selected);
				holder.but.setTextColor(corlorRed);
			}else{
				holder.but.setTextColor(corlorGray);
				holder.but.setBackgroundResource(R.drawable.color_bg_not_selected);
			}
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public Button but;
	}
	
	class gridOnClick implements View.OnClickListener {

		private DPKeyValueModel<String, Boolean> color;
		private int position;
		
		public gridOnClick(DPKeyValueModel<String, Boolean> color,int position) {
			this.color = color;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(color != null){
				// The loop leaves exactly one true value. For example, with three entries a click
				// on position 1 gives false, true, false. The local color shadows the field, and
				// out-of-stock entries are also set to false.
				for(int i = 0;i < gridList.size(); i++){
					DPKeyValueModel<String, Boolean> color = gridList.get(i);
					if(i == position){
						color.setValue(true);
					}else{
						color.setValue(false);
					}
				}
				notifyDataSetChanged();
				//向购买和购物车页面所在Activity发送通知，提示刷新相应的UI
				((DPAddToCartAndDirectBuyActivity)context).handler.sendEmptyMessage(1002);
			}
		}
	}

	public List<DPKeyValueModel<String, Boolean>> getGridList() {
		return gridList;
	}
	

}
