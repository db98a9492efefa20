/*
 * Groups a product's SKU models by colour and tracks which SKUs are checked. The constructor runs
 * dataToMap, which builds a colour-to-SKUs map and a colour list in which only the first colour
 * yielded by the map is flagged true. getSkuSelectToScart marks SKUs whose ids appear in a cart
 * list as checked and copies their quantities, then returns getSkuSelectData's checked SKUs sorted
 * by sequencyNum, largest first. setSkuModels does not rebuild the map or colour list.
 */
package com.dravelia.buyer.wholesale.util;

import android.content.Context;
import android.util.Log;

import com.dravelia.buyer.wholesale.datamodel.DPZoneKeyValueModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 作为存储和显示SKU数据的一个过滤器
 * 
 */
public class DPSkuDataFilter {
	private final static String TAG = DPSkuDataFilter.class.getSimpleName();

	private ArrayList<DPZoneSkuModel> skuModels;
	private Map<String, ArrayList<DPZoneSkuModel>> skuDataMap;
	private ArrayList<DPZoneKeyValueModel<String, Boolean>> colorList;

	public DPSkuDataFilter(ArrayList<DPZoneSkuModel> mSkuModels) {
		this.skuModels = mSkuModels;
		dataToMap();
	}

	/**
	 * 将获取到的SKU数据按颜色分类存放到map
	 */
	private void dataToMap() {
		// With a null list, the map and colour list stay null, so their getters return null.
		if (skuModels != null) {
			skuDataMap = new HashMap<String, ArrayList<DPZoneSkuModel>>();
			colorList = new ArrayList<DPZoneKeyValueModel<String, Boolean>>();

			/**
			 * map 可使多个DPZoneSkuModel 拥有相同的key
			 * 目的是先根据颜色分类 
			 */
			for (DPZoneSkuModel skuModel : skuModels) {
				// HashMap allows a null key, so SKUs with a null colour are grouped together under
				// it.
				ArrayList<DPZoneSkuModel> skus = skuDataMap.get(skuModel
						.getColor());

				if (skus == null) {
					skus = new ArrayList<DPZoneSkuModel>();
				}

				skus.add(skuModel);

				// Only the first put for a colour adds an entry; later puts store the same list
				// again.
				skuDataMap.put(skuModel.getColor(), skus);

			}

			int i = 0;
			/*
			 * 要显示SKU的颜色分类
			 */
			for (Map.Entry<String, ArrayList<DPZoneSkuModel>> entry : skuDataMap
					.entrySet()) {
				DPZoneKeyValueModel<String, Boolean> dpKeyValueModel;

				// HashMap iteration order is unspecified, so the preselected colour need not be
				// the first SKU's colour. With colours A, B and C, whichever the map yields first
				// gets true and the other two get false.
				if (i == 0) {
					dpKeyValueModel = new DPZoneKeyValueModel<String, Boolean>(
							entry.getKey(), true);
				} else {
					dpKeyValueModel = new DPZoneKeyValueModel<String, Boolean>(
							entry.getKey(), false);
				}

				i++;
				colorList.add(dpKeyValueModel);

			}
		}
	}

	/**
	 * 获取在spu显示的 选中sku数据
	 */
	public ArrayList<DPZoneSkuModel> getSkuSelectData() {

		ArrayList<DPZoneSkuModel> dpSelectSkuModels = new ArrayList<DPZoneSkuModel>();

		// Reads the current check flags, including those set by getSkuSelectToScart.
		for (DPZoneSkuModel dpSkuModel : skuModels) {
			if (dpSkuModel.isIscheck()) {

				boolean flag = false;
				if (!dpSelectSkuModels.isEmpty()) {
					// Insertion sort: the SKU goes before the first selected SKU with a smaller
					// sequencyNum. For [9,5,2] and a new 5, it lands at index 2, giving [9,5,5,2].
					for (int i = 0; i < dpSelectSkuModels.size(); i++) {
						DPZoneSkuModel dpSkuModelselect = dpSelectSkuModels
								.get(i);

						// 按sequencyNum从大到小排序
						if (dpSkuModel.getSequencyNum() > dpSkuModelselect
								.getSequencyNum()) {
							dpSelectSkuModels.add(i, dpSkuModel);
							flag = true;
							break;
						}
					}
				}
				// Reached when the list is empty or no entry is smaller, so the SKU is appended at
				// the end.
				if (!flag) {
					dpSelectSkuModels.add(dpSkuModel);
				}
				Log.i(TAG, dpSkuModel.getSequencyNum() + "");
			}

		}
		return dpSelectSkuModels;
	}

	/**
	 * 将购物车中的sku标记为选中并同步数量, 返回选中sku数据
	 */
	public ArrayList<DPZoneSkuModel> getSkuSelectToScart(
			ArrayList<DPZoneSkuModel> models, Context context) {

		// With a null cart list, nothing is marked and existing checks stay as they are. Flags are
		// only set to true here and never cleared.
		if (models != null) {// 显示购物车 数据

			for (DPZoneSkuModel dpSkuModel : skuModels) {

				for (DPZoneSkuModel dpSkuModel2 : models) {
					// 比较id
					if (dpSkuModel.getId().equals(dpSkuModel2.getId())) {
						dpSkuModel.setIscheck(true);
						// 设置商品数
						dpSkuModel.setNum(dpSkuModel2.getNum());

					}

				}

			}
		}
		return getSkuSelectData();
	}

	public Map<String, ArrayList<DPZoneSkuModel>> getSkuDataMap() {
		return skuDataMap;
	}

	public void setSkuDataMap(
			Map<String, ArrayList<DPZoneSkuModel>> skuDataMap) {
		// Replaces the reference without touching skuModels or colorList, so they can fall out of
		// step.
		this.skuDataMap = skuDataMap;
	}

	public ArrayList<DPZoneSkuModel> getSkuModels() {
		return skuModels;
	}

	public void setSkuModels(ArrayList<DPZoneSkuModel> skuModels) {
		this.skuModels = skuModels;
	}

	public ArrayList<DPZoneKeyValueModel<String, Boolean>> getColorList() {
		return colorList;
	}

	public void setColorList(
			ArrayList<DPZoneKeyValueModel<String, Boolean>> colorList) {
		this.colorList = colorList;
	}
}
