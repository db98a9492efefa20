/*
 * Fills list rows with a goods-type icon (the second icon), its name and its supplier count, and
 * opens the shop list screen when a row's icon area is tapped. The list is passed in through
 * setDataList and returned as the same instance by getDataList. Rows are recycled through a
 * ViewHolder kept in the view tag, and each bind attaches a new listener that carries that row's
 * model. Unlike the grid adapter, the launched screen also receives a method extra set to
 * mysupplier.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.wholesale.activity.zone.DPShopListActivity;
import com.dravelia.buyer.wholesale.datamodel.DPGoodsTypeModel;

import java.util.ArrayList;

public class DPIndexListViewAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<DPGoodsTypeModel> dataList;
	private Context context;

	public DPIndexListViewAdapter(Context context){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public ArrayList<DPGoodsTypeModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DPGoodsTypeModel> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		return (dataList == null || dataList.size() == 0)? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for fresh rows; recycled rows take the holder from
		// their tag.
		if (convertView == null) {  
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.zone_index_listview_model, null);
			holder.model_icon_lin = (LinearLayout)convertView.findViewById(R.id.zone_model_icon_lin);
			holder.model_icon_img = (ImageView)convertView.findViewById(R.id.zone_model_icon_img);
			holder.model_icon_text = (TextView)convertView.findViewById(R.id.zone_model_icon_text);
			holder.model_icon_dis = (TextView)convertView.findViewById(R.id.zone_model_icon_dis);
			convertView.setTag(holder);  
		}else {  
			holder = (ViewHolder)convertView.getTag();  
		}

		DPGoodsTypeModel model = dataList.get(position);
		holder.model_icon_img.setImageBitmap(model.getIcon2());
		holder.model_icon_text.setText(model.getTypeName());
		// The supplier-count string's placeholder is filled with the seller count. For example, a
		// count of 12 is formatted into the zone_supplier_num text.
		holder.model_icon_dis.setText(String.format(this.context.getResources().getString(R.string.zone_supplier_num), 
				model.getSellerCount()));
		
		// Only the icon's LinearLayout takes the tap, not the whole row. The listener is replaced
		// on each bind, so recycled rows point at the model they currently display.
		holder.model_icon_lin.setOnClickListener(new onClick((model)));
		return convertView;
	}
	
	public final class ViewHolder{
		public LinearLayout model_icon_lin;
		public ImageView model_icon_img;    
		public TextView model_icon_text;    
		public TextView model_icon_dis; 
	}

	class onClick implements View.OnClickListener{
		private DPGoodsTypeModel model;
		public onClick(DPGoodsTypeModel model){
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if(model != null){
				Intent it = new Intent(context, DPShopListActivity.class);
				it.putExtra("typeName", this.model.getTypeName());
				it.putExtra("typeId", this.model.getId());
				// This extra is the only difference from the intent that the grid adapter builds.
				it.putExtra("method", "mysupplier");
				context.startActivity(it);
			}
		}

	}

}
