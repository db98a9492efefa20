/*
 * Lists the goods variations of an order being confirmed: each row shows the SKU image,
 * description, count, price, colour and size, filled through formatted string resources. The
 * constructor decodes the default drawable once into two bitmaps, which every row's image load
 * reuses as its loading and failure placeholders. Data comes through setDataList rather than the
 * constructor, so getCount reports zero until a list is set. Rows use the inflate-once,
 * holder-in-tag pattern, and the inner onClick listener opens the shop index screen for a given
 * shop model.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.ArrayList;

public class DPOrderGoodsViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	Bitmap loadingBitmap;
	Bitmap loadFailBitmap;
	private Context context;
	private ArrayList<DPGoodsVariationModel> dataList;
	private DPGoodsVariationModel dataModel;

	/**
	 * Decoding here, once per adapter, avoids decoding a placeholder for every row. Both bitmaps
	 * come from the same drawable.
	 */
	public DPOrderGoodsViewAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
		loadFailBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
	}
	

	public ArrayList<DPGoodsVariationModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DPGoodsVariationModel> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.order_confirm_goods_model, null);
			holder.model_lin = (LinearLayout) convertView
					.findViewById(R.id.model_lin);
			holder.model_img = (ImageView) convertView
					.findViewById(R.id.order_goods_item_img);
			holder.model_text = (TextView) convertView
					.findViewById(R.id.order_goods_item_name);
			holder.model_num = (TextView) convertView
					.findViewById(R.id.order_goods_num);
			holder.model_price = (TextView) convertView
					.findViewById(R.id.order_goods_price);
			holder.model_size = (TextView) convertView
					.findViewById(R.id.order_goods_size);
			holder.model_color = (TextView) convertView
					.findViewById(R.id.order_goods_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// There is no null check here; it relies on getCount having been non-zero, meaning the
		// list is set. The model is kept in a field that every call overwrites.
		dataModel = dataList.get(position);
		// A null or empty image address falls back to the default picture; going through display
		// also drops a load still running for the row this view showed before.
		if(dataModel.getSkuImg() != null){
			if (!"".equals(dataModel.getSkuImg())) {
					// A non-empty address is loaded with a 0.3 memory cache share and a disk cache
					// size of 30.
					FinalBitmap.create(context)
					.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(holder.model_img, dataModel.getSkuImg(),
									loadingBitmap, loadFailBitmap);

			} else {
				FinalBitmap.create(context).display(holder.model_img, null, loadingBitmap, loadFailBitmap);
				// Besides the placeholder bitmap, the default drawable is also set as the view's
				// background, and it stays on that view after recycling.
				holder.model_img.setBackgroundResource(R.drawable.default_image);
			}
		}else{
			FinalBitmap.create(context).display(holder.model_img, null, loadingBitmap, loadFailBitmap);
			holder.model_img.setBackgroundResource(R.drawable.default_image);
		}
		holder.model_text.setText(dataModel.getGoodDesc());
		// The count and price are placed into resource patterns with String.format, so each
		// pattern's specifier must match the type of getSkuNum and getPrice, or format throws.
		holder.model_num.setText(String.format(context.getResources()
				.getString(R.string.scart_num), dataModel.getSkuNum()));
		holder.model_price.setText(String.format(context.getResources()
				.getString(R.string.goods_price), dataModel.getPrice()));
		// A null colour or size becomes an empty string so the pattern never shows "null".
		holder.model_color.setText(String.format(
				context.getString(R.string.goods_scart_color),
				dataModel.getSkuColor() == null ? "" : dataModel.getSkuColor()));
		holder.model_size.setText(String.format(context
				.getString(R.string.goods_scart_size),
				dataModel.getSkuSize() == null ? "" : dataModel.getSkuSize()));
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout model_lin;
		public ImageView model_img;
		public TextView model_text;
		public TextView model_price;
		public TextView model_num;
		public TextView model_color;
		public TextView model_size;
	}

	/**
	 * Click listener that opens the shop index screen for one shop model and does nothing when
	 * that model is null.
	 */
	class onClick implements View.OnClickListener {
		private DPShopModel shopModel;

		public onClick(DPShopModel shopModel) {
			this.shopModel = shopModel;
		}

		@Override
		public void onClick(View v) {
			if (shopModel != null) {
				Intent it = new Intent(context,DPShopIndexActivity.class);
				Bundle bundle = new Bundle();
				// putParcelable requires DPShopModel to be Parcelable, and the shop screen reads
				// it under the "shopModel" key.
				bundle.putParcelable("shopModel", shopModel);
				it.putExtras(bundle);
				context.startActivity(it);
			}
		}
	}
}
