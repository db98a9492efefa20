/*
 * Feeds a list with category rows of two kinds, chosen per item by the model's showType: 0 gives a
 * header row with a name and a small icon, and any other value gives a single-category cell with a
 * name, an image and a no-image placeholder. getView inflates a layout only when no recycled view
 * is passed, and stores the matching holder in the view's tag. On reuse it reads the holder back
 * by the same type, so a recycled view carries the holder of its own type. Binding then fills that
 * holder from the model at the position.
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
import com.dravelia.buyer.datamodel.DPChildCategoryModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.ArrayList;

/**
 * 二级(竖)分类的适配器，这里有两种类型Item的展示，
 * 1.标题的Holder
 * 2.只有一个分类的Holder
 * 还有页面分类的其他属性都在这里适配
 * 
 */
public class DPChildCategoryAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference; null and empty both count as no rows.
	 */
	private ArrayList<DPChildCategoryModel> categoryList;
	private Context context;
	
	
	private LayoutInflater mInflater;

	
	public DPChildCategoryAdapter(
			ArrayList<DPChildCategoryModel> categoryList, Context context) {
		super();
		this.categoryList = categoryList;
		this.context=context;
		mInflater=LayoutInflater.from(this.context);
	}

	public ArrayList<DPChildCategoryModel> getCategoryList() {
		return categoryList;
	}

	/**
	 * Only swaps the reference; the rows on screen change after notifyDataSetChanged is called.
	 */
	public void setCategoryList(
			ArrayList<DPChildCategoryModel> categoryList) {
		this.categoryList = categoryList;
	}

	/**
	 * A null or empty list gives 0 rows, so getView and getItemViewType are not asked for any
	 * position.
	 */
	public int getCount() {
		return (categoryList != null && categoryList.size() > 0) ? categoryList
				.size() : 0;
	}

	public Object getItem(int position) {
		return (categoryList != null && categoryList.size() > 0) ? categoryList
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * 有两种view
	 */
	@Override
	public int getViewTypeCount() {

		// ListView needs every value from getItemViewType to lie between 0 and this count minus
		// one, so showType must be 0 or 1.
		return 2;
	}
	/**
	 * 这里是返回模型中状态对应的类型
	 */

	@Override
	public int getItemViewType(int position) {

		// showType is read straight from the model; 0 selects the header layout in getView, and 1
		// selects the single-category cell.
		return (categoryList != null) ? categoryList.get(position).getShowType() : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		HeaderHolder hearderHolder=null;
		MiddleHolder middleholder=null;

		if (convertView == null) {
			/**
			 *  showType  0 一级标题，1.指的是二级标题
			 */
			if (getItemViewType(position)==0) {
				hearderHolder=new HeaderHolder();
				convertView=mInflater.inflate(R.layout.category_hearder_layout, null);
				hearderHolder.header=(TextView) convertView.findViewById(R.id.category_secondary_textview_name);//二级名称
				hearderHolder.icon=(ImageView) convertView.findViewById(R.id.category_secondary_icon_iv);//二级名称前的类似按钮的灰色图标
				convertView.setTag(hearderHolder);
			} else {
				middleholder=new MiddleHolder();
				
				convertView=mInflater.inflate(R.layout.category_middle_layout, null);
				middleholder.middleImageView = (ImageView) convertView.findViewById(R.id.child_category_img);
				middleholder.middleTextView = (TextView) convertView.findViewById(R.id.child_category_name);
				middleholder.defaultCategory=(ImageView) convertView.findViewById(R.id.default_category);
				convertView.setTag(middleholder);
				
			}
		} else {
			// ListView hands back recycled views only for the same view type, so this tag cast
			// matches the holder created for that type.
			if (getItemViewType(position)==0) {
				hearderHolder=(HeaderHolder) convertView.getTag();
			} else {
				middleholder=(MiddleHolder) convertView.getTag();
			}
		}
		
		if (categoryList!=null&&categoryList.size()>0) {
			
			DPChildCategoryModel childModel=categoryList.get(position);

			if (getItemViewType(position)==0) {
				// A missing header name blanks the text and hides the icon, so a recycled header
				// does not keep the previous name.
				if (childModel.getGoodTypeName()==null) {
					hearderHolder.header.setText(""); 
					hearderHolder.icon.setVisibility(View.GONE);
				} else {
					hearderHolder.icon.setVisibility(View.VISIBLE);
					hearderHolder.header.setText(childModel.getGoodTypeName());
				}
			}
			else if(getItemViewType(position)==1)
			{
			
				if (childModel.getChildGoodTypeName()==null) {
					middleholder.middleTextView.setText("");
					middleholder.defaultCategory.setVisibility(View.VISIBLE);
				} else {
					middleholder.middleTextView.setText(childModel.getChildGoodTypeName());
					middleholder.defaultCategory.setVisibility(View.GONE);
				}
				
				// This image check runs after the name check and overrides the placeholder
				// visibility set there: a null name with image "a.jpg" ends with the placeholder
				// GONE, and any null image ends with it VISIBLE.
				if (childModel.getChildGoodTypeimg()==null) {
					middleholder.middleImageView.setVisibility(View.INVISIBLE);
					middleholder.defaultCategory.setVisibility(View.VISIBLE);
				} else {
					middleholder.defaultCategory.setVisibility(View.GONE);
					middleholder.middleImageView.setVisibility(View.VISIBLE);
					// A non-empty URL is handed to FinalBitmap, with default_image shown while
					// loading and on failure; an empty string sets default_image directly without
					// a load.
					if (!childModel.getChildGoodTypeimg().equals("")) {
						FinalBitmap.create(context).configLoadingImage(R.drawable.default_image).configLoadfailImage(R.drawable.default_image).
						display(middleholder.middleImageView, childModel.getChildGoodTypeimg());
					} else {
						middleholder.middleImageView.setImageResource(R.drawable.default_image);
					}
				}
				
							
			}
	
		 }
		return convertView;
	    }
	 
	 public static class HeaderHolder{//一级标题
		 TextView header;//一级标题
		 ImageView icon;//标签前面的小图标
		 	 
	 }
	 
	 /**
	  * 二级标题，三三排布
	  *
	  */ 
	 public static class MiddleHolder{
	 
		 ImageView middleImageView;
		 ImageView defaultCategory;//显示暂无图片的提示
		 TextView  middleTextView;
	
	 }
		

}
