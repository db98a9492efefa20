/*
 * Lists the buyer's collected goods as rows with a picture and a name, reusing inflated rows
 * through a ViewHolder kept in each view's tag. A null list is treated as zero rows by getCount
 * and getItem. setGoodsList only swaps the list reference; rows change once notifyDataSetChanged
 * runs.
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
import com.dravelia.buyer.datamodel.DPDBModelForCollectGoods;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.ArrayList;

/**
 * 买家收藏商品列表的适配器
 * 
 */
public class DPGoodsCollectAdapter extends BaseAdapter{
	/**
	 * 	商品部分信息集合
	 */
	private ArrayList<DPDBModelForCollectGoods> goodsList;
	//上下文对象
	private Context context;
	/**
	 * This is scratch state that getView overwrites, so after binding it holds the last bound
	 * item, not a selection.
	 */
	DPDBModelForCollectGoods good; //单个商品信息模型
	private LayoutInflater mInflater;
	
	public ArrayList<DPDBModelForCollectGoods> getGoodsList() {
		return goodsList;
	}
	
	public void setGoodsList(ArrayList<DPDBModelForCollectGoods> goodsList) {
		this.goodsList = goodsList;
	}
	
	//自定义构造器
	public DPGoodsCollectAdapter(Context context,ArrayList<DPDBModelForCollectGoods> bg){
		this.context = context;
		this.goodsList = bg;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return goodsList != null && goodsList.size() > 0 ? goodsList.size() : 0;
	}
	
	public Object getItem(int position) {
		return goodsList != null && goodsList.size() > 0 ? goodsList.get(position) : null;
	}
	
	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only on inflation and then travels with the view through setTag
		// and getTag, so recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			//绑定布局文件，item_for_goods_list.xml
			convertView = mInflater.inflate(R.layout.item_for_goods_list, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_for_good_list_good_image_iv);
			holder.name = (TextView)convertView.findViewById(R.id.item_for_good_list_good_desc_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// With an empty list no row is bound, so a recycled view would keep its old contents. In
		// practice getCount returns 0 and getView is not called then.
		if(goodsList != null && goodsList.size() > 0){ //当商品数据加载成功时，对其进行处理
			good = goodsList.get(position);
			holder.name.setText(good.getGoodName());	//商品描述
			// When the icon URL is empty, the recycled ImageView is reset to default_image.
			// Loading and failure both show default_image.
			if(good != null && good.getGoodIcon() != null && !good.getGoodIcon().equals("")){
				//使用FinalBitmap加载商品图片
				FinalBitmap.create(context).configLoadingImage(R.drawable.default_image)
				.configLoadfailImage(R.drawable.default_image).display(holder.icon, good.getGoodIcon());
			}else{
				FinalBitmap.create(context).configLoadfailImage(R.drawable.default_image).display(holder.icon, null);
			}
		}
		return convertView;
	}

	public final class ViewHolder{
	     public ImageView icon;//商品图片
	     public TextView name;//商品描述名称
	}
	
}
