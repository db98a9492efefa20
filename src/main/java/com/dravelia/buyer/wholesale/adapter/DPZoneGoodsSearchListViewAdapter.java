/*
 * Binds goods search results to rows showing a thumbnail, a shortened description, a price, and
 * either the stock or, for presale goods, a shipping date. Tapping a row opens
 * DPZoneGoodsDetailsActivity for that good. The caller supplies the list through setDataList, and
 * getView reuses rows via a ViewHolder tag and refills every field on each bind.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;

import java.util.ArrayList;

public class DPZoneGoodsSearchListViewAdapter extends BaseAdapter {
	private DPZoneGoodsModel goodsModel =null;
	private ArrayList<DPZoneGoodsModel> dataList =null;
	private LayoutInflater mInflater=null;
	private Context context =null;
	/**
	 * Both bitmaps are decoded once from the same drawable and shared by every row as the loading
	 * and failure images, instead of being decoded per row.
	 */
	Bitmap loadingBitmap,loadFailBitmap;
	public DPZoneGoodsSearchListViewAdapter(Context context){
		this.context=context;
		mInflater = LayoutInflater.from(context);
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
		loadFailBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
	}
	public ArrayList<DPZoneGoodsModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DPZoneGoodsModel> dataList) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zone_goods_search_listview_model, null);
			holder.model_lin=(LinearLayout)convertView.findViewById(R.id.zone_model_lin);
			holder.model_icon=(ImageView)convertView.findViewById(R.id.zone_model_icon);
			holder.model_title=(TextView)convertView.findViewById(R.id.zone_model_title);
			holder.model_price=(TextView)convertView.findViewById(R.id.zone_model_price);
			holder.model_stock=(TextView)convertView.findViewById(R.id.zone_model_stock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// goodsModel is overwritten on every bind, so the click listener is given the model
		// itself.
		goodsModel=dataList.get(position);
		
		// Null and empty image both fall back to the default, set as background and, through
		// display, as image source.
		if(goodsModel.getImage()==null||"".equals(goodsModel.getImage())){
			FinalBitmap.create(context).display(holder.model_icon, null, loadingBitmap, loadFailBitmap);
			holder.model_icon.setBackgroundResource(R.drawable.default_image);
		}else{
			// Non-empty images are loaded with FinalBitmap set to use 30 percent of memory for its
			// cache and a disk cache size setting of 30. The shared placeholders show while
			// loading and on failure.
			FinalBitmap fb = FinalBitmap.create(context)
					.configMemoryCachePercent(0.3f)
					.configDiskCacheSize(30);
			fb.display(holder.model_icon,goodsModel.getImage(), loadingBitmap,loadFailBitmap);
		}
		// Only a type exactly equal to "booking" gets the presale tag and the shipping date line.
		// Every other type, including null, shows the formatted stock count.
		if("booking".equals(goodsModel.getGoodType())){
			// Both branches shorten the description with DPResourceUtil.dpSubstring and a limit of
			// 68, so presale titles are the tag plus the same shortened text.
			holder.model_title.setText("[预售]"+DPResourceUtil.dpSubstring(goodsModel.getGoodDesc(),68));
			holder.model_stock.setText("发货时间:"+goodsModel.getSendDate());
		}else{
			holder.model_title.setText(DPResourceUtil.dpSubstring(goodsModel.getGoodDesc(),68));
			holder.model_stock.setText(String.format(context.getString(R.string.goods_stock),  goodsModel.getStock()));
		}
		holder.model_price.setText(String.format(context.getString(R.string.goods_price),  goodsModel.getPrice()));
		// The listener is set on every bind, so a recycled row opens the good it now shows.
		holder.model_lin.setOnClickListener(new onClick(goodsModel));
		return convertView;
	}
	public final class ViewHolder{
		public LinearLayout model_lin;
		public ImageView model_icon;
		public TextView model_title;
		public TextView model_price;
		public TextView model_stock;
	}
	 class onClick implements View.OnClickListener{
		 private DPZoneGoodsModel goodsModel=null;
		 public onClick(DPZoneGoodsModel goodsModel){
			this.goodsModel=goodsModel;
		 }
		@Override
		public void onClick(View v) {
			// The good's id is passed under the extra key "goodId". A null model ignores the tap.
			if(goodsModel!=null){
				Intent it =new Intent(context,DPZoneGoodsDetailsActivity.class);
				it.putExtra("goodId",goodsModel.getGoodId());
				context.startActivity(it);
			}
		}
		
	}
}
