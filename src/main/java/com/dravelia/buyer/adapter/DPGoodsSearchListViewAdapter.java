/*
 * Binds goods search results to list rows that show an image, a title, a price, and either a stock
 * count or a shipping date. setDataList supplies the list that getCount, getItem and getView read,
 * and getDataList returns that same reference. Rows are inflated once, and their child views are
 * cached in a ViewHolder tag for reuse. A placeholder bitmap decoded once in the constructor is
 * shared by every row as both the loading and the failure image.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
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
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.ArrayList;

public class DPGoodsSearchListViewAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private DPGoodsModel goodsModel;
	private ArrayList<DPGoodsModel> goodsModelDataList;
	private Context context;
	/**
	 * Decoded once here rather than on each bind, then passed to every display call.
	 */
	Bitmap defaultImage;

	public DPGoodsSearchListViewAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
	}
	
	public ArrayList<DPGoodsModel> getDataList() {
		return goodsModelDataList;
	}
	public void setDataList(ArrayList<DPGoodsModel> dataList) {
		this.goodsModelDataList = dataList;
	}
	@Override
	public int getCount() {
		return goodsModelDataList == null ? 0 : goodsModelDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsModelDataList == null ? null : goodsModelDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_search_listview_model, null);
			holder.model_lin = (LinearLayout) convertView.findViewById(R.id.model_lin);
			holder.model_icon = (ImageView) convertView.findViewById(R.id.model_icon);
			holder.model_title = (TextView) convertView.findViewById(R.id.model_title);
			holder.model_price = (TextView) convertView.findViewById(R.id.model_price);
			holder.model_stock = (TextView) convertView.findViewById(R.id.model_stock);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		goodsModel = goodsModelDataList.get(position);
		// Both a null and an empty image string count as having no image.
		if (goodsModel.getImage() != null && !"".equals(goodsModel.getImage())) {
			
			// The cache settings are applied through the builder on every bind, and the
			// placeholder is passed as both the loading and the failure bitmap.
			FinalBitmap.create(context)
					.configMemoryCachePercent(0.3f)
					.configDiskCacheSize(30).display(holder.model_icon, goodsModel.getImage(), defaultImage, defaultImage);
		} else {
			// The placeholder is set as the image source as well, through display, so a recycled
			// row does not keep an earlier loaded image over it.
			holder.model_icon.setBackgroundResource(R.drawable.default_image);
			FinalBitmap.create(context).display(holder.model_icon, null, defaultImage, defaultImage);
		}
		// Pre-sale items, with type "booking", get a "[预售]" (pre-sale) prefix and show their
		// shipping date; every other type shows stock through the goods_stock format string.
		if ("booking".equals(goodsModel.getGoodType())) {
			holder.model_title.setText("[预售]"+goodsModel.getGoodDesc());
			holder.model_stock.setText("发货时间:" + goodsModel.getSendDate());
		}else {
			holder.model_title.setText(goodsModel.getGoodDesc());
			holder.model_stock.setText(String.format(context.getString(R.string.goods_stock),goodsModel.getStock()));
		}
		// The goods_price format string's placeholder must suit the type that getPrice returns, or
		// String.format throws.
		holder.model_price.setText(String.format(context.getString(R.string.goods_price),goodsModel.getPrice()));
		
		
		return convertView;
	}

	public final class ViewHolder {

		public LinearLayout model_lin;
		public ImageView model_icon;
		public TextView model_title;
		public TextView model_price;
		public TextView model_stock;

	}
}
