/*
 * Attaches two locally bundled bitmaps to each goods category model by matching its exact type
 * name, and keeps one category list in a static field shared by all callers. goodsTypesAddIcon
 * changes the passed models in place and hands back the same list. getSelectGoogsType builds a new
 * list of only the categories whose attention flag is set. setGoodsTypes and getGoodsTypes store
 * and return the list reference as given.
 */
package com.dravelia.buyer.wholesale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelia.buyer.R;
import com.dravelia.buyer.wholesale.datamodel.DPGoodsTypeModel;

import java.util.ArrayList;

/**
 * 商品添加图标类
 * 
 */
public class DPGoodsTypeDataFilter {
	/**
	 * Static, so one list is shared process-wide; it stays null until setGoodsTypes is called.
	 */
	private static ArrayList<DPGoodsTypeModel> goodsTypes;

	/**
	 * 根据分类名称在本地为分类添加Icon
	 */
	public static ArrayList<DPGoodsTypeModel> goodsTypesAddIcon(
			ArrayList<DPGoodsTypeModel> goodsTypesparm, Context context) {
		// Declared outside the loop, so it is reset to null at the top of each pass.
		Bitmap icon = null;

		// A null list throws NullPointerException here. A model with a null type name also throws,
		// because equals is called on typeName.
		for (DPGoodsTypeModel tgoodsTypes : goodsTypesparm) {
			String typeName = tgoodsTypes.getTypeName();
			// Without this reset, a category whose name matches no branch would keep the previous
			// category's first bitmap.
			icon = null;
			Bitmap icon2 = null;

			// Matching uses exact string equality, so a name with extra spaces falls through and
			// both icons stay null. Every call decodes fresh Bitmap objects for each matched
			// category.
			if (typeName.equals("女装")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_1);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_1);
			} else if (typeName.equals("男装")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_2);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_2);
			} else if (typeName.equals("特码")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_3);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_3);
			} else if (typeName.equals("饰品")) {
				// This name and the next one both get the icon_4 / icon2_4 pair.
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_4);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_4);
			} else if (typeName.equals("衣饰")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_4);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_4);
			} else if (typeName.equals("军迷")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_5);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_5);
			} else if (typeName.equals("户外")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_6);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_6);

			} else if (typeName.equals("运动户外")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_6);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_6);
			} else if (typeName.equals("鞋帽")) {
				// From here to the end of the chain, every branch uses goods_type_icon2_7 as the
				// second icon, and only the first icon differs.
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_shosehat);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_7);
			} else if (typeName.equals("鞋类")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_shosehat);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_7);
			} else if (typeName.equals("内衣")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_underwear);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_7);
			} else if (typeName.equals("箱包")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_cases);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_7);
			} else if (typeName.equals("童装")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_childgarments);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_7);
			} else if (typeName.equals("童装童鞋")) {
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon_childgarments);

				icon2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.goods_type_icon2_7);

			}

			// Overwrites any icons already on the model, with null when no name matched.
			tgoodsTypes.setIcon(icon);
			tgoodsTypes.setIcon2(icon2);
		}

		// Returns the same list instance that was passed in, not a copy.
		return goodsTypesparm;

	}

	public static void setGoodsTypes(ArrayList<DPGoodsTypeModel> goodsTypesparm) {
		goodsTypes = goodsTypesparm;
	}

	public static ArrayList<DPGoodsTypeModel> getGoodsTypes() {
		return goodsTypes;
	}

	/**
	 * The parameter hides the static field of the same name, so this filters the argument and
	 * ignores the stored list. Matching models keep their input order.
	 */
	public static ArrayList<DPGoodsTypeModel> getSelectGoogsType(
			ArrayList<DPGoodsTypeModel> goodsTypes) {
		ArrayList<DPGoodsTypeModel> goodsTypeSelect = new ArrayList<DPGoodsTypeModel>();

		// Both branches return the same list, which is empty when the input is null.
		if (goodsTypes != null) {
			for (DPGoodsTypeModel dpGoodsTypeModel : goodsTypes) {
				if (dpGoodsTypeModel.isAttention()) {
					goodsTypeSelect.add(dpGoodsTypeModel);
				}
			}
			return goodsTypeSelect;
		} else {
			return goodsTypeSelect;
		}
	}

}
