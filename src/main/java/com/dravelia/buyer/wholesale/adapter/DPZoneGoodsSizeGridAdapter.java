/*
 * Shows the available sizes as a grid of buttons and adds sizes to the selection one tap at a
 * time, giving selected entries a highlighted background. A tap on an unselected size marks it,
 * stamps it with the next value of the adapter's counter, redraws the grid and sends message 1003
 * to the hosting DPGoodsSCartActivity's handler. Tapping an already selected size does nothing
 * here; the flag is cleared by the remove button in DPZoneGoodsSelectAdapter.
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
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.List;

/**
 * 尺寸适配器
 *
 */
public class DPZoneGoodsSizeGridAdapter extends BaseAdapter {
	private static final String TAG=DPZoneGoodsSizeGridAdapter.class.getName();
	/**
	 * Holds the next order number to hand out. It starts at 1 and is incremented after each
	 * selection. setGridList does not reset it, so numbering carries on across lists.
	 */
	private int sequencyNum=1;
	private DPZoneSkuModel datamodel =null;
	private List<DPZoneSkuModel> gridList =null;
	private LayoutInflater mInflater=null;
	public Context context =null;
	
	public DPZoneGoodsSizeGridAdapter(Context context){
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}
	public void setGridList(List<DPZoneSkuModel> gridList) {
		this.gridList = gridList;
	}
	public List<DPZoneSkuModel> getGridList() {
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
		datamodel =null;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_skusize_grid_model, null);
			holder.but=(Button)convertView.findViewById(R.id.model_but);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		datamodel=gridList.get(position);
		holder.but.setText(datamodel.getSize());
		
		if(datamodel.isIscheck()){
			holder.but.setBackgroundResource(R.drawable.goods_sizecolor_select);
		}else{
			holder.but.setBackgroundResource(R.drawable.goods_sizecolor_bg);
		}
		holder.but.setOnClickListener(new gridOnClick(datamodel,position));
		return convertView;
	}
	public final class ViewHolder{
		public Button but;
	}
	
	 class gridOnClick implements View.OnClickListener{
		 private DPZoneSkuModel datamodel =null;
		 private int position =0;
		 public gridOnClick(DPZoneSkuModel datamodel,int position){
			this.datamodel=datamodel;
			this.position=position;
		 }
		@Override
		public void onClick(View v) {
			// For example, selecting S and then L gives S number 1 and L number 2. If S is later
			// removed and selected again, it gets 3.
			if(datamodel!=null&&!datamodel.isIscheck()){
				datamodel.setIscheck(true);
				// 记录选中顺序
				datamodel.setSequencyNum(sequencyNum);
				sequencyNum++;
				// Rebinding redraws the tapped button with the selected background.
				DPZoneGoodsSizeGridAdapter.this.notifyDataSetChanged();
				((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1003);
			}
		}
		 
	 }
}
