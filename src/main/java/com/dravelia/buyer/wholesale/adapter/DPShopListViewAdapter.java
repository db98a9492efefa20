/*
 * Binds a list of shop models to rows showing an icon, name, address and star rating, and opens
 * DPZoneShopActivity when a row is tapped. The caller supplies the list through setDataList.
 * getView inflates or reuses a row, keeps its child views in a ViewHolder stored as the row's tag,
 * and refills them from the model at that position.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.views.DPRoundedImageView;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneShopActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;

import java.util.ArrayList;

public class DPShopListViewAdapter extends BaseAdapter {
	private DPZoneShopModel dataModel =null;
	private ArrayList<DPZoneShopModel> dataList =null;
	private LayoutInflater mInflater=null;
	private Context context =null;
	
	public DPShopListViewAdapter(Context context){
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}
	public ArrayList<DPZoneShopModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DPZoneShopModel> dataList) {
		this.dataList = dataList;
	}
	@Override
	public int getCount() {
		return dataList ==null ? 0 : dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return dataList ==null ? null : dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up only once. Reused rows get those views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zone_shop_listview_model, null);
			holder.model_lin=(LinearLayout)convertView.findViewById(R.id.zone_model_lin);
			holder.model_img=(DPRoundedImageView)convertView.findViewById(R.id.zone_model_img);
			holder.model_text=(TextView)convertView.findViewById(R.id.zone_model_text);
			holder.model_desc=(TextView)convertView.findViewById(R.id.zone_model_desc);
			holder.model_grade_lin=(LinearLayout)convertView.findViewById(R.id.zone_model_grade_lin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		dataModel=dataList.get(position);
		// The model is handed to the listener because the shared dataModel field is overwritten on
		// the next bind, long before any tap arrives.
		holder.model_lin.setOnClickListener(new onClick(dataModel));
		 // An empty icon string shows the default drawable directly. Any other value is loaded by
		 // FinalBitmap, which shows the same drawable while loading and if loading fails.
		 if(dataModel.getIcon().equals("")){
			 holder.model_img.setImageResource(R.drawable.shop_collect_default_img);
	        }else{
	        	FinalBitmap.create(context)
	    		.configLoadingImage(R.drawable.shop_collect_default_img)
	    		.configLoadfailImage(R.drawable.shop_collect_default_img)
	    		.display(holder.model_img, dataModel.getIcon());
	        }
		holder.model_text.setText(dataModel.getShopName());
		holder.model_desc.setText(dataModel.getShopAddress());
		// Recycled rows still hold the previous shop's stars, so they are cleared before new ones
		// are added.
		holder.model_grade_lin.removeAllViews();
		// 整数部分显示整星，剩余小数部分显示半星
		for(int i = 1 ; i < dataModel.getGrade()+1.0;i++){
			// For a grade of 3.5 the loop runs with i = 1 to 4. For i = 1, 2 and 3, i <= 3.5
			// holds, so each gets a full star. For i = 4 that test fails but 4 < 4.5 holds, so it
			// gets a half star. A whole grade such as 3 stops after i = 3. Any fraction, even 3.2,
			// adds one half star.
			ImageView star =new ImageView(this.context);
			
			 if( i <= dataModel.getGrade()){
				 star.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.star));
			}else if(i < (dataModel.getGrade()+1.0)){
				star.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.half_star));
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 0, 0);
			star.setLayoutParams(lp);
			holder.model_grade_lin.addView(star);
		}
		return convertView;
	}
	public final class ViewHolder{
		public LinearLayout model_lin;
		public DPRoundedImageView model_img;
		public TextView model_text;
		public TextView model_desc;
		public LinearLayout model_grade_lin;
	}
	 class onClick implements View.OnClickListener{
		 private DPZoneShopModel shopModel=null;
		 public onClick(DPZoneShopModel shopModel){
			this.shopModel=shopModel;
		 }
		@Override
		public void onClick(View v) {
			// The shop's id is passed under the extra key "shopId". A null model makes the tap do
			// nothing.
			if(shopModel!=null){
				Intent it =new Intent(context, DPZoneShopActivity.class);
				it.putExtra("shopId",shopModel.getShopId());
				context.startActivity(it);
			}
		}
		
	}
}
