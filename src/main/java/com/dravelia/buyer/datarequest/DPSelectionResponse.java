/*
 * Reads a goods-selection response into the total count and a list of item models, one per entry
 * of the goods array. Each item takes its image, name, price, id and image size from its entry,
 * with the size split out of goodDesc.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPSelectionItemModel;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPSelectionResponse extends DPJsonOrXmlBaseResponse {
	private int total;
	private ArrayList<DPSelectionItemModel> selectionItemModels;
	private DPSelectionItemModel selectionItemModel;

	public DPSelectionResponse(String responseString) {
		this(responseString, true);
	}

	public DPSelectionResponse(String responseString, Boolean isJSON) {
		super(responseString, isJSON);
	}

	public ArrayList<DPSelectionItemModel> getSelectionItemModels() {
		return selectionItemModels;
	}

	public void setSelectionItemModels(
			ArrayList<DPSelectionItemModel> selectionItemModels) {
		this.selectionItemModels = selectionItemModels;
	}

	@Override
	public void parseJsonDataObject(JSONObject json) {
		super.parseJsonDataObject(json);
		// The try wraps the whole loop, so an entry that is not a JSON object ends parsing there.
		// Items before it stay in the list, and later ones are lost.
		try {
			if (json != null) {
				JSONArray jsonArrayforSelectionItem = DPJsonHelper
						.getSubArrayObject(json, "goods");
				total = DPJsonHelper.jsonToInt(json, "total");
				// Rebuilt on each parse and created even when goods is absent, so the list is then
				// empty rather than null.
				selectionItemModels = new ArrayList<DPSelectionItemModel>();
				if (jsonArrayforSelectionItem != null) {
					for (int i = 0; i < jsonArrayforSelectionItem.length(); i++) {
						JSONObject jsonForSelectionItem = jsonArrayforSelectionItem
								.getJSONObject(i);
						// The selectionItemModel field is reused for each item and ends up holding
						// the last one added.
						selectionItemModel = new DPSelectionItemModel();
						selectionItemModel
								.setSelectionGoodImgURL(DPJsonHelper
										.jsonToString(jsonForSelectionItem,
												"goodImg"));
						selectionItemModel.setSelectionGoodName(DPJsonHelper
								.jsonToString(jsonForSelectionItem, "goodName"));

						// "%2d" pads to at least two characters with leading spaces, so a price of
						// 5 becomes " 5" while 120 stays "120".
						selectionItemModel.setSelectionGoodPrice(String.format(
								"%2d", DPJsonHelper.jsonToInt(
										jsonForSelectionItem, "price")));
						// goodDesc is expected as "width*height", for example "400*600" gives a
						// width of 400 and a height of 600; a value without "*" leaves the height
						// unset.
						String[] goodDescParts = DPJsonHelper.jsonToString(jsonForSelectionItem, "goodDesc").split("\\*");
						selectionItemModel.setSelectionGoodImgWidth(goodDescParts[0]);
						if (goodDescParts.length > 1) {
							selectionItemModel.setSelectionGoodImgHeight(goodDescParts[1]);
						}
						selectionItemModel
								.setSelectionGoodId(DPJsonHelper
										.jsonToString(jsonForSelectionItem,
												"goodId"));

						selectionItemModels.add(selectionItemModel);
					}
				}
			}

		} catch (JSONException e) {

			DPLog.w("SelectionResponse", e.toString());
		}
	}

	 public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
