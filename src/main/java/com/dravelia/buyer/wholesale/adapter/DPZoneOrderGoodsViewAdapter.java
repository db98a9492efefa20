/*
 * Binds a list of goods models to rows of an order-confirmation layout, showing each item's image,
 * description, quantity and price. The caller hands the list over with setDataList, and the list
 * view pulls rows through getCount and getView. Rows are recycled through a ViewHolder stored as
 * the view tag. Images load through FinalBitmap, with the same default drawable serving as both
 * loading and failure image.
 */
package com.dravelia.buyer.wholesale.adapter;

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
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;

import java.util.ArrayList;

public class DPZoneOrderGoodsViewAdapter extends BaseAdapter {

	private ArrayList<DPZoneGoodsModel> dataList;
	/**
	 * Holds only the item bound by the most recent getView call and is overwritten for each row,
	 * so it does not describe any particular row.
	 */
	private DPZoneGoodsModel dataModel;
	private LayoutInflater mInflater;
	private Context context;

	Bitmap loadingBitmap;
	Bitmap loadFailBitmap;

	public DPZoneOrderGoodsViewAdapter(Context context) {

		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);

		// Both bitmaps are decoded once here and shared by every row rather than decoded per
		// getView call.
		this.loadingBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
		this.loadFailBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
	}

	public ArrayList<DPZoneGoodsModel> getDataList() {
		return dataList;
	}

	/**
	 * Stores the caller's reference without copying, so the list shows changes only after
	 * notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<DPZoneGoodsModel> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view requests no rows and never reaches
		// getView, which reads dataList without a null check.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A new row inflates the layout and caches its child views in a holder set as the tag, and
		// a recycled row reads that tag back instead of calling findViewById again.
		if (null == convertView) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.zone_order_confirm_goods_model, null);

			holder.model_lin = (LinearLayout) convertView
					.findViewById(R.id.zone_model_lin);
			holder.model_img = (ImageView) convertView
					.findViewById(R.id.zone_order_goods_item_img);
			holder.model_text = (TextView) convertView
					.findViewById(R.id.zone_order_goods_item_name);
			holder.model_num = (TextView) convertView
					.findViewById(R.id.zone_order_goods_num);
			holder.model_price = (TextView) convertView
					.findViewById(R.id.zone_order_goods_price);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		dataModel = dataList.get(position);

		// A missing or empty image URL falls back to the default drawable as a background and as
		// FinalBitmap's fail image.
		if (null == dataModel.getImage() || "".equals(dataModel.getImage())) {
			FinalBitmap.create(context).display(holder.model_img, null, loadingBitmap, loadFailBitmap);
			holder.model_img.setBackgroundResource(R.drawable.default_image);
		} else {

			// The loader keeps 30% of memory as cache and 30 for the disk cache size, and shows
			// loadingBitmap or loadFailBitmap as its fallbacks.
			FinalBitmap.create(context).configMemoryCachePercent(0.3f)
					.configDiskCacheSize(30)
					.display(holder.model_img, dataModel.getImage(), loadingBitmap, loadFailBitmap);
		}

		holder.model_text.setText(dataModel.getGoodDesc());
		// Quantity and price are filled into format-string resources, so the surrounding text
		// comes from those resources.
		holder.model_num.setText(String.format(context.getResources()
				.getString(R.string.scart_num), dataModel.getNum()));
		holder.model_price.setText(String.format(context.getResources()
				.getString(R.string.goods_price), dataModel.getPrice()));

		return convertView;
	}

	public final class ViewHolder {

		public TextView model_num;
		public TextView model_price;
		public TextView model_text;
		public ImageView model_img;
		public LinearLayout model_lin;
	}

}
