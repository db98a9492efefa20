/*
 * Binds a list of goods-type models to grid cells that show an icon, a type name and a formatted
 * supplier count, and opens the shop list screen when a cell is tapped. Callers supply data
 * through setGridList, and the grid then pulls rows through getCount and getView. getView reuses
 * recycled cells through a ViewHolder stored in the view tag. Each bind attaches a fresh click
 * listener that passes the cell's type name and id to the next screen.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.wholesale.activity.zone.DPShopListActivity;
import com.dravelia.buyer.wholesale.datamodel.DPGoodsTypeModel;

import java.util.List;

public class DPIndexGridAdapter extends BaseAdapter {
	
	private final static String TAG = DPIndexGridAdapter.class.getName();
	
	private LayoutInflater mInflater;
	private DPGoodsTypeModel goodsTypeModel;
	public Context context;
	public List<DPGoodsTypeModel> gridList;
	
	public DPIndexGridAdapter(Context context){
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
	}
	public void setGridList(List<DPGoodsTypeModel> gridList) {
		this.gridList = gridList;
	}

	@Override
	public int getCount() {
		// If no list has been set, the grid is empty instead of failing.
		return (gridList == null)?0:gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return (gridList == null)?null:gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are only positions, so they do not follow an item when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		goodsTypeModel = null;
		// Only a brand-new cell pays for inflation and view lookups; a recycled cell reuses the
		// holder cached in its tag.
		if (convertView == null) {  
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.index_zone_grid_model, null);  
			holder.img = (ImageView)convertView.findViewById(R.id.model_zone_icon_img);
			holder.txt = (TextView)convertView.findViewById(R.id.model_zone_icon_text);
			holder.dis = (TextView)convertView.findViewById(R.id.model_zone_icon_dis);
			convertView.setTag(holder);  
		}else {  
			holder = (ViewHolder)convertView.getTag();  
		}

		// The shared field is overwritten on every bind, so it only ever holds the most recently
		// drawn item.
		goodsTypeModel = gridList.get(position);
		holder.img.setImageBitmap(goodsTypeModel.getIcon());
		holder.txt.setText(goodsTypeModel.getTypeName());
		holder.dis.setText(String.format(this.context.getResources().getString(R.string.zone_supplier_num), 
				goodsTypeModel.getSellerCount()));

		// The listener keeps its own reference because the field is reassigned on the next getView
		// call. Setting it on every bind also replaces a recycled cell's old listener, so a tap
		// opens the item currently shown.
		convertView.setOnClickListener(new gridOnClick((goodsTypeModel)));
		return convertView;
	}

	public final class ViewHolder{    
		public ImageView img;    
		public TextView txt;    
		public TextView dis; 
	}
	
	class gridOnClick implements View.OnClickListener{
		private DPGoodsTypeModel goodsTypeModel;
		public gridOnClick(DPGoodsTypeModel model){
			this.goodsTypeModel = model;
		}
		
		@Override
		public void onClick(View v) {
			if(goodsTypeModel != null){
				Intent it = new Intent(context, DPShopListActivity.class);
				// The next screen receives the type under the keys typeName and typeId.
				it.putExtra("typeName", this.goodsTypeModel.getTypeName());
				it.putExtra("typeId", this.goodsTypeModel.getId());
				context.startActivity(it);
			}
			
		}
		
	}
}
