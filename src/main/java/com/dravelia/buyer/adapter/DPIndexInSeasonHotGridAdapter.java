/*
 * Shows a grid of third-level goods classes, each cell with an icon, a name and a description.
 * When the list has an odd length, getCount adds one filler cell, so cells come in pairs.
 * getItemViewType marks that filler, at the position equal to the list size, as type 1; it gets
 * the layout but no lookups or data. setGridList swaps the list without notifying the grid.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPThirdLevelClassOfGoodsModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.List;

public class DPIndexInSeasonHotGridAdapter extends BaseAdapter {
	   
	public  Context context;  
	private LayoutInflater mInflater ;  
	public  List<DPThirdLevelClassOfGoodsModel> gridDataList;  
	  
	private DPThirdLevelClassOfGoodsModel goodsThirdLevelClassModel;
	
	public DPIndexInSeasonHotGridAdapter(Context context) {  
	         
	        super();  
	        
	        this.context = context; 
	        
	        mInflater=LayoutInflater.from(context);   
	         
	}
	    
	public void setGridList(List<DPThirdLevelClassOfGoodsModel> gridList) { 
	  	gridDataList = gridList;
	}

	@Override  
	public int getCount() {  
	     // Pads an odd count up to even: 5 classes give 6 cells, 4 give 4, and a null list gives a
	     // single cell.
	     return gridDataList == null?1:gridDataList.size()%2==0?gridDataList.size():gridDataList.size()+1;  
	}  
	  
	@Override  
	public Object getItem(int item) {  
	   	if (gridDataList == null) {
			return null;
		}
	    // Valid only below the list size; the filler position has no item.
	    return gridDataList.get(item);  
	}  
	  
	@Override  
	public long getItemId(int id) {  
	    return id;  
	}  

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With 5 classes the filler is position 5; with a null list it is position 0, the only
		// cell.
		return position == (gridDataList == null?0:gridDataList.size())?1:0;
	}
	    

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
 	
		ViewHolder holder = null;
		
		// Holds the class bound most recently and is cleared before each bind.
		goodsThirdLevelClassModel = null;
		   		
		if (convertView==null) {
			
			holder = new ViewHolder();  
			
			// Filler cells use the same layout so their size matches the real cells in the grid.
			if (getItemViewType(position) == 1) {
				convertView = mInflater.inflate(
						R.layout.item_for_index_fragment_inseason_class_of_goods, null);
				
				convertView.setTag(holder);
			} else {
				
				convertView=mInflater.inflate(
						R.layout.item_for_index_fragment_inseason_class_of_goods, null);  
					
				holder.icon = (ImageView) convertView.findViewById
						(R.id.item_for_index_fragment_inseason_class_of_goods_class_image_tv); 
					
				holder.name = (TextView) convertView.findViewById(
						R.id.item_for_index_fragment_inseason_class_of_goods_class_name_tv);
					
				holder.description = (TextView) convertView.findViewById(
						R.id.item_for_index_fragment_inseason_class_of_goods_class_description_tv);
				
				convertView.setTag(holder);
			}
		} else {
			// Recycling is kept apart per view type, so a filler's empty holder never reaches the
			// binding branch below.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only real classes are bound; the filler keeps the inflated layout as it stands.
		if (getItemViewType(position) == 0) {
			
			goodsThirdLevelClassModel = gridDataList.get(position);
			
			// Shows default_image while the icon loads and if loading fails.
			FinalBitmap.create(context).configLoadingImage(R.drawable.default_image)
	                .configLoadfailImage(R.drawable.default_image).display(holder.icon, 
	                		goodsThirdLevelClassModel.getClassIconURL());
			
			holder.name.setText(goodsThirdLevelClassModel.getClassName());
			
			holder.description.setText(goodsThirdLevelClassModel.getClassDescription());
			
		}
	        
		return convertView;  
	} 
	    
	public final class ViewHolder{  
		public ImageView icon;  
		public TextView name;
		public TextView description;
			
	}   

}
