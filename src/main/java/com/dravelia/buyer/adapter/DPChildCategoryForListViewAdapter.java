/*
 * Feeds a list with category header rows and with rows that each hold three category cells, chosen
 * per item by the model's showType: 0 for a header, anything else for the three-cell row. getView
 * inflates a layout and tags it with a holder only when no recycled view is given; otherwise it
 * reads the holder from the tag. For a three-cell row, the model's getThreeItemList supplies the
 * cells, and each cell is bound in two passes. The first pass sets its name and placeholder by
 * whether a name is present. The second sets its image, placeholder and click handler by whether
 * the entry is a null model. Tapping a filled cell's image opens DPGoodsListActivity for that
 * cell's type id.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPGoodsListActivity;
import com.dravelia.buyer.datamodel.DPChildCategoryModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.ArrayList;

public class DPChildCategoryForListViewAdapter extends BaseAdapter {
	private ArrayList<DPChildCategoryModel> categoryList;// 二级分类model的集合
	private Context context;

	private LayoutInflater mInflater;

	public DPChildCategoryForListViewAdapter(
			ArrayList<DPChildCategoryModel> categoryList, Context context) {
		super();
		this.categoryList = categoryList;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public ArrayList<DPChildCategoryModel> getCategoryList() {
		return categoryList;
	}

	/**
	 * Only swaps the reference; the rows on screen change after notifyDataSetChanged is called.
	 */
	public void setCategoryList(ArrayList<DPChildCategoryModel> categoryList) {
		this.categoryList = categoryList;
	}

	/**
	 * A null or empty list gives 0 rows, so no position is ever bound.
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

		return 2;
	}

	/**
	 * 这里是返回模型中状态对应的类型
	 */

	@Override
	public int getItemViewType(int position) {

		// The model's showType picks the layout; it must be 0 or 1 because getViewTypeCount
		// returns 2.
		return (categoryList != null) ? categoryList.get(position)
				.getShowType() : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		HeaderHolder hearderHolder = null;
		MiddleHolder middleholder = null;

		if (convertView == null) {
			/**
			 * showType 0 一级标题，1.指的是二级标题
			 */
			if (getItemViewType(position) == 0) {
				hearderHolder = new HeaderHolder();
				convertView = mInflater.inflate(
						R.layout.category_hearder_layout, null);
				hearderHolder.header = (TextView) convertView
						.findViewById(R.id.category_secondary_textview_name);// 二级名称
				hearderHolder.icon = (ImageView) convertView
						.findViewById(R.id.category_secondary_icon_iv);// 二级名称前的类似按钮的灰色图标
				convertView.setTag(hearderHolder);
			} else {
				middleholder = new MiddleHolder();
				// One inflated row holds three cells, each with an image, a name and a no-image
				// placeholder, numbered 1 to 3 in both the view ids and the holder fields.
				convertView = mInflater.inflate(
						R.layout.category_middle_for_listviewq_layout, null);
				middleholder.middleImageView = (ImageView) convertView
						.findViewById(R.id.child_category_img1);// 第一个分类的1.图片
				middleholder.middleTextView = (TextView) convertView
						.findViewById(R.id.child_category_name1);// 第一个分类的2.名字
				middleholder.defaultCategory = (ImageView) convertView
						.findViewById(R.id.default_category1);// 第一个分类的3.图片默认

				middleholder.middleImageView2 = (ImageView) convertView
						.findViewById(R.id.child_category_img2);// 第二个分类的1.图片
				middleholder.middleTextView2 = (TextView) convertView
						.findViewById(R.id.child_category_name2); // 第二个分类的2.名字
				middleholder.defaultCategory2 = (ImageView) convertView
						.findViewById(R.id.default_category2);// 第二个分类的3.图片默认

				middleholder.middleImageView3 = (ImageView) convertView
						.findViewById(R.id.child_category_img3);// 第三个分类的1.图片
				middleholder.middleTextView3 = (TextView) convertView
						.findViewById(R.id.child_category_name3);// 第三个分类的2.名字
				middleholder.defaultCategory3 = (ImageView) convertView
						.findViewById(R.id.default_category3);// 第三个分类的3.图片默认
				convertView.setTag(middleholder);

			}
		} else {
			// Recycled views come back only for the same view type, so this tag cast matches the
			// holder built for that type.
			if (getItemViewType(position) == 0) {
				hearderHolder = (HeaderHolder) convertView.getTag();
			} else {
				middleholder = (MiddleHolder) convertView.getTag();
			}
		}

		if (categoryList != null && categoryList.size() > 0) {

			DPChildCategoryModel childModel = categoryList.get(position);

			if (getItemViewType(position) == 0) {
				// The header name is set without a null check, and the icon is made visible for
				// every header.
				hearderHolder.icon.setVisibility(View.VISIBLE);
				hearderHolder.header.setText(childModel.getGoodTypeName());
			}

			/**
			 * 进入第二个分类的布局，显示三个分类
			 */
			else if (getItemViewType(position) == 1) {
				// getThreeItemList must hold at least three entries, because indexes 0, 1 and 2
				// are read directly; an empty cell has to be an entry reporting isNullModel, not a
				// missing one.
				if (childModel != null && childModel.getThreeItemList() != null) {
					// Declared final so that each click listener below reads the model bound in
					// this call; the listeners are created again on every bind.
					final DPChildCategoryModel truechildModel1 = childModel
							.getThreeItemList().get(0);
					final DPChildCategoryModel truechildModel2 = childModel
							.getThreeItemList().get(1);
					final DPChildCategoryModel truechildModel3 = childModel
							.getThreeItemList().get(2);
					// First pass: a cell counts as named only when it is not a null model and has
					// a name; otherwise its text is blanked, its placeholder is shown and its
					// image is hidden.
					if (!truechildModel1.isNullModel()
							&& truechildModel1.getChildGoodTypeName() != null) {// 分类一
						middleholder.middleTextView.setText(truechildModel1
								.getChildGoodTypeName());
						middleholder.defaultCategory.setVisibility(View.GONE);
						middleholder.middleImageView.setVisibility(View.VISIBLE);
					} else {
						middleholder.middleTextView.setText("");
						middleholder.defaultCategory
								.setVisibility(View.VISIBLE);
						middleholder.middleImageView.setVisibility(View.INVISIBLE);
					}
					// Unlike cells 1 and 3, this named branch leaves defaultCategory2 as it was;
					// the image pass below sets it for any cell that is not a null model.
					if (!truechildModel2.isNullModel()
							&& truechildModel2.getChildGoodTypeName() != null) {// 分类2
						middleholder.middleTextView2.setText(truechildModel2
								.getChildGoodTypeName());
						middleholder.middleImageView2
								.setVisibility(View.VISIBLE);
					} else {
						middleholder.defaultCategory2
								.setVisibility(View.VISIBLE);
						middleholder.middleTextView2.setText("");
						middleholder.middleImageView2
								.setVisibility(View.INVISIBLE);
					}
					if (!truechildModel3.isNullModel()
							&& truechildModel3.getChildGoodTypeName() != null) {// 分类3
						middleholder.defaultCategory3.setVisibility(View.GONE);
						middleholder.middleImageView3
								.setVisibility(View.VISIBLE);
						middleholder.middleTextView3.setText(truechildModel3
								.getChildGoodTypeName());
					} else {
						middleholder.middleTextView3.setText("");
						middleholder.defaultCategory3
								.setVisibility(View.VISIBLE);
						middleholder.middleImageView3
								.setVisibility(View.INVISIBLE);
					}
					// The second pass overrides the visibilities from the first: a cell that is
					// not a null model but has a null name ends with blank text, image VISIBLE and
					// placeholder GONE, because this block runs last.
					if (!truechildModel1.isNullModel()) {
						middleholder.middleImageView.setVisibility(View.VISIBLE);
						middleholder.defaultCategory.setVisibility(View.GONE);
						// FinalBitmap loads the cell's image URL, showing default_image while
						// loading and when the load fails.
						FinalBitmap
								.create(context)
								.configLoadingImage(R.drawable.default_image)
								.configLoadfailImage(R.drawable.default_image)
								.display(middleholder.middleImageView,
										truechildModel1.getChildGoodTypeimg());
						// The listener is set again on every bind, so a recycled row opens the
						// category it now shows.
						middleholder.middleImageView.setClickable(true);// 设置点击监听
						middleholder.middleImageView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Opens the goods list with whereFrom set to "category"
										// and typeId set to this cell's child type id.
										Intent intent = new Intent(context,
												DPGoodsListActivity.class);
										intent.putExtra("whereFrom", "category");
										intent.putExtra("typeId",
												truechildModel1
														.getChildGoodTypeId());
										context.startActivity(intent);
									}
								});// 设置点击事件
					} else {
						// An empty cell's image is made non-clickable and hidden, and the
						// placeholder takes its place.
						middleholder.middleImageView.setClickable(false);
						middleholder.middleImageView
								.setVisibility(View.INVISIBLE);
						middleholder.defaultCategory.setVisibility(View.VISIBLE);
					}

					// Same image, placeholder and click setup as cell 1, applied to the second
					// cell.
					if (!truechildModel2.isNullModel()) {
						middleholder.middleImageView2
								.setVisibility(View.VISIBLE);
						middleholder.defaultCategory2
								.setVisibility(View.GONE);
						FinalBitmap
								.create(context)
								.configLoadingImage(R.drawable.default_image)
								.configLoadfailImage(R.drawable.default_image)
								.display(middleholder.middleImageView2,
										truechildModel2.getChildGoodTypeimg());
						middleholder.middleImageView2.setClickable(true);
						middleholder.middleImageView2
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												DPGoodsListActivity.class);
										intent.putExtra("whereFrom", "category");
										intent.putExtra("typeId",
												truechildModel2
														.getChildGoodTypeId());
										context.startActivity(intent);

									}
								});
					} else {
						middleholder.middleImageView2.setClickable(false);
						middleholder.middleImageView2.setVisibility(View.INVISIBLE);
						middleholder.defaultCategory2.setVisibility(View.VISIBLE);
					}

					// Same image, placeholder and click setup as cell 1, applied to the third
					// cell.
					if (!truechildModel3.isNullModel()) {
						middleholder.middleImageView3
								.setVisibility(View.VISIBLE);
						middleholder.defaultCategory3
								.setVisibility(View.GONE);
						FinalBitmap
								.create(context)
								.configLoadingImage(R.drawable.default_image)
								.configLoadfailImage(R.drawable.default_image)
								.display(middleholder.middleImageView3,
										truechildModel3.getChildGoodTypeimg());
						middleholder.middleImageView3.setClickable(true);
						middleholder.middleImageView3
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												DPGoodsListActivity.class);
										intent.putExtra("whereFrom", "category");
										intent.putExtra("typeId",
												truechildModel3
														.getChildGoodTypeId());
										context.startActivity(intent);

									}
								});// 设置点击事件
					} else {
						middleholder.middleImageView3.setClickable(false);
						middleholder.middleImageView3
								.setVisibility(View.INVISIBLE);
						middleholder.defaultCategory3.setVisibility(View.VISIBLE);

					}
				}

			}

		}
		return convertView;
	}

	public static class HeaderHolder {// 一级标题
		TextView header;// 一级标题
		ImageView icon;// 标签前面的小图标

	}

	/**
	 * 二级标题，三三排布
	 * 
	 */
	public static class MiddleHolder {

		ImageView middleImageView;// 第一个分类的1.图片
		ImageView defaultCategory;// 第一个分类的2.图片默认
		TextView middleTextView; // 第一个分类的3.名字

		ImageView middleImageView2; // 第二个分类的1.图片
		ImageView defaultCategory2;// 第二个分类的2.图片默认
		TextView middleTextView2; // 第二个分类的3.名字

		ImageView middleImageView3; // 第三个分类的1.图片
		ImageView defaultCategory3;// 第三个分类的2.图片默认
		TextView middleTextView3; // 第三个分类的3.名字

	}

}
