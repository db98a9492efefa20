/*
 * Fills a plain list with DPListViewModel rows: a title, an optional icon, a split line and a
 * right arrow. Whether icons and split lines show is set once for the whole adapter through two
 * flags, both true by default. Whether the arrow shows is decided per row by the model. getView
 * reads the flags on each bind, so set them before the list draws or call notifyDataSetChanged
 * afterwards. Rows are inflated once and rebound through a ViewHolder kept as the view's tag.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPListViewModel;

import java.util.ArrayList;

public class DPListViewDefultAdapter extends BaseAdapter {
	
    private ArrayList<DPListViewModel> dataList;
    
    /**
     * Adapter-wide: when false, every row's icon view collapses.
     */
    private boolean isShowIcon =true;
    
    /**
     * Adapter-wide: when false, every row's split line collapses.
     */
    private boolean isShowSplitLine =true;
    
    private Context context;
    private LayoutInflater mInflater ;
	
	public DPListViewDefultAdapter(Context context){
		super();
		this.context = context;
		mInflater=LayoutInflater.from(context);
	}
	
    /**
     * 获取列表数据
     */
    public ArrayList<DPListViewModel> getDataList() {
        return dataList;
    }

    /**
     * 设置列表数据
     */
    public void setDataList(ArrayList<DPListViewModel> dataList) {
        // Keeps the caller's list reference without copying it or notifying the view.
        this.dataList = dataList;
    }

    public boolean isShowIcon() {
		return isShowIcon;
	}

	public void setShowIcon(boolean isShowIcon) {
		this.isShowIcon = isShowIcon;
	}

	public boolean isShowSplitLine() {
		return isShowSplitLine;
	}

	public void setShowSplitLine(boolean isShowSplitLine) {
		this.isShowSplitLine = isShowSplitLine;
	}
	
	/**
     * 获取数量
     */
    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so getView is not called for it.
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // No null or range check; valid only for positions below getCount.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder holder = null;
    	// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
    	// findViewById.
    	if (convertView  ==  null) {
    		holder=new ViewHolder();  
    		
    		convertView=mInflater.inflate(R.layout.listview_model_default,null);
    		holder.model_icon_lin = (LinearLayout)convertView.findViewById(R.id.model_icon_lin);
    		holder.model_icon_img = (ImageView)convertView.findViewById(R.id.model_icon_img);
    		holder.model_icon_text = (TextView)convertView.findViewById(R.id.model_icon_text);
    		holder.model_icon_splitline = (LinearLayout)convertView.findViewById(R.id.model_icon_splitline);
    		holder.model_icon_right_arrow = (ImageView)convertView.findViewById(R.id.model_icon_right_arrow);

    		convertView.setTag(holder);  
    		
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	
    	DPListViewModel listViewModel = dataList.get(position);
    	// With icons on, the row shows the model's bitmap; with them off, the image is set to GONE
    	// so it takes no space in the row.
    	if (isShowIcon) {
			holder.model_icon_img.setImageBitmap(listViewModel.getIcon());
		}else{
			holder.model_icon_img.setVisibility(View.GONE);
		}
    	
    	// The split line is left as inflated while the flag is true and collapsed when it is
    	// false.
    	if (!isShowSplitLine) {
    		holder.model_icon_splitline.setVisibility(View.GONE);
    	}
    	
    	// Shown or hidden for every row as the model asks, so a recycled row is reset too.
    	if (!listViewModel.isShowArrow()) {
    		holder.model_icon_right_arrow.setVisibility(View.GONE);
    	} else {
    		holder.model_icon_right_arrow.setVisibility(View.VISIBLE);
    	}
    	
		// The title is set on every bind, so a recycled row never keeps an earlier row's text.
		holder.model_icon_text.setText(listViewModel.getTitle());  
			
		return convertView;
	}
	
	public final class ViewHolder{  
		public LinearLayout model_icon_lin;
		public ImageView model_icon_img;
		public TextView model_icon_text;
		public TextView model_icon_dis;
		public LinearLayout model_icon_splitline;
		public ImageView model_icon_right_arrow;
    }   
}
