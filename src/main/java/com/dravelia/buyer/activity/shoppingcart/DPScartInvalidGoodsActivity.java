/*
 * Shows the shopping-cart goods that the local database records as invalid for the current
 * "owner", and lets the user delete them all. onCreate opens the database, reads the matching
 * DPScartInvalidGoods rows, turns each row's stored JSON into a DPGoodsVariationModel and hands
 * the list to the inner adapter. The clear button deletes the same rows, empties the adapter and
 * sets isBackUpdate. Leaving by the center text, home or back returns RESULT_OK only after a
 * clear, so the caller can tell whether to reload.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPScartInvalidGoods;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPSharedPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取并展示数据库中记录的失效商品数据
 * 可以删除记录的数据；
 */
public class DPScartInvalidGoodsActivity extends DPParentActivity{

	private static final String TAG = DPScartInvalidGoodsActivity.class.getSimpleName();

	//购物车失效商品列表
	private ListView invalidGoodsListView;
	// ListView Adapter
	private DPInvalidGoodsViewAdapter invalidGoodsAdapter;
	
	//执行修改操作后返回，判断是否更新
	private boolean isBackUpdate;

	/**
	 * Set in onCreate before getInvalidGoodsData runs, which reads through it.
	 */
	private FinalDb finalDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			getSupportActionBar().setTitle(getResources().getString(R.string.scart_goods_invalid_title));
			// Puts the clear label on the right button, whose taps are handled in
			// onSelectBtnClick.
			rightButtonAndRightViewModel(getResources().getString(R.string.scart_goods_invalid_title), R.string.scart_goods_invalid_clear,false);
		}
		
		isBackUpdate = false;
		setContentView(R.layout.activity_scart_invalid_goods);

		finalDb = DPDatabase.getInstance(this);

		invalidGoodsAdapter = new DPInvalidGoodsViewAdapter(this);
		// May pass null when no row parses; the adapter treats null as an empty list.
		invalidGoodsAdapter.setDataList(getInvalidGoodsData());
		
		invalidGoodsListView = (ListView) findViewById(R.id.scart_goods_invalid);
		invalidGoodsListView.setAdapter(invalidGoodsAdapter);
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows or none parse.
	 */
	private ArrayList<DPGoodsVariationModel> getInvalidGoodsData() {
		ArrayList<DPGoodsVariationModel> dataList = null;
		
		// Invalid goods are saved and counted under "owner", for guests as well.
		String where = "userId = '" + String.valueOf(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")).replace("'", "''") + "'";
		
		// Single quotes in the owner value are doubled so it stays inside the SQL literal: an
		// owner of a'b gives userId = 'a''b'. String.valueOf turns a null owner into the text
		// "null".
		ArrayList<DPScartInvalidGoods> scartInvalidGoodsList = (ArrayList<DPScartInvalidGoods>) finalDb.findAllByWhere(DPScartInvalidGoods.class, where);
		for(int i=0; i<scartInvalidGoodsList.size(); i++){
			DPScartInvalidGoods scartInvalidGoods = scartInvalidGoodsList.get(i);

			JSONObject validGoodsJSON;
			DPGoodsVariationModel goodsVariationModel;
			try {
				// A row whose stored text is not valid JSON throws here, is logged and left out;
				// the rest of the rows still load.
				validGoodsJSON = new JSONObject(scartInvalidGoods.getValidGoods());
				if(validGoodsJSON != null){
					// The list is created only when the first row parses.
					if(dataList==null) dataList = new ArrayList<DPGoodsVariationModel>();
					goodsVariationModel = new DPGoodsVariationModel();
					goodsVariationModel.setSkuImg(DPJsonHelper.jsonToString(validGoodsJSON, "skuImg"));
					goodsVariationModel.setSkuNum(DPJsonHelper.jsonToInt(validGoodsJSON, "skuNum"));
					// The price comes from the "skuPrice" key, not "price".
					goodsVariationModel.setPrice(DPJsonHelper.jsonToDouble(validGoodsJSON, "skuPrice"));
					goodsVariationModel.setGoodDesc(DPJsonHelper.jsonToString(validGoodsJSON, "goodDesc"));
					dataList.add(goodsVariationModel);
				}
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
			
		}
		
		return dataList;
	}
	
	/**
     * 购物车失效商品数组适配器
     *
     */
	class DPInvalidGoodsViewAdapter extends BaseAdapter{
		/** 保存所有失效商品ListView Item存在的数据 **/
		private ArrayList<DPGoodsVariationModel> dataList;
		/**
		 * Shared by every getView call; it holds only the row currently being bound.
		 */
		private DPGoodsVariationModel dataModel;

		private LayoutInflater mInflater;
		private Context context;

		/**
		 * Loading and failure placeholders are both decoded from default_image.
		 */
		Bitmap loadingBitmap;
		Bitmap loadFailBitmap;

		public DPInvalidGoodsViewAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			loadingBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_image);
			loadFailBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_image);
		}

		public ArrayList<DPGoodsVariationModel> getDataList() {
			return dataList;
		}

		public void setDataList(ArrayList<DPGoodsVariationModel> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so after a clear the list shows nothing.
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
			DPScartInvalidGoodsActivity.DPInvalidGoodsViewAdapter.ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {

				holder = new DPScartInvalidGoodsActivity.DPInvalidGoodsViewAdapter.ViewHolder();
				// 加载布局
				convertView = mInflater.inflate(R.layout.invalid_scart_goods_model, null);
				holder.model_lin = (LinearLayout) convertView.findViewById(R.id.invalid_model_lin);
				holder.model_img = (ImageView) convertView.findViewById(R.id.invalid_goods_item_img);
				holder.model_text = (TextView) convertView.findViewById(R.id.invalid_goods_item_name);
				holder.model_num = (TextView) convertView.findViewById(R.id.invalid_goods_num);
				holder.model_price = (TextView) convertView.findViewById(R.id.invalid_goods_price);

				// 缓存设置好的布局
				convertView.setTag(holder);
			} else {
				// 从缓存里读取已经设置好的布局

				holder = (DPScartInvalidGoodsActivity.DPInvalidGoodsViewAdapter.ViewHolder) convertView.getTag();
			}
			// Safe only because getCount returns 0 for a null list, so getView is never asked for
			// a row then.
			dataModel = dataList.get(position);
			

			// 图片下载到内存
			if (dataModel.getSkuImg() == null||"".equals(dataModel.getSkuImg())) {
				// With no image URL the default background is set and FinalBitmap is called with a
				// null URL.
				holder.model_img.setBackgroundResource(R.drawable.default_image);
				FinalBitmap.create(context).display(holder.model_img, null, loadingBitmap, loadFailBitmap);
			} else {
				// Otherwise the image loads through FinalBitmap with a memory cache of 0.3 of
				// available memory and a disk cache size of 30.
				FinalBitmap.create(context)
						.configMemoryCachePercent(0.3f)
						.configDiskCacheSize(30)
						.display(holder.model_img, dataModel.getSkuImg(),loadingBitmap, loadFailBitmap);
			}
			holder.model_text.setText(dataModel.getGoodDesc());
			// The scart_num and goods_price resources are format strings that receive the count
			// and price.
			holder.model_num.setText(String.format(context.getResources().getString(R.string.scart_num), dataModel.getSkuNum()));
			holder.model_price.setText(String.format(context.getResources().getString(R.string.goods_price), dataModel.getPrice()));

			return convertView;
		}

		/**
		 * Holds the views of one invalid_scart_goods_model item
		 */
		public final class ViewHolder {
			public LinearLayout model_lin;
			public ImageView model_img;
			public TextView model_text;
			public TextView model_num;
			public TextView model_price;
		}

	}
	
	/***
	 * Button control implementation
	 */
	@Override
	public void onSelectBtnClick(View v) {
		super.onSelectBtnClick(v);
		// Deletes with the same owner filter the list was loaded with, then empties the adapter so
		// the screen matches the database without another query.
		if(v.getId() == R.id.right_but_model){
			String where = "userId = '" + String.valueOf(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")).replace("'", "''") + "'";
			finalDb.deleteByWhere(DPScartInvalidGoods.class, where);
			invalidGoodsAdapter.setDataList(null);
			invalidGoodsAdapter.notifyDataSetChanged();
			
			if(!isBackUpdate) isBackUpdate = true;
		}else if(v.getId() == R.id.center_text){
			// Tapping the center text leaves the same way back does.
			if(isBackUpdate) setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			// RESULT_OK is set only after a clear; otherwise the caller gets the default result.
			if(isBackUpdate) setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here, so it follows the same rule as home and the center text.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(isBackUpdate) setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
