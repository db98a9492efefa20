/*
 * Fills a grid of goods cells with image, HTML-rendered description and price, and opens the goods
 * details screen when a cell is tapped. The caller supplies items through setGridList and one
 * goods type through the constructor. That type goes with every details request, while the goods
 * id comes from the tapped item. Each bind reuses the cell's holder tag and attaches a new click
 * listener that captures the item just bound.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;

import java.util.List;

public class DPZoneShopGridAdapter extends BaseAdapter {

	private static final String TAG = DPZoneShopGridAdapter.class.getName();
	public Context context;
	private LayoutInflater mInflater;
	public List<DPZoneGoodsModel> gridList;
	private DPZoneGoodsModel goodsModel;
	/**
	 * Fixed for the adapter's lifetime and sent as the goodType extra whichever cell is tapped.
	 */
	private String goodType;

	Bitmap loadingBitmap;
	Bitmap loadFailBitmap;

	public DPZoneShopGridAdapter(Context context, String goodType) {

		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.goodType = goodType;

		this.loadingBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
		this.loadFailBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
	}

	/**
	 * Stores the reference only, so the grid shows a new or changed list after
	 * notifyDataSetChanged.
	 */
	public void setGridList(List<DPZoneGoodsModel> gridList) {

		this.gridList = gridList;
	}

	@Override
	public int getCount() {
		return gridList == null ? 0 : gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridList == null ? null : gridList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// goodsModel is a field shared across calls, so it is cleared and then set to this
		// position's item.
		goodsModel = null;
		ViewHolder holder = null;
		if (null == convertView) {

			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.zone_shop_grid_model, null);

			holder.model_price = (TextView) convertView
					.findViewById(R.id.zone_model_icon_price);
			holder.model_text = (TextView) convertView
					.findViewById(R.id.zone_model_icon_text);
			holder.model_img = (ImageView) convertView
					.findViewById(R.id.zone_model_icon_img);
			holder.model_lin = (LinearLayout) convertView
					.findViewById(R.id.zone_model_icon_lin);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry in the list shows the default image with no description or price.
		goodsModel = gridList.get(position);

		// The check also covers a null item, so a null entry never reaches getImage and falls
		// through to the blank-text branch below.
		if (null == goodsModel || null == goodsModel.getImage()
				|| "".equals(goodsModel.getImage())) {
			FinalBitmap.create(context).display(holder.model_img, null, loadingBitmap, loadFailBitmap);
			holder.model_img
					.setBackgroundResource(R.drawable.default_image);
		} else {

			FinalBitmap.create(context).configMemoryCachePercent(0.3f)
					.configDiskCacheSize(30)
					.display(holder.model_img, goodsModel.getImage(), loadingBitmap, loadFailBitmap);
		}

		if (null != goodsModel) {
			// Html.fromHtml turns markup in the description into styled text instead of showing
			// raw tags.
			holder.model_text.setText(Html.fromHtml(goodsModel.getGoodDesc()));
			holder.model_price.setText(String.format(context.getResources()
					.getString(R.string.goods_price), goodsModel.getPrice()));
		} else {
			// Blanking matters for recycled cells, which would otherwise keep the previous item's
			// description and price.
			holder.model_text.setText("");
			holder.model_price.setText("");
		}
		// Each bind replaces the listener left from the cell's previous item, so a tap always
		// refers to the item now shown.
		holder.model_lin.setOnClickListener(new onClick(goodsModel));

		return convertView;
	}

	public final class ViewHolder {

		public TextView model_price;
		public TextView model_text;
		public ImageView model_img;
		public LinearLayout model_lin;
	}

	/**
	 * Holds the item captured at bind time, and a null item makes the tap do nothing.
	 */
	class onClick implements View.OnClickListener {

		private DPZoneGoodsModel goodsModel;

		public onClick(DPZoneGoodsModel goodsModel) {
			super();
			this.goodsModel = goodsModel;
		}

		@Override
		public void onClick(View v) {

			if (null == goodsModel) {

				return;
			}
			// The details screen gets the item's id under "goodId" and the adapter's goodType
			// under "goodType".
			Intent it = new Intent(context, DPZoneGoodsDetailsActivity.class);
			it.putExtra("goodId", goodsModel.getGoodId());
			it.putExtra("goodType", goodType);
			context.startActivity(it);
		}

	}

}
