/*
 * Backs an expandable shopping-cart list in which each group is a shop with a select-all box, and
 * each group's children are its goods rows plus one extra summary row at the end. The summary row
 * shows the checked quantity and total price, with delete and submit buttons. getChildView tells
 * the summary row apart because getChild returns null for the position just past the last goods
 * item. The click listeners change check flags on the shared model objects and call
 * notifyDataSetChanged to redraw. Delete removes checked items and rewrites or deletes the shop's
 * cart record in the local database, and submit packs the checked items into an order for the
 * confirm screen. The shopModel and goodsModel fields are scratch slots that each render and click
 * overwrites before use.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPZoneOrderConfirmActivity;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPZoneShoppingcartActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host Context must be a DPZoneChiefActivity or a DPZoneShoppingcartActivity. The edit and
 * submit clicks, and a delete that empties the cart, cast to one of these and would throw a
 * ClassCastException for any other Context.
 */
public class DPScartExpandableListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = DPScartExpandableListAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<DPZoneShopModel> shopModels;
	private LayoutInflater mInflater;
	private ExpandableListView expandableListView;
	/**
	 * Handed to the host's dpDefult when the last shop is deleted, so the host can show its
	 * empty-cart view.
	 */
	private View defultView;
    Bitmap loadingBitmap;// 默认图片
	Bitmap loadFailBitmap;// 默认图片
	/**
	 * Not per-row state: getGroupView and the listeners reassign it before each read.
	 */
	private DPZoneShopModel shopModel;
	private DPZoneGoodsModel goodsModel;
	
	
	/**
	 * shopModels is stored by reference, so items removed here also disappear from the caller's
	 * list and the reverse. Both bitmaps are decoded from the same drawable and are used as
	 * placeholder and as failure image.
	 */
	public DPScartExpandableListAdapter(Context context,ArrayList<DPZoneShopModel> shopModels,ExpandableListView expandableListView,View defult) {
		super();
		this.context = context;
		this.shopModels = shopModels;
		mInflater = LayoutInflater.from(context);
		this.expandableListView = expandableListView;
		this.defultView = defult;
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
		loadFailBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
	}
	
	public ArrayList<DPZoneShopModel> getShopModels() {
		return shopModels;
	}

	public void setShopModels(ArrayList<DPZoneShopModel> shopModels) {
		this.shopModels = shopModels;
	}

	/**
	 * Builds a full-width row 64 pixels high with 36 pixels of left padding and text size 20 in
	 * scaled pixels.
	 */
	TextView getTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 64);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(36, 0, 0, 0);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

	@Override
	public int getGroupCount() {
		// A null shop list gives zero groups instead of throwing.
		return ((shopModels == null) ? 0 : shopModels.size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ((shopModels == null) ? null : shopModels.get(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One more child than there are goods, for the summary row. Three goods give four
		// children: positions 0 to 2 are goods and 3 is the summary. A null goods list still gives
		// the one summary row.
		return ((shopModels.get(groupPosition).getGoodsModels() == null) ? 1 : shopModels
				.get(groupPosition).getGoodsModels().size()+1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null at the summary position (childPosition equal to the goods count) or when
		// the goods list is null. getChildView relies on this null to choose the summary layout.
		return ((((shopModels.get(groupPosition).getGoodsModels() != null) && (childPosition < shopModels
				.get(groupPosition).getGoodsModels().size()))) ? shopModels
				.get(groupPosition).getGoodsModels().get(childPosition) : null);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * 填充组样式（非 Javadoc）
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		shopModel = (DPZoneShopModel) getGroup(groupPosition);
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(
					R.layout.zone_expand_scart_group, null);
			holder.expand_group_check = (ImageView) convertView
					.findViewById(R.id.zone_expand_group_check);
			holder.expand_group_title = (TextView) convertView
					.findViewById(R.id.zone_expand_group_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.expand_group_title.setText(shopModel.getShopName());
		if (shopModel.isCheck()) {
			holder.expand_group_check.setBackgroundResource(R.drawable.extends_scart_check);
		}else {
			holder.expand_group_check.setBackgroundResource(R.drawable.extends_scart_uncheck);
		}
		// A new listener is made on each bind, so it holds the position this view is showing now
		// and not a stale one from a recycled view.
		holder.expand_group_check.setOnClickListener(new groupOnClick(groupPosition));
		// Expands the group on every render, which keeps all shops shown open.
		expandableListView.expandGroup(groupPosition);
		return convertView;
	}

	/* 填充子样式（非 Javadoc）
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		goodsModel = (DPZoneGoodsModel) getChild(groupPosition, childPosition);
		View view;
		// convertView is ignored and a new row is inflated on each call, because goods rows and
		// the summary row use different layouts. The holder only serves the binding below, and
		// only goods rows get it as a tag.
		ChildViewHolder holder = new ChildViewHolder();
		if (goodsModel == null) {
			view = mInflater.inflate(
					R.layout.zone_expand_scart_child_bottom, null);
			holder.expand_child_bottom_num = (TextView) view
					.findViewById(R.id.zone_expand_child_bottom_num);
			holder.expand_child_bottom_total = (TextView) view
					.findViewById(R.id.zone_expand_child_bottom_total);
			holder.expand_child_bottom_delete = (Button) view
					.findViewById(R.id.zone_expand_child_bottom_delete);
			holder.expand_child_bottom_sub = (Button) view
					.findViewById(R.id.zone_expand_child_bottom_sub);
		} else {
			view = mInflater.inflate(R.layout.zone_expand_scart_child, null);
			holder.expand_child_check = (ImageView) view
					.findViewById(R.id.zone_expand_child_check);
			holder.expand_child_icon = (ImageView) view
					.findViewById(R.id.zone_expand_child_icon);
			holder.expand_child_title = (TextView) view
					.findViewById(R.id.zone_expand_child_title);
			holder.expand_child_price = (TextView) view
					.findViewById(R.id.zone_expand_child_price);
			holder.expand_child_edit = (ImageView) view
					.findViewById(R.id.zone_expand_child_edit);
			holder.expand_child_num = (TextView) view
					.findViewById(R.id.zone_expand_child_num);
			view.setTag(holder);
		}
		if (goodsModel == null) {
			shopModel = (DPZoneShopModel) getGroup(groupPosition);
			int bottom_num = 0;
			int bottom_num_for_show = 0;
			double botton_price = 0;
			// A null goods list, which getChildrenCount allows, is skipped, so the totals stay
			// zero.
			if (shopModel.getGoodsModels() != null)
			for (DPZoneGoodsModel goodsModel : shopModel.getGoodsModels())  {
				// Only checked items count, and a null num or price counts as 0. For example,
				// checked items with 2 at 10.5 and 3 at 4.0 give bottom_num 2, bottom_num_for_show
				// 5 and a total of 2*10.5 + 3*4.0 = 33.0.
				if (goodsModel.isCheck()) {
					int num = (goodsModel.getNum() == null) ? 0 : goodsModel.getNum().intValue();
					bottom_num_for_show += num;
					bottom_num++;
					botton_price += ((goodsModel.getPrice() == null) ? 0d : goodsModel.getPrice().doubleValue()) * num;
				}
			}
			holder.expand_child_bottom_num.setText(String.format(context.getResources().getString(R.string.scart_num), bottom_num_for_show));
			holder.expand_child_bottom_total.setText(String.format(context.getResources().getString(R.string.goods_price), botton_price));
			holder.expand_child_bottom_delete.setText(String.format(context.getResources().getString(R.string.scart_delete_title), bottom_num));
			holder.expand_child_bottom_sub.setText(String.format(context.getResources().getString(R.string.scart_sub_title), bottom_num));
			// Both buttons share one listener type, and childOnClick.onClick picks the action by
			// the clicked view's id.
			holder.expand_child_bottom_delete.setOnClickListener(new childOnClick(groupPosition,childPosition));
			holder.expand_child_bottom_sub.setOnClickListener(new childOnClick(groupPosition,childPosition));
			return view;
		}
		// Loads the item image through FinalBitmap with 30% of memory for its cache and a disk
		// cache size of 30, showing loadingBitmap while loading and loadFailBitmap on failure.
		if (goodsModel.getImage() != null && !"".equals(goodsModel.getImage())) {
			FinalBitmap.create(context)
					.configMemoryCachePercent(0.3f)
					.configDiskCacheSize(30)
					.display(holder.expand_child_icon,
							goodsModel.getImage(),
							loadingBitmap,
							loadFailBitmap);
		}
		else {
			holder.expand_child_icon.setBackgroundResource(R.drawable.default_image);
			// With no image URL, the default drawable is set as background and display is still
			// called with a null URL and the same placeholders.
			FinalBitmap.create(context).display(holder.expand_child_icon, null, loadingBitmap, loadFailBitmap);
		}
		holder.expand_child_price.setText(String.format(context.getString(R.string.goods_price), (goodsModel.getPrice() == null)? 0d :goodsModel.getPrice().doubleValue()));
		holder.expand_child_num.setText(String.format(context.getString(R.string.goods_scart_num), (goodsModel.getNum() == null)? 0 : goodsModel.getNum().intValue()));
		// The description is parsed as HTML, so markup in it is rendered and not shown as text.
		holder.expand_child_title.setText(Html.fromHtml(goodsModel.getGoodDesc()));
		if (goodsModel.isCheck())
			holder.expand_child_check.setBackgroundResource(R.drawable.extends_scart_check);
		else 
			holder.expand_child_check.setBackgroundResource(R.drawable.extends_scart_uncheck);
		holder.expand_child_check.setOnClickListener(new childOnClick(groupPosition, childPosition));
		holder.expand_child_edit.setOnClickListener(new childOnClick(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(Object value) {
		// String.valueOf turns a null into the text "null". Each single quote is doubled so the
		// value stays inside its quoted SQL literal: O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
	
    public final class GroupViewHolder {
		public TextView expand_group_title;// 名称
		public ImageView expand_group_check;// 全选＼非全选
	}
    
    public final class ChildViewHolder {
    	public ImageView expand_child_check;// 选择＼非选择
    	public ImageView expand_child_icon;// 图标
    	public TextView expand_child_title;// 名称
    	public TextView expand_child_price;// 价格
    	public TextView expand_child_num;// 所选数量
    	public ImageView expand_child_edit;// 编辑
    	
    	public TextView expand_child_bottom_num;// 总数量
    	public TextView expand_child_bottom_total;// 总价格
    	public Button expand_child_bottom_delete;// 删除
    	public Button expand_child_bottom_sub;// 结算
    }
    
    class groupOnClick implements View.OnClickListener {
		private int groupPosition;
		
		public groupOnClick(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {							
			case R.id.zone_expand_group_check:
				shopModel = (DPZoneShopModel) getGroup(groupPosition);
				// Toggles the shop flag and copies the new value to every item, so select-all and
				// clear-all both redraw in one notify.
				if (shopModel.isCheck()) {
					shopModel.setCheck(false);
					if (shopModel.getGoodsModels() != null)
					for (DPZoneGoodsModel goodsModel : shopModel.getGoodsModels())  {
						goodsModel.setCheck(false);
					}
				}
				else {
					shopModel.setCheck(true);
					if (shopModel.getGoodsModels() != null)
					for (DPZoneGoodsModel goodsModel : shopModel.getGoodsModels())  {
						goodsModel.setCheck(true);
					}
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
    
    class childOnClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;
		
		public childOnClick(int groupPosition,int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zone_expand_child_check:
				goodsModel = (DPZoneGoodsModel)getChild(groupPosition, childPosition);
				shopModel = (DPZoneShopModel) getGroup(groupPosition);
				// Unchecking an item always clears the shop flag. Checking sets the shop flag,
				// then clears it again if any item is still unchecked. With three items of which
				// two are checked, checking the third leaves the shop checked.
				if (goodsModel.isCheck()) {
					goodsModel.setCheck(false);
					shopModel.setCheck(false);
				}
				else {
					goodsModel.setCheck(true);
					shopModel.setCheck(true);
					// The goods list is non-null here, because getChild returned a goods item from
					// it.
					for (DPZoneGoodsModel goodsModel : shopModel.getGoodsModels()) {
						if (!goodsModel.isCheck()) {
							shopModel.setCheck(false);
						}
					}
				}
				notifyDataSetChanged();
				break;
				
			case R.id.zone_expand_child_edit: {
				goodsModel = (DPZoneGoodsModel)getChild(groupPosition, childPosition);
				Intent it = new Intent(context,DPGoodsSCartActivity.class);
				it.putExtra("method", "edit");
				it.putExtra("goodId", goodsModel.getGoodId());
				it.putExtra("skus", goodsModel.getSkuModels());
				// When hosted by DPZoneChiefActivity the request goes through its cart fragment,
				// so that fragment receives the result for request code 1002.
				if (context instanceof DPZoneChiefActivity) {
					((DPZoneChiefActivity)context).getScartFragment().startActivityForResult(it, 1002);
				} else {
					((DPZoneShoppingcartActivity)context).startActivityForResult(it, 1002);
				}
			}
				break;
				
			case R.id.zone_expand_child_bottom_delete:
				shopModel = (DPZoneShopModel) getGroup(groupPosition);
				// The shop flag is set only when all items are checked, so the whole group is
				// removed in memory and every cart row matching this owner and shop is deleted.
				// Later groups shift down one position, and the notify below rebinds their
				// listeners.
				if (shopModel.isCheck()) {
					shopModels.remove(groupPosition);
					String where = "userId = '"
							+ escapeSql(DPSharedPreferences.getInstance(context)
									.getStringDefaultValue("owner"))
							 + "' and shopId = '" + escapeSql(shopModel.getShopId()) + "' ";
					DPDatabase.getInstance(context).deleteByWhere(DPZoneScartModel.class,
							where);
				}
				else if (shopModel.getGoodsModels() != null) {
					// Checked items are removed through the iterator while it walks the list. Each
					// unchecked item is written into a new shop JSON with its isCheck reset to
					// false, and this JSON replaces the stored cart record.
					Iterator<DPZoneGoodsModel> goodsModels = shopModels.get(groupPosition).getGoodsModels().iterator();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("shopId", shopModel.getShopId());
						jsonObject.put("sellerId", shopModel.getSellerId());
						jsonObject.put("shopName", shopModel.getShopName());
						jsonObject.put("moble", shopModel.getMobile());
						jsonObject.put("isCheck", false);
						JSONArray goodsArray = new JSONArray();
						while (goodsModels.hasNext()) {
							DPZoneGoodsModel goodsModel = goodsModels.next();
							if (goodsModel.isCheck()) {
								goodsModels.remove();
							}
							else {
								JSONObject goodJson = new JSONObject();
								goodJson.put("goodId", goodsModel.getGoodId());
								goodJson.put("goodNo", goodsModel.getGoodNo());
								goodJson.put("goodDesc",goodsModel.getGoodDesc());
								goodJson.put("goodType",goodsModel.getGoodType());
								goodJson.put("price",goodsModel.getPrice());
								goodJson.put("stock",goodsModel.getStock());
								goodJson.put("image",goodsModel.getImage());
								goodJson.put("isCheck", false);
								int goodNum = 0;
								JSONArray skuArray = new JSONArray();
								// goodNum is the sum of the SKU quantities, so SKUs with 2 and 5
								// give a goodNum of 7. This loop needs getSkuModels() to be
								// non-null.
								for (int i = 0 ; i < goodsModel.getSkuModels().size() ; i++)  {
									JSONObject skuJSON = new JSONObject();
									DPZoneSkuModel skuModel = goodsModel.getSkuModels().get(i);
									skuJSON.put("skuId", skuModel.getId());
									skuJSON.put("skuCode", skuModel.getSku());
									skuJSON.put("skuSize", skuModel.getSize());
									skuJSON.put("skuColor", skuModel.getColor());
									skuJSON.put("skuNum", skuModel.getNum());
									goodNum += skuModel.getNum();
									skuJSON.put("isCheck", skuModel.isIscheck());
									skuArray.put(skuJSON);
								}
								goodJson.put("skus", skuArray);
								goodJson.put("goodNum", goodNum);
								goodsArray.put(goodJson);
							}
						}
						jsonObject.put("goods", goodsArray);
					} catch (JSONException e) {
						// The exception is only logged. The update below still runs with whatever
						// fields were put before the failure.
						DPLog.e(TAG, e.toString());
					}
					String where = "userId = '"
							+ escapeSql(DPSharedPreferences.getInstance(context)
									.getStringDefaultValue("owner"))
							 + "' and shopId = '" + escapeSql(shopModel.getShopId()) + "' ";
					DPZoneScartModel scartModel = new DPZoneScartModel();
					scartModel.setScartInfos(jsonObject.toString());
					// Writes the rebuilt JSON string into the cart row or rows matching this owner
					// and shop.
					DPDatabase.getInstance(context).update(scartModel, where);
				}
				notifyDataSetChanged();
				
				// After the last shop is removed, the host switches to its default view with code
				// 3.
				if (shopModels.isEmpty()) {
					if (context instanceof DPZoneChiefActivity) {
						((DPZoneChiefActivity)context).dpDefult(defultView,3);
					}
					else {
						((DPZoneShoppingcartActivity)context).dpDefult(defultView,3);
					}
				}
				break;
				
			case R.id.zone_expand_child_bottom_sub:
				shopModel = (DPZoneShopModel) getGroup(groupPosition);
				orderSub(shopModel);
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Collects the checked items, marks each with goodType "sell" and attaches a new shop object
     * holding only the shop's id, seller, name, mobile and check flag. The order then carries the
     * shop details without the shop's whole goods list. These changes are made on the cart's own
     * item objects.
     */
    public void orderSub(DPZoneShopModel shopModel) {
    	DPOrderModel orderModel = new DPOrderModel();
		ArrayList<DPZoneGoodsModel> goodsModels = new ArrayList<DPZoneGoodsModel>();
		// The null check is part of the loop condition, so a null goods list ends the loop at once
		// and leads to the empty-selection toast.
		for (int i =0 ; shopModel.getGoodsModels() != null && i < shopModel.getGoodsModels().size() ; i++) {
			if (shopModel.getGoodsModels().get(i).isCheck()) {
				shopModel.getGoodsModels().get(i).setGoodType("sell");
				// 绑定shopmodel到订单
				DPZoneShopModel zoneShopModel = new DPZoneShopModel();
				zoneShopModel.setShopId(shopModel.getShopId());
				zoneShopModel.setSellerId(shopModel.getSellerId());
				zoneShopModel.setShopName(shopModel.getShopName());
				zoneShopModel.setMobile(shopModel.getMobile());
				zoneShopModel.setCheck(shopModel.isCheck());
				shopModel.getGoodsModels().get(i).setShopModel(zoneShopModel);
				
				goodsModels.add(shopModel.getGoodsModels().get(i));
			}
		}
		// With nothing checked, only a toast is shown and no screen is started.
		if (goodsModels == null || goodsModels.isEmpty()) {
			Toast.makeText(context, R.string.scart_sub_not_null, Toast.LENGTH_SHORT).show();
		}
		else {
			orderModel.setGoodsZoneModel(goodsModels);
			// The order goes in a Bundle under "orderModel", and "method" is "scart". It is
			// started with request code 1007, through the cart fragment when hosted by
			// DPZoneChiefActivity.
			Intent it = new Intent(context, DPZoneOrderConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("orderModel", orderModel);
			it.putExtras(bundle);
			it.putExtra("method", "scart");
			it.putExtra("isFriend", shopModel.getIsFriend());
			
			if (context instanceof DPZoneChiefActivity ) {
				((DPZoneChiefActivity)context).getScartFragment().startActivityForResult(it, 1007);
			}
			else {
				((DPZoneShoppingcartActivity)context).startActivityForResult(it, 1007);
			}
		}
	}

}
