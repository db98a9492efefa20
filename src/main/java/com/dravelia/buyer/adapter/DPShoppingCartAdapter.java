/*
 * Drives a shopping-cart ExpandableListView where each group is a shop and each child is either a
 * goods row or, when its show-layout value is not 0, a shop total row. Besides binding views, it
 * keeps running totals of the checked goods' quantity and price across all shops. Check, plus,
 * minus and delete actions change the shared DPShopModel and DPGoodsVariationModel objects in
 * place, adjust those totals and, where the global totals change, post message 1001 to the
 * caller's Handler. That message carries "paytotalvalue", "paytotalnum" and "shopnum". Each action
 * then calls notifyDataSetChanged, so the rows are rebound with fresh listeners holding current
 * positions.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;

/**
 * Children use two view types: type 0 inflates the goods row and any other value inflates the
 * per-shop total row. Each type has its own holder class.
 */
public class DPShoppingCartAdapter extends BaseExpandableListAdapter {
	private static final String TAG = DPShoppingCartAdapter.class
			.getSimpleName();
	/**
	 * Held by reference, so the click handlers and delete methods edit the caller's list directly.
	 * getShopModels returns this same list.
	 */
	private ArrayList<DPShopModel> shopModels;
	private Context context;
	/**
	 * Both placeholder bitmaps are decoded from the same default_image resource in the
	 * constructor. They are reused for every image load instead of being decoded per row.
	 */
	private Bitmap loadingBitmap;
	private Bitmap loadFailBitmap;
	private LayoutInflater mInflater;
	/**
	 * Receives a what=1001 message whenever the checked totals change, so the screen can redraw
	 * its pay summary outside this adapter.
	 */
	private Handler dealHandler;
	private ExpandableListView expandableListView;
	/**
	 * Chooses the row layout. When true, the left check column with image, stock tip and check
	 * state is shown; when false, the right plus/minus column and an editable count are shown.
	 */
	private boolean isEdit;
	/**
	 * Running sum of quantity times price over every checked goods row. It is kept up to date
	 * incrementally rather than recomputed from the list.
	 */
	private double saleTotalPrice;
	/**
	 * Running count of units across checked goods rows. It moves together with saleTotalPrice on
	 * every check, uncheck, plus, minus and delete.
	 */
	private int saleTotalNum;

	/**
	 * The starting totals come from the caller, so the adapter continues from totals computed
	 * elsewhere rather than from zero.
	 */
	public DPShoppingCartAdapter(Context context,
			ArrayList<DPShopModel> shopModels,
			ExpandableListView expandableListView, boolean isEdit,
			Handler dealHandler, double saleTotalPrice, int saleTotalNum) {
		this.context = context;
		this.shopModels = shopModels;
		mInflater = LayoutInflater.from(context);
		this.expandableListView = expandableListView;
		this.isEdit = isEdit;
		this.dealHandler = dealHandler;
		this.saleTotalPrice = saleTotalPrice;
		this.saleTotalNum = saleTotalNum;
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
		loadFailBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_image);
	}

	public ArrayList<DPShopModel> getShopModels() {
		return shopModels;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged. The running totals are not
	 * recomputed for the new list either.
	 */
	public void setShopModels(ArrayList<DPShopModel> shopModels) {
		this.shopModels = shopModels;
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Does not refresh the list on its own, so visible rows switch layout only when they are next
	 * bound.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getGroupCount() {
		// A null list is treated as an empty cart rather than throwing.
		return shopModels == null ? 0 : shopModels.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shopModels == null ? null : shopModels.get(groupPosition);
	}

	/**
	 * Group and child ids are plain positions, so they change when an earlier shop or goods entry
	 * is removed.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Returns 0 when the list is null or empty or the shop entry is null. Otherwise it returns the
	 * full size of the goods list, which counts any total-row entry as a child.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return (shopModels == null) ? 0
				: (shopModels.size() == 0 ? 0
						: shopModels.get(groupPosition) == null ? 0
								: shopModels.get(groupPosition)
										.getGoodsVariations().size() == 0 ? 0
										: shopModels.get(groupPosition)
												.getGoodsVariations().size());
	}

	/**
	 * Follows the same null and empty checks as getChildrenCount and returns null in those cases.
	 * Otherwise it indexes straight into the goods list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shopModels == null ? null : (shopModels.size() == 0 ? null
				: shopModels.get(groupPosition) == null ? null : shopModels
						.get(groupPosition).getGoodsVariations().size() == 0 ? null
						: shopModels.get(groupPosition).getGoodsVariations()
								.get(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Binds the shop name and check icon and forces the group open. Views are recycled through the
	 * GroupViewHolder stored as the plain tag.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		DPShopModel shopModel = (DPShopModel) getGroup(groupPosition);
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.expand_scart_group, null);
			viewHolder.scartShopCheck = (ImageView) convertView
					.findViewById(R.id.scart_group_check);
			viewHolder.scartShopName = (TextView) convertView
					.findViewById(R.id.scart_group_title);
			convertView.setTag(viewHolder);
			// Positions are stored under resource-id keys next to the holder. A group row stores
			// -1 in the slot where child rows keep their child position.
			convertView.setTag(R.id.scart_group_title, groupPosition);
			convertView.setTag(R.id.scart_goods_left_part, -1);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
			convertView.setTag(R.id.scart_group_title, groupPosition);
			convertView.setTag(R.id.scart_goods_left_part, -1);
		}
		viewHolder.scartShopName.setText(shopModel.getShopName());
		if (shopModel.isCheck()) {
			viewHolder.scartShopCheck
					.setBackgroundResource(R.drawable.scart_item_check);
		} else {
			viewHolder.scartShopCheck
					.setBackgroundResource(R.drawable.scart_item_uncheck);
		}
		// A new listener is created on every bind so it captures the position this recycled view
		// now shows.
		viewHolder.scartShopCheck.setOnClickListener(new groupOnClick(
				groupPosition));
		// Expanding on every bind keeps all shops open; a user collapse lasts only until the group
		// is drawn again.
		expandableListView.expandGroup(groupPosition);
		return convertView;
	}

	/**
	 * Uses each goods entry's show-layout value as the view type. Android expects this to be 0 or
	 * 1 here because getChildTypeCount returns 2. Null or empty data falls back to type 0.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return shopModels == null ? 0 : (shopModels.size() == 0 ? 0
				: shopModels.get(groupPosition) == null ? 0 : shopModels
						.get(groupPosition).getGoodsVariations().size() == 0 ? 0
						: shopModels.get(groupPosition)
								.getGoodsVariations().get(childPosition)
								.getShowLayout());
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	/**
	 * Picks a layout by child type, then fills either the goods row or the shop total row. The
	 * shop model is fetched only for the total row's figures.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DPGoodsVariationModel goodsModel = (DPGoodsVariationModel) getChild(
				groupPosition, childPosition);
		DPShopModel shopModel = (DPShopModel) getGroup(groupPosition);
		ChildViewHolder viewHolder = null;
		ChildTotalHolder totalHolder = null;
		if (convertView == null) {
			// Rows are inflated with a null parent, so layout params from the row XML root are not
			// applied by the inflater.
			if (getChildType(groupPosition, childPosition) == 0) {
				convertView = mInflater.inflate(R.layout.expand_scart_child,
						null);
				viewHolder = new ChildViewHolder();
				viewHolder.scartGoodsLeft = (LinearLayout) convertView
						.findViewById(R.id.scart_goods_left_part);
				viewHolder.scartGoodsCheck = (ImageView) convertView
						.findViewById(R.id.scart_goods_select_indication);
				viewHolder.scartGoodsIcon = (ImageView) convertView
						.findViewById(R.id.scart_goods_img);
				viewHolder.scartLackTip = (TextView) convertView
						.findViewById(R.id.scart_goods_lack_tip);
				viewHolder.scartGoodsMiddle = (LinearLayout) convertView
						.findViewById(R.id.scart_goods_middle_part);
				viewHolder.scartGoodsName = (TextView) convertView
						.findViewById(R.id.scart_goods_title);
				viewHolder.scartGoodsColor = (TextView) convertView
						.findViewById(R.id.scart_goods_color);
				viewHolder.scartGoodsSize = (TextView) convertView
						.findViewById(R.id.scart_goods_size);
				viewHolder.scartGoodsPrice = (TextView) convertView
						.findViewById(R.id.scart_goods_price);
				viewHolder.scartGoodsNum = (TextView) convertView
						.findViewById(R.id.scart_goods_num);
				viewHolder.scartGoodsRight = (LinearLayout) convertView
						.findViewById(R.id.scart_goods_right_part);
				viewHolder.scartGoodsPlus = (LinearLayout) convertView
						.findViewById(R.id.scart_goods_plus_layout);
				viewHolder.scartGoodsMinus = (LinearLayout) convertView
						.findViewById(R.id.scart_goods_minus_layout);
				viewHolder.scartEditNum = (TextView) convertView
						.findViewById(R.id.scart_goods_edit_num);
				// Edit mode shows the check column on the left, and normal mode shows the
				// plus/minus column on the right. This visibility is set again on every bind, so
				// recycled rows follow the current isEdit.
				if (isEdit) {
					viewHolder.scartGoodsLeft.setVisibility(View.VISIBLE);
					viewHolder.scartGoodsRight.setVisibility(View.GONE);
				} else {
					viewHolder.scartGoodsLeft.setVisibility(View.GONE);
					viewHolder.scartGoodsRight.setVisibility(View.VISIBLE);
				}
				convertView.setTag(viewHolder);
				convertView.setTag(R.id.scart_group_title, groupPosition);
				convertView.setTag(R.id.scart_goods_left_part, childPosition);
				// Marks the row kind under its own key: "normal" for goods rows and "last" for the
				// total row.
				convertView.setTag(R.id.scart_goods_right_part, "normal");
			} else {
				convertView = mInflater.inflate(
						R.layout.expand_scart_child_bottom, null);
				totalHolder = new ChildTotalHolder();
				totalHolder.scartShopTotalNum = (TextView) convertView
						.findViewById(R.id.scart_shop_total_num);
				totalHolder.scartShopTotalValue = (TextView) convertView
						.findViewById(R.id.scart_shop_total_value);
				convertView.setTag(totalHolder);
				convertView.setTag(R.id.scart_group_title, groupPosition);
				convertView.setTag(R.id.scart_goods_left_part, childPosition);
				convertView.setTag(R.id.scart_goods_right_part, "last");
			}
		} else {
			// The list recycles views per view type, so a recycled view's tag holder always
			// matches the type checked here.
			if (getChildType(groupPosition, childPosition) == 0) {
				viewHolder = (ChildViewHolder) convertView.getTag();
				convertView.setTag(R.id.scart_group_title, groupPosition);
				convertView.setTag(R.id.scart_goods_left_part, childPosition);
				convertView.setTag(R.id.scart_goods_right_part, "normal");
			} else {
				totalHolder = (ChildTotalHolder) convertView.getTag();
				convertView.setTag(R.id.scart_group_title, groupPosition);
				convertView.setTag(R.id.scart_goods_left_part, childPosition);
				convertView.setTag(R.id.scart_goods_right_part, "last");
			}
		}
		// A null goods model leaves the inflated or recycled view with whatever it showed before.
		if (null != goodsModel) {
			if (getChildType(groupPosition, childPosition) == 0) {
				if (isEdit) {
					viewHolder.scartGoodsLeft.setVisibility(View.VISIBLE);
					viewHolder.scartGoodsRight.setVisibility(View.GONE);
					// An empty or null image URL shows the default drawable; display also drops a
					// load still running for the row this view showed before.
					if (goodsModel.getSkuImg() == null
							|| "".equals(goodsModel.getSkuImg())) {
						viewHolder.scartGoodsIcon
								.setBackgroundResource(R.drawable.default_image);
						FinalBitmap.create(context).display(viewHolder.scartGoodsIcon, null, loadingBitmap, loadFailBitmap);
					} else {
						FinalBitmap fb = FinalBitmap.create(context);
						fb.configMemoryCachePercent(0.3f);
						fb.configDiskCacheSize(30);
						fb.display(viewHolder.scartGoodsIcon,
								goodsModel.getSkuImg(), loadingBitmap, loadFailBitmap);
					}

					// The shortage tip appears when the cart quantity exceeds stock, for example 5
					// in cart with 3 in stock. INVISIBLE keeps the tip's space so the row layout
					// does not shift.
					if (goodsModel.getSkuNum() > goodsModel.getSkuInventory()) {
						viewHolder.scartLackTip.setVisibility(View.VISIBLE);
					} else {
						viewHolder.scartLackTip.setVisibility(View.INVISIBLE);
					}

					if (goodsModel.isCheck()) {
						viewHolder.scartGoodsCheck
								.setBackgroundResource(R.drawable.scart_item_check);
					} else {
						viewHolder.scartGoodsCheck
								.setBackgroundResource(R.drawable.scart_item_uncheck);
					}
					// In edit mode only the check icon gets a listener; the plus and minus layouts
					// are hidden.
					viewHolder.scartGoodsCheck.setOnClickListener(new childOnClick(groupPosition, childPosition));
				} else {
					viewHolder.scartGoodsLeft.setVisibility(View.GONE);
					viewHolder.scartGoodsRight.setVisibility(View.VISIBLE);
					// In normal mode the row shows the current quantity between the plus and minus
					// buttons. Both buttons share one childOnClick, which branches on the clicked
					// view's id.
					viewHolder.scartEditNum.setText(String.valueOf(goodsModel.getSkuNum()));
					viewHolder.scartGoodsPlus.setOnClickListener(new childOnClick(
							groupPosition, childPosition));
					viewHolder.scartGoodsMinus.setOnClickListener(new childOnClick(
							groupPosition, childPosition));
				}
				// A null price is shown as 0 through the goods_price format string, so the row
				// still renders.
				viewHolder.scartGoodsPrice.setText(String.format(
						context.getString(R.string.goods_price),
						goodsModel.getPrice() == null ? 0 : goodsModel
								.getPrice()));
				viewHolder.scartGoodsNum
						.setText(String.format(context
								.getString(R.string.goods_new_scart_num),
								goodsModel.getSkuNum() == 0 ? 0 : goodsModel
										.getSkuNum()));
				viewHolder.scartGoodsColor
				.setText(String.format(context
						.getString(R.string.goods_scart_color),
								goodsModel.getSkuColor() == null ? "" : goodsModel
										.getSkuColor()));
				viewHolder.scartGoodsSize
				.setText(String.format(context
						.getString(R.string.goods_scart_size),
								goodsModel.getSkuSize() == null ? "" : goodsModel
										.getSkuSize()));
				// The goods description is parsed as HTML, so any markup in it is rendered instead
				// of shown as text.
				viewHolder.scartGoodsName.setText(Html.fromHtml(goodsModel.getGoodDesc()));
			} else {
				// The total row shows the shop's own stored quantity and price sums, not the
				// global checked totals.
				totalHolder.scartShopTotalNum.setText(String.format(context
						.getString(R.string.goods_total_scart_num), shopModel
						.getSaleNumTotal() == 0 ? 0 : shopModel.getSaleNumTotal()));
				totalHolder.scartShopTotalValue.setText(String.format(context
						.getString(R.string.goods_total_scart_value),
						(shopModel.getSalePriceTotal() == 0) ? 0
								: shopModel.getSalePriceTotal()));
			}
		}
		return convertView;
	}

	/**
	 * Toggles a whole shop. It reuses the position captured at bind time to find the shop.
	 */
	class groupOnClick implements View.OnClickListener {
		private int groupPosition;

		public groupOnClick(int currentPosition) {
			this.groupPosition = currentPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scart_group_check:
				DPShopModel shopModel = (DPShopModel) getGroup(groupPosition);
				// the last child of each shop is its total row, so it is skipped
				if (shopModel.isCheck()) {
					shopModel.setCheck(false);
					// Unchecking subtracts only goods that were checked, so items that were never
					// counted are not subtracted again.
					for (int i = 0; i < shopModel.getGoodsVariations().size() - 1; i++) {
						DPGoodsVariationModel goodsModel = shopModel
								.getGoodsVariations().get(i);
						if (goodsModel.isCheck()) {
							saleTotalNum -= goodsModel.getSkuNum();
							saleTotalPrice -= goodsModel.getSkuNum()
									* goodsModel.getPrice();
						}
						goodsModel.setCheck(false);
					}
				} else {
					// Checking adds only goods that are within stock and were not already checked.
					// For example, with A at 2 units × 10 (stock 5) and B at 3 units × 4 (stock
					// 1), A is checked and adds 2 units and 20. B stays unchecked, and the shop
					// check is cleared again.
					shopModel.setCheck(true);
					for (int i = 0; i < shopModel.getGoodsVariations().size() - 1; i++) {
						DPGoodsVariationModel goodsModel = shopModel
								.getGoodsVariations().get(i);
						if (goodsModel.getSkuNum() <= goodsModel
								.getSkuInventory()) {
							if (!goodsModel.isCheck()) {
								saleTotalNum += goodsModel.getSkuNum();
								saleTotalPrice += goodsModel.getSkuNum()
										* goodsModel.getPrice();
							}
							goodsModel.setCheck(true);
						} else {
							// Any goods over stock leaves the shop unchecked even though its other
							// goods were just checked.
							shopModel.setCheck(false);
						}
					}
				}
				// The shop count sent is simply the current number of shops, which is 0 for an
				// empty list.
				Message message = new Message();
				message.what = 1001;
				Bundle dataBundle = new Bundle();
				dataBundle.putDouble("paytotalvalue",
						saleTotalPrice);
				dataBundle.putInt("paytotalnum", saleTotalNum);
				if (shopModels.size() > 0) {
					dataBundle.putInt("shopnum",
							shopModels.size());
				} else {
					dataBundle.putInt("shopnum", 0);
				}
				message.setData(dataBundle);
				dealHandler.sendMessage(message);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the goods check icon and the plus and minus buttons. It branches on the clicked
	 * view's id and uses the positions captured when the row was bound.
	 */
	class childOnClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		public childOnClick(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scart_goods_select_indication:
				DPGoodsVariationModel goodsModel = (DPGoodsVariationModel) getChild(
						groupPosition, childPosition);
				DPShopModel shopModel = (DPShopModel) getGroup(groupPosition);
				// Goods over stock cannot be checked or unchecked; the click changes nothing and
				// sends no message.
				if (goodsModel.getSkuNum() <= goodsModel.getSkuInventory()) {
					if (goodsModel.isCheck()) {
						saleTotalNum -= goodsModel.getSkuNum();
						saleTotalPrice -= (goodsModel.getSkuNum() * goodsModel
								.getPrice());
						goodsModel.setCheck(false);
						// Unchecking any one goods always clears its shop's check.
						shopModel.setCheck(false);
					} else {
						if (goodsModel.getSkuNum() <= goodsModel
								.getSkuInventory()) {
							goodsModel.setCheck(true);
						}
						// The shop is marked checked first, then cleared by the loop below if any
						// goods row before the total row is still unchecked. As a result, the shop
						// check ends true only when every goods item is checked.
						shopModel.setCheck(true);
						saleTotalNum += goodsModel.getSkuNum();
						saleTotalPrice += (goodsModel.getSkuNum() * goodsModel
								.getPrice());
						for (int i = 0; i < shopModel.getGoodsVariations()
								.size() - 1; i++) {
							DPGoodsVariationModel goodModel = shopModel
									.getGoodsVariations().get(i);
							if (!goodModel.isCheck()) {
								shopModel.setCheck(false);
							}
						}
					}
					Message message = new Message();
					message.what = 1001;
					Bundle dataBundle = new Bundle();
					dataBundle.putDouble("paytotalvalue",
							saleTotalPrice);
					dataBundle.putInt("paytotalnum", saleTotalNum);
					if (shopModels.size() > 0) {
						dataBundle.putInt("shopnum",
								shopModels.size());
					} else {
						dataBundle.putInt("shopnum", 0);
					}
					message.setData(dataBundle);
					dealHandler.sendMessage(message);
					notifyDataSetChanged();
				}
				break;
			// Increases the quantity by 1 while it stays below stock, and adds one unit price to
			// the shop's stored totals. For example, a quantity of 2 at 12.5 becomes 3 and the
			// shop total rises by 12.5. At stock, a toast is shown instead.
			case R.id.scart_goods_plus_layout:
				DPGoodsVariationModel editGoods = (DPGoodsVariationModel) getChild(
						groupPosition, childPosition);
				// Only checked goods count toward the global totals, so only this branch updates
				// them and notifies the Handler.
				if (editGoods.isCheck()) {
					if (editGoods.getSkuNum() < editGoods.getSkuInventory()) {
						int plusNum = editGoods.getSkuNum() + 1;
						editGoods.setSkuNum(plusNum);
						saleTotalNum += 1;
						saleTotalPrice += editGoods.getPrice();
						((DPShopModel) getGroup(groupPosition))
								.setSaleNumTotal(((DPShopModel) getGroup(groupPosition))
										.getSaleNumTotal() + 1);
						((DPShopModel) getGroup(groupPosition))
								.setSalePriceTotal(((DPShopModel) getGroup(groupPosition))
										.getSalePriceTotal()
										+ editGoods.getPrice());
						Message message = new Message();
						message.what = 1001;
						Bundle dataBundle = new Bundle();
						dataBundle.putDouble("paytotalvalue",
								saleTotalPrice);
						dataBundle.putInt("paytotalnum",
								saleTotalNum);
						if (shopModels.size() > 0) {
							dataBundle.putInt("shopnum",
									shopModels.size());
						} else {
							dataBundle.putInt("shopnum", 0);
						}
						message.setData(dataBundle);
						dealHandler.sendMessage(message);
						notifyDataSetChanged();
					} else {
						DPUIUtils.getInstance().showToast(context,
								R.string.shopping_scart_num_small);
					}
				} else {
					// Unchecked goods still change the shop's own totals, but no message is sent
					// because the global totals are unchanged.
					if (editGoods.getSkuNum() < editGoods.getSkuInventory()) {
						int plusNum = editGoods.getSkuNum() + 1;
						editGoods.setSkuNum(plusNum);
						((DPShopModel) getGroup(groupPosition))
								.setSaleNumTotal(((DPShopModel) getGroup(groupPosition))
										.getSaleNumTotal() + 1);
						((DPShopModel) getGroup(groupPosition))
								.setSalePriceTotal(((DPShopModel) getGroup(groupPosition))
										.getSalePriceTotal()
										+ editGoods.getPrice());
						notifyDataSetChanged();
					} else {
						DPUIUtils.getInstance().showToast(context,
								R.string.shopping_scart_num_small);
					}
				}
				break;
			// Mirrors plus, and the quantity never goes below 1: at 1, a toast is shown instead of
			// decrementing.
			case R.id.scart_goods_minus_layout:
				DPGoodsVariationModel minusGoods = (DPGoodsVariationModel) getChild(
						groupPosition, childPosition);
				if (minusGoods.isCheck()) {
					if (minusGoods.getSkuNum() == 1) {
						DPUIUtils.getInstance().showToast(context,
								R.string.shopping_scart_num_minus);
					} else {
						int minusNum = minusGoods.getSkuNum() - 1;
						minusGoods.setSkuNum(minusNum);
						saleTotalNum -= 1;
						saleTotalPrice -= minusGoods.getPrice();
						((DPShopModel) getGroup(groupPosition))
								.setSaleNumTotal(((DPShopModel) getGroup(groupPosition))
										.getSaleNumTotal() - 1);
						((DPShopModel) getGroup(groupPosition))
								.setSalePriceTotal(((DPShopModel) getGroup(groupPosition))
										.getSalePriceTotal()
										- minusGoods.getPrice());
						Message message = new Message();
						message.what = 1001;
						Bundle dataBundle = new Bundle();
						dataBundle.putDouble("paytotalvalue",
								saleTotalPrice);
						dataBundle.putInt("paytotalnum",
								saleTotalNum);
						if (shopModels.size() > 0) {
							dataBundle.putInt("shopnum",
									shopModels.size());
						} else {
							dataBundle.putInt("shopnum", 0);
						}
						message.setData(dataBundle);
						dealHandler.sendMessage(message);
						notifyDataSetChanged();
					}
				} else {
					if (minusGoods.getSkuNum() == 1) {
						DPUIUtils.getInstance().showToast(context,
								R.string.shopping_scart_num_minus);
					} else {
						int minusNum = minusGoods.getSkuNum() - 1;
						minusGoods.setSkuNum(minusNum);
						((DPShopModel) getGroup(groupPosition))
								.setSaleNumTotal(((DPShopModel) getGroup(groupPosition))
										.getSaleNumTotal() - 1);
						((DPShopModel) getGroup(groupPosition))
								.setSalePriceTotal(((DPShopModel) getGroup(groupPosition))
										.getSalePriceTotal()
										- minusGoods.getPrice());
						notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes a whole shop after taking its checked goods rows out of the global totals. A shop
	 * with no children is left in place and no message is sent.
	 */
	public void deleteGroup(int groupPosition) {
		if (shopModels.get(groupPosition).getGoodsVariations().size() > 0) {
			for (int i = 0; i < shopModels.get(groupPosition)
					.getGoodsVariations().size(); i++) {
				// Only show-layout 0 entries are goods; the total row is skipped so it is not
				// subtracted.
				if (shopModels.get(groupPosition)
						.getGoodsVariations().get(i).getShowLayout() == 0) {
					if (shopModels.get(groupPosition)
							.getGoodsVariations().get(i).isCheck()) {
						// The guard is checked per item, so subtraction stops once the running
						// count reaches 0 or below.
						if (saleTotalNum > 0) {
							saleTotalNum -= shopModels
									.get(groupPosition).getGoodsVariations()
									.get(i).getSkuNum();
							saleTotalPrice -= (shopModels
									.get(groupPosition).getGoodsVariations()
									.get(i).getSkuNum() * shopModels
									.get(groupPosition).getGoodsVariations()
									.get(i).getPrice());
						}
					}
				}
			}
			// Removal shifts later shops down one position; notifyDataSetChanged rebinds them with
			// listeners that hold their new positions.
			shopModels.remove(groupPosition);
			Message message = new Message();
			message.what = 1001;
			Bundle dataBundle = new Bundle();
			dataBundle.putDouble("paytotalvalue", saleTotalPrice);
			dataBundle.putInt("paytotalnum", saleTotalNum);
			if (shopModels.size() > 0) {
				dataBundle.putInt("shopnum", shopModels.size());
			} else {
				dataBundle.putInt("shopnum", 0);
			}
			message.setData(dataBundle);
			dealHandler.sendMessage(message);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes one goods entry, first taking it out of the global totals if it was checked. Its
	 * quantity and price are always taken out of the shop's stored totals. The shop itself stays
	 * in the list even if this was its last goods entry.
	 */
	public void deleteGroupAndChild(int groupPosition, int childPosition) {
		if (shopModels.get(groupPosition).getGoodsVariations().size() > 0) {
			DPGoodsVariationModel goodsModel = shopModels
					.get(groupPosition).getGoodsVariations().get(childPosition);
			if (goodsModel != null) {
				if (goodsModel.isCheck()) {
					if (saleTotalNum > 0) {
						saleTotalNum -= goodsModel.getSkuNum();
						saleTotalPrice -= (goodsModel.getSkuNum() * goodsModel
								.getPrice());
					}
				}
				// The shop totals drop by the item's full quantity and value whether or not it was
				// checked. For example, 2 units at 15 lower them by 2 and 30.
				shopModels
						.get(groupPosition)
						.setSaleNumTotal(
								shopModels.get(groupPosition).getSaleNumTotal()
										- goodsModel.getSkuNum());
				shopModels
						.get(groupPosition)
						.setSalePriceTotal(
								shopModels.get(groupPosition)
										.getSalePriceTotal()
										- (goodsModel.getSkuNum() * goodsModel
												.getPrice()));
			}
			// Removal by index shifts the later children, including the total row, up one
			// position.
			shopModels.get(groupPosition).getGoodsVariations()
					.remove(childPosition);
			Message message = new Message();
			message.what = 1001;
			Bundle dataBundle = new Bundle();
			dataBundle.putDouble("paytotalvalue", saleTotalPrice);
			dataBundle.putInt("paytotalnum", saleTotalNum);
			if (shopModels.size() > 0) {
				dataBundle.putInt("shopnum", shopModels.size());
			} else {
				dataBundle.putInt("shopnum", 0);
			}
			message.setData(dataBundle);
			dealHandler.sendMessage(message);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the group row's subviews so recycled group views skip findViewById.
	 */
	public final class GroupViewHolder {
		public ImageView scartShopCheck;
		public TextView scartShopName;
	}

	/**
	 * Holds every subview of a goods row; the left and right parts are toggled by edit mode.
	 */
	public final class ChildViewHolder {
		public LinearLayout scartGoodsLeft;
		public ImageView scartGoodsCheck;
		public ImageView scartGoodsIcon;
		public TextView scartLackTip;
		public LinearLayout scartGoodsMiddle;
		public TextView scartGoodsName;
		public TextView scartGoodsColor;
		public TextView scartGoodsSize;
		public TextView scartGoodsPrice;
		public TextView scartGoodsNum;
		public LinearLayout scartGoodsRight;
		public LinearLayout scartGoodsPlus;
		public LinearLayout scartGoodsMinus;
		public TextView scartEditNum;
	}

	/**
	 * Holds the two text views of the shop total row.
	 */
	public final class ChildTotalHolder {
		public TextView scartShopTotalNum;
		public TextView scartShopTotalValue;
	}
}
