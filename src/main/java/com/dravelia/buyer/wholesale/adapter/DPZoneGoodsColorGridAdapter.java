/*
 * Shows color options as a grid of buttons, where each entry's key is the label and its Boolean
 * value marks it as selected. Only one entry can be selected at a time. A tap selects the tapped
 * position, clears the others, redraws the grid and sends message 1002 to the handler of the
 * hosting DPGoodsSCartActivity, so the context must be that activity.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dravelia.buyer.R;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneKeyValueModel;

import java.util.List;

/**
 * 颜色分类适配器
 *
 */
public class DPZoneGoodsColorGridAdapter extends BaseAdapter {
	private DPZoneKeyValueModel<String,Boolean> color =null;
	private static final String TAG=DPZoneGoodsColorGridAdapter.class.getName();
	public List<DPZoneKeyValueModel<String,Boolean>> gridList =null;
	private LayoutInflater mInflater=null;
	public Context context =null;
	
	public DPZoneGoodsColorGridAdapter(Context context){
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}
	public void setGridList(List<DPZoneKeyValueModel<String,Boolean>> gridList) {
		this.gridList = gridList;
	}
	public List<DPZoneKeyValueModel<String,Boolean>> getGridList() {
		return gridList;
	}
	
	@Override
	public int getCount() {
		return gridList ==null ? 0 : gridList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return gridList ==null ? null : gridList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		color =null;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_skusize_grid_model, null);
			holder.but=(Button)convertView.findViewById(R.id.model_but);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		color=gridList.get(position);
		holder.but.setText(color.getKey());
		holder.but.setOnClickListener(new gridOnClick(color,position));
		// The background is set from the value on every bind, so a recycled button never keeps the
		// previous entry's selected look.
		if(color.getValue()){
			holder.but.setBackgroundResource(R.drawable.goods_sizecolor_select);
		}else{
			holder.but.setBackgroundResource(R.drawable.goods_sizecolor_bg);
		}
		return convertView;
	}
	public final class ViewHolder{
		public Button but;
	}
	
	 class gridOnClick implements View.OnClickListener{
		 private DPZoneKeyValueModel<String,Boolean> color=null;
		 private int position =0;
		 public gridOnClick(DPZoneKeyValueModel<String,Boolean> color,int position){
			this.color=color;
			this.position=position;
		 }
		@Override
		public void onClick(View v) {
			// The selection follows the stored position, not the captured entry. For example,
			// tapping position 2 in a list of four sets entries 0, 1 and 3 to false and entry 2 to
			// true. The captured entry only decides whether the tap does anything.
			if(color!=null){
				for (int i = 0; i < gridList.size(); i++) {
					DPZoneKeyValueModel<String,Boolean> color = gridList.get(i);
	        		if(i== position){
	        			color.setValue(true);
	        		}else{
	        			color.setValue(false);
	        		}
				}
				// Rebinding the visible buttons applies the backgrounds changed by the loop.
				DPZoneGoodsColorGridAdapter.this.notifyDataSetChanged();
				// 通知页面颜色选择已变化
				((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1002);
			}
		}
		 
	 }
}
