/*
 * Shows a grid of shops, one cell per DPShopModel, with the shop name and an icon loaded through
 * FinalBitmap. The adapter declares two view types: type 1 is the position equal to the list size
 * and gets the layout with no views looked up or bound, while type 0 cells bind a shop.
 * setGridList must be called before the grid asks for its count, since getCount reads the list
 * size directly.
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
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.List;

public class DPIndexBoutiqueGridAdapter extends BaseAdapter{
 
   public  Context context;  
   private LayoutInflater mInflater ;  
   public  List<DPShopModel> gridDataList;  
   /**
    * Holds the item of the most recent bind only; it is cleared at the start of each getView.
    */
   private DPShopModel shopModel;
   
   
    public DPIndexBoutiqueGridAdapter(Context context) {  
         
        super();  
        this.context = context; 
        mInflater=LayoutInflater.from(context);   
         
   }
    
    public void setGridList(List<DPShopModel> gridList) { 
    	// Keeps the reference without copying or notifying the grid.
    	gridDataList = gridList;
    }

    @Override  
    public int getCount() {  
        return gridDataList.size();  
    }  
  
    @Override  
    public Object getItem(int item) {  
    	if (gridDataList == null) {
    		return null;
		}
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
    	// With three shops, positions 0 to 2 are type 0 and position 3 is type 1.
    	return position == (gridDataList == null?0:gridDataList.size())?1:0;
    }
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
         
    	
    	ViewHolder holder = null;
    	
    	shopModel = null;

    	
    	if (convertView == null) {
    		holder = new ViewHolder();  
			// A type 1 holder keeps null icon and name fields; views are recycled per view type,
			// so such a view is only handed back for a type 1 position, where nothing is bound.
			if (getItemViewType(position) == 1) {
				convertView = mInflater.inflate(R.layout.item_for_index_fragment_boutique, null);
				convertView.setTag(holder);
			}else {
				convertView = mInflater.inflate(R.layout.item_for_index_fragment_boutique, null);
				holder.icon = (ImageView) convertView.findViewById(
						R.id.item_for_index_fragment_shop_image_tv);
				
				holder.name = (TextView) convertView.findViewById(R.id.item_for_index_fragment_shop_name_tv);
				convertView.setTag(holder);
			}
    		
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	} 
    	
    	// Only type 0 positions read the list, so an index equal to the size is never looked up.
    	if (getItemViewType(position) == 0) {
    		shopModel = gridDataList.get(position);
			
			holder.name.setText(shopModel.getShopName());
			FinalBitmap.create(context).configLoadingImage(R.drawable.default_image)
			           .configLoadfailImage(R.drawable.default_image).display(holder.icon, shopModel.getIcon());
		}
        
        
        return convertView;  
    } 
    
    public final class ViewHolder{  
		public ImageView icon;  
		public TextView name;
		
    }   

}
