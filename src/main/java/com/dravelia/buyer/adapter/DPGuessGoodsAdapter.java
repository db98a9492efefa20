/*
 * Binds a list of DPSelectionItemModel items to rows that show a picture, a name and a price, with
 * the picture scaled to half the window width. getView inflates a row once, caches its views in a
 * ViewHolder stored as the view's tag, and rebinds that holder on reuse. The picture height comes
 * from the item's own width and height strings, using window metrics read through getWindowWidth.
 * Pictures load through FinalBitmap with a default drawable.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.datamodel.DPSelectionItemModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

public class DPGuessGoodsAdapter extends BaseAdapter{
	
	private final static String TAG = DPGuessGoodsAdapter.class.getSimpleName();
	
    /**
     * Null until setDataList is called; getCount treats null as zero rows, while getItem and
     * getView index it directly.
     */
    private ArrayList<DPSelectionItemModel> dataList;
    
    private Context context;
    private LayoutInflater mInflater ;
	
	public DPGuessGoodsAdapter(Context context){
		super();
		this.context = context;
		mInflater=LayoutInflater.from(context);
	}
	
    /**
     * 获取列表数据
     */
    public ArrayList<DPSelectionItemModel> getDataList() {
        return dataList;
    }

    /**
     * 设置列表数据
     */
    public void setDataList(ArrayList<DPSelectionItemModel> dataList) {
        // Keeps the caller's list reference and does not notify the view, so call
        // notifyDataSetChanged afterwards for the list to requery getCount.
        this.dataList = dataList;
    }

    /**
     * 获取数量
     */
    @Override
    public int getCount() {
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
    	
    	// With a null parent, the row root's own layout_ attributes from the XML are not applied,
    	// which is why the picture gets explicit LayoutParams below.
    	if (convertView == null) {
    		holder=new ViewHolder();  
    		convertView = mInflater.inflate(R.layout.item_for_guess_list,null);
    		holder.selectionPicIv = (ImageView) convertView.findViewById(R.id.item_for_guess_list_good_pic_iv);
    		holder.goodTitleTv = (TextView) convertView.findViewById(R.id.item_for_guess_list_good_title_tv);
    		holder.goodPriceTv = (TextView) convertView.findViewById(R.id.item_for_guess_list_good_price_tv);
    	    holder.sellIcon = (ImageView) convertView.findViewById(R.id.item_for_guess_list_sell_icon_iv);
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	DPSelectionItemModel selectionMode = dataList.get(position);
		
		// Half the window width becomes the picture width.
		int trueWidth= getWindowWidth()/2;
		// Each dimension falls back to 1 on its own when its string fails to parse; the exception
		// is only logged.
		int imgWide =1;
	    int imgHeight = 1;
	    
	    try {
	    	imgWide = Integer.valueOf(selectionMode.getSelectionGoodImgWidth());
	    	
		} catch (Exception e) {
			DPLog.d(TAG, e.toString());
		}
	    
	    try {
	    	imgHeight = Integer.valueOf(selectionMode.getSelectionGoodImgHeight());
		} catch (Exception e) {
			DPLog.d(TAG, e.toString());
		}
	    
	    // A width of 0 also falls back to a square image.
	    if (imgWide == 0) {
	    	imgWide = 1;
	    	imgHeight = 1;
	    }
	    
	    
		// Height keeps the image ratio at half width, e.g. window 1080, image 400x600:
		// 1080*600/(400*2) = 810.
		RelativeLayout.LayoutParams paramsForGoodImg = 
				new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(trueWidth, 
						getWindowWidth()*imgHeight/(imgWide*2)));
		
		// New params are set on every bind, so a recycled row is resized for its new item.
		holder.selectionPicIv.setLayoutParams(paramsForGoodImg);
    	
		// Shows default_image while loading and again if loading fails.
		FinalBitmap.create(context).configLoadingImage(R.drawable.default_image)
        .configLoadfailImage(R.drawable.default_image).display(holder.selectionPicIv, 
        		selectionMode.getSelectionGoodImgURL());
		
		holder.goodTitleTv.setText(selectionMode.getSelectionGoodName());  
		
        // The price string goes through Double.valueOf and two-decimal formatting, e.g. "12.5"
        // shows as ￥12.50; a parse failure here is not caught.
        holder.goodPriceTv.setText("￥"+String.format("%.2f", Double.valueOf(selectionMode.getSelectionGoodPrice())));
			
		return convertView;
	}
	
	/**
	 * The context must be a DPChiefActivity, or the cast throws ClassCastException; with a null
	 * context the metrics stay unfilled and widthPixels is 0.
	 */
	private int getWindowWidth() {
		
		DisplayMetrics dm = new DisplayMetrics();
		
		if (context != null){
			((DPChiefActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		
		return dm.widthPixels;
	}
	
	/**
	 * Holds the views found once per inflated row, so rebinding a recycled row skips findViewById.
	 */
	public final class ViewHolder{  
		public ImageView selectionPicIv ;
		public TextView  goodTitleTv ;
		public TextView  goodPriceTv ;
		public ImageView sellIcon;
    }   
}
