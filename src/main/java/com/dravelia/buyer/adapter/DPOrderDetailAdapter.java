/*
 * Renders an order detail screen from one flat list of goods models, where each model's showType
 * selects the row: 0 a shop header, 1 a goods line with picture, description, colour, size, count
 * and price, 2 a seller row with message and call buttons. getItemViewType returns that showType,
 * so the list view recycles a view only into rows of the same type; this keeps the tag casts in
 * getView valid. The seller buttons either open DPChatMessageActivity with a DPMessageIndex built
 * from the seller fields, or, after a confirm dialog, start a phone call to the seller account id.
 * The goods field is scratch state overwritten on every getView call.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;

public class DPOrderDetailAdapter extends BaseAdapter {
	private static final String TAG = DPOrderDetailAdapter.class.getSimpleName();

	private Context context;
	private ArrayList<DPGoodsModel> goodsList;
	private DPGoodsModel goods;

	public DPOrderDetailAdapter(Context context,
			ArrayList<DPGoodsModel> goodsList) {
		super();
		this.context = context;
		this.goodsList = goodsList;
	}

	public ArrayList<DPGoodsModel> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<DPGoodsModel> goodsList) {
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		// Both a null and an empty list give zero rows.
		return goodsList == null || goodsList.size() == 0 ? 0 : goodsList
				.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList != null && goodsList.size() > 0 ? goodsList
				.get(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType must stay within 0 to 2 for this count to hold; any other showType falls
		// outside the range the list view recycles by.
		return 3;
	}

	// 根据position来判断显示的样式
	// 0 表示店面
	// 1 表示商品详情
	// 2 表示卖家
	@Override
	public int getItemViewType(int position) {
		// Unlike getCount, this reads goodsList without a null check, so it may only be called
		// while the list is set and the position is in range.
		return goodsList.get(position).getShowType();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HeaderHolder headerHolder = null;
		MiddleHolder middleHolder = null;
		BottomHolder bottomHolder = null;
		// The layout is chosen by type: 2 inflates the seller row, 0 the shop header, and every
		// other value the goods row. Only showType 1 is bound as a goods row below.
		if (convertView == null) {
			if(getItemViewType(position) == 2){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_detail_item_bottom, null);
				bottomHolder = new BottomHolder();
				bottomHolder.order_detail_seller_name = (TextView) convertView
						.findViewById(R.id.order_detail_seller_name);
				bottomHolder.order_detail_send_Message = (ImageView) convertView
						.findViewById(R.id.order_detail_send_Message);
				bottomHolder.order_detail_call_phone = (ImageView) convertView
						.findViewById(R.id.order_detail_call_phone);
				convertView.setTag(bottomHolder);
			}else if(getItemViewType(position) == 0){
				headerHolder = new HeaderHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_detail_shop_header, null);
				headerHolder.order_detail_shop_name = (TextView) convertView
						.findViewById(R.id.order_detail_shop_name);
				convertView.setTag(headerHolder);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_detail_item, null);
				middleHolder = new MiddleHolder();
				middleHolder.goodsImage = (ImageView) convertView
						.findViewById(R.id.order_details_item_img);
				middleHolder.goodsName = (TextView) convertView
						.findViewById(R.id.order_details_item_name);
				middleHolder.goodsColor = (TextView) convertView
						.findViewById(R.id.order_detail_item_sku_color);
				middleHolder.goodsPrice = (TextView) convertView
						.findViewById(R.id.order_detail_item_sku_price);
				middleHolder.goodsNum = (TextView) convertView
						.findViewById(R.id.order_detail_item_sku_count);
				middleHolder.goodsSize = (TextView) convertView
						.findViewById(R.id.order_detail_item_sku_size);
				convertView.setTag(middleHolder);
			}
		} else {
			// A recycled view always comes from a row of the same type, so the tag holds the same
			// holder class that was stored at inflation.
			if(getItemViewType(position) == 2){
				bottomHolder = (BottomHolder) convertView.getTag();
			}else if(getItemViewType(position) == 0){
				headerHolder = (HeaderHolder) convertView.getTag();
			}else{
				middleHolder = (MiddleHolder) convertView.getTag();
			}
			
		}
		// Binding switches on showType again, and each branch uses only the holder filled for that
		// type.
		if (goodsList != null) {
			goods = goodsList.get(position);
			if (goods.getShowType() == 1) {
				middleHolder.goodsName.setText(goodsList.get(position)
						.getGoodDesc());
				middleHolder.goodsColor.setText(goodsList.get(position)
						.getColor());
				// Appending "" turns the amount into text; setText with a bare int would be read
				// as a string resource id.
				middleHolder.goodsNum.setText(goodsList.get(position)
						.getAmount() + "");
				middleHolder.goodsSize.setText(goodsList.get(position)
						.getSize());
				// A null or blank image address shows the default picture; display also drops a
				// load still running for the row this view showed before.
				FinalBitmap.create(context).configLoadingImage(R.drawable.default_image)//default img
				.configLoadfailImage(R.drawable.default_image)//default img when load fail
				.display(middleHolder.goodsImage,goodsList.get(position).getImage());
				
				// 只有一位小数时补零
				String str_goodsprice = goodsList.get(position).getPrice().toString();
				// Pads a price that has one decimal digit. For example, "12.5" gives the prefix
				// "12." and remainder "5" of length 1, so it becomes "12.50". "12.50" stays as it
				// is, and "12" has no dot and is shown unchanged.
				if(str_goodsprice.indexOf(".")!=-1){
					String dianAfter = str_goodsprice.substring(0, str_goodsprice.indexOf(".")+1);
					String afterData = str_goodsprice.replace(dianAfter, "");
					if(afterData.length()<2){
						str_goodsprice = str_goodsprice+"0";
					}
				}
				// The price is shown behind a yuan sign.
				middleHolder.goodsPrice.setText("￥"+str_goodsprice);
				middleHolder.goodsPrice.clearFocus();
			} else if (goods.getShowType() == 2) {
				bottomHolder.order_detail_seller_name.setText(DPResourceUtil.getString(context,
						R.string.seller)
						+ goods.getSellerName());
				// The seller values are copied into final locals so the anonymous listeners can
				// capture them. Listeners are set again on every bind, so a recycled seller row
				// acts on its current seller.
				final String sellerId = goods.getSellerId();
				final String sellerName = goods.getSellerName();
				final String inputStr = goods.getSellerAccountId();
				bottomHolder.order_detail_send_Message
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent noticeMessage = new Intent(context,
										DPChatMessageActivity.class);
								DPMessageIndex clickItem = new DPMessageIndex();
								// The conversation id is the stored "owner" preference value
								// followed directly by the seller id.
								clickItem.setId(DPSharedPreferences.getInstance(context).getStringDefaultValue("owner")+sellerId);
								DPLog.d(TAG,"this is the sellerId"+sellerId);
								clickItem.setUserId(sellerId);
								DPLog.d(TAG,"this is the sellerId"+sellerId);
								clickItem.setUserName(sellerName);
								DPLog.d(TAG,"this is the sellerName"+sellerName);
								// The chat screen receives the seller's DPMessageIndex under the
								// "chatperson" key.
								noticeMessage.putExtra("chatperson", clickItem);
								context.startActivity(noticeMessage);
							}
						});
				bottomHolder.order_detail_call_phone
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog asks the user to confirm calling the seller by phone.
								DPUIUtils.getInstance().showConfirmDialog(context,"您确定要拨打电话联系卖家吗？", new android.content.DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Both buttons close the dialog, but only the positive one
										// goes on to dial, and only when the account id is not
										// blank.
										if(which==DialogInterface.BUTTON_NEGATIVE){
											DPUIUtils.getInstance().cancelDiaolog();
										}else if(which==DialogInterface.BUTTON_POSITIVE){
											DPUIUtils.getInstance().cancelDiaolog();
											if(inputStr != null && !inputStr.trim().equals("")){
												// ACTION_CALL places the call directly instead of
												// opening the dialer, which requires the CALL_PHONE
												// permission.
												Intent phoneIntent = new Intent(
														"android.intent.action.CALL",
														Uri.parse("tel:" + inputStr));
												context.startActivity(phoneIntent);
											}
										}
									}
								});
							}
				});
			} else {
				// This branch handles showType 0 and prefixes the shop name with the shops string.
				headerHolder.order_detail_shop_name.setText(DPResourceUtil.getString(context,
						R.string.shops)
						+ goods.getShopName());
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Holder for showType 1 rows, filled once at inflation.
	 */
	public static class MiddleHolder {
		public ImageView goodsImage;// 商品图片
		public TextView goodsName;// 商品名称
		public TextView goodsColor;
		public TextView goodsPrice;
		public TextView goodsNum;
		public TextView goodsSize;
	}

	/**
	 * Holder for showType 2 seller rows.
	 */
	public static class BottomHolder {
		public TextView order_detail_seller_name;// 卖家名称
		public ImageView order_detail_send_Message;
		public ImageView order_detail_call_phone;
	}

	/**
	 * Holder for showType 0 header rows.
	 */
	public static class HeaderHolder {
		public TextView order_detail_shop_name;// 店铺名称
	}
}
