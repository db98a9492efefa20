/*
 * Feeds a list view with orders flattened into one row list. Each DPOrderVariation's show type
 * picks one of three row layouts: 1 is a goods row, 2 is an order footer, and any other value is
 * an order header. getItemViewType and getViewTypeCount let the list recycle a row view only into
 * a row of the same type. That is why getView can take the holder stored in a view's tag and cast
 * it to the matching class. The footer reads the row just before it, so the list must keep the
 * goods row of an order directly above that order's footer.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPOrderVariation;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPResourceUtil;

import java.util.ArrayList;

/**
 * 订单商品列表Adapter.
 *
 */
public class DPOrderVariationAdapter extends BaseAdapter {
	
	private static final String TAG = DPOrderVariationAdapter.class.getSimpleName();
    /**
     * Rows in display order, held by reference, so the caller and this adapter share the same
     * list. While it is null the count is 0 and no row is bound.
     */
    private ArrayList<DPOrderVariation> mOrderList;
    private Context mContext;

    public ArrayList<DPOrderVariation> getmOrderList() {
		return mOrderList;
	}

	/**
	 * Only swaps the reference; the list view shows the new rows after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setmOrderList(ArrayList<DPOrderVariation> mOrderList) {
		this.mOrderList = mOrderList;
	}

	/**
     * 构造方法。
     * 
     * @param context
     * @param orderList
     */
    public DPOrderVariationAdapter(Context context, ArrayList<DPOrderVariation> orderList) {
    	Log.d(TAG, "OrderVariationAdapter");
        mContext = context;
        mOrderList = orderList;

    }

    @Override
    public int getCount() {
        return mOrderList != null ? mOrderList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mOrderList != null ? mOrderList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view keeps one recycle pool per type, and it expects every value returned by
        // getItemViewType to lie in the range 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // The row's show type is used directly as its view type, so the same number picks the
        // recycle pool here and the layout in getView.
        return mOrderList != null ? mOrderList.get(position).getShowType() : 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	Log.d(TAG, "this is get view");
        // Only the holder that matches this row's type is filled in below; the other two stay null
        // and are never read in this call.
        HeaderHolder headerHolder = null;
        MiddleHolder middleHolder = null;
        BottomHolder bottomHolder = null;

        // 视图类型: 1 商品行, 2 订单底部, 其他 订单头部
        if (convertView == null) {

            if (getItemViewType(position) == 1) {

                middleHolder = new MiddleHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.order_goods_item, null);
                middleHolder.goodName = (TextView) convertView.findViewById(R.id.order_goods_item_name);
                middleHolder.goodImage = (ImageView) convertView.findViewById(R.id.order_goods_item_img);
                // 商品的颜色\数量\价格\size
                middleHolder.goodColor = (TextView) convertView.findViewById(R.id.order_goods_sku_color);
                middleHolder.goodCount = (TextView) convertView.findViewById(R.id.order_goods_sku_true_amount);
                middleHolder.goodPrice = (TextView) convertView.findViewById(R.id.order_goods_price);
                middleHolder.goodSize = (TextView) convertView.findViewById(R.id.order_goods_sku_true_size);
                convertView.setTag(middleHolder);

            } else if (getItemViewType(position) == 2) {

                bottomHolder = new BottomHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.order_goods_item_bottom, null);
                bottomHolder.orderPrice = (TextView) convertView.findViewById(R.id.order_item_true_price);
                bottomHolder.orderTotalCount = (TextView) convertView.findViewById(R.id.order_item_goods_count);
                convertView.setTag(bottomHolder);

            } else {

                headerHolder = new HeaderHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.order_goods_item_header, null);
                // 订单号
                headerHolder.orderNum = (TextView) convertView.findViewById(R.id.order_item_num);
                // 订单状态
                headerHolder.order_item_orderstatus = (TextView) convertView.findViewById(R.id.order_item_orderstatus);
                convertView.setTag(headerHolder);
            }

        } else {

            // A recycled view always comes from a row of the same view type, so its tag holds the
            // holder class created for that type in the branch above.
            if (getItemViewType(position) == 2) {
                bottomHolder = (BottomHolder) convertView.getTag();
            } else if (getItemViewType(position) == 1) {
                middleHolder = (MiddleHolder) convertView.getTag();
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }

        }

        // A null list leaves the view unbound; with a count of 0 the list view does not ask for
        // rows in that case.
        if (mOrderList != null) {

            DPOrderVariation orderItem = mOrderList.get(position);

            if (getItemViewType(position) == 2) {

                bottomHolder.orderPrice.setText("\uffe5" + String.format("%.2f", Double.valueOf(orderItem.getTotalPrice())));
                // The count comes from the goods row just above, which belongs to the same order;
                // an order with no goods row counts 0.
                int orderTotal = 0;
                if (position > 0 && mOrderList.get(position - 1).getShowType() == 1) {
                    orderTotal = mOrderList.get(position - 1).getTotalAmount();
                }
                // For example, if position 5 is a footer and position 4 is a goods row whose total
                // amount is 3, the text is the total prefix string, then 3, then the count suffix
                // string.
                bottomHolder.orderTotalCount.setText(DPResourceUtil
                        .getString(mContext, R.string.order_goods_sku_true_total)
                        + orderTotal
                        + DPResourceUtil.getString(mContext, R.string.order_goods_sku_true_count));

            } else if (getItemViewType(position) == 1) {

                middleHolder.goodColor.setText(orderItem.getColor());

                middleHolder.goodName.setText(orderItem.getGoodName());

                // Appending an empty string turns the int amount into text; setText given a bare
                // int would read it as a string resource id.
                middleHolder.goodCount.setText(orderItem.getAmount() + "");

                middleHolder.goodPrice.setText(orderItem.getPrice());

                middleHolder.goodSize.setText(orderItem.getSize());

                // A blank or null URL shows the default image; display also drops a load still
                // running for the row this view showed before.
                FinalBitmap.create(mContext).configLoadingImage(R.drawable.default_image)
                        .configLoadfailImage(R.drawable.default_image)
                        .display(middleHolder.goodImage, orderItem.getGoodImg());

            } else {

                headerHolder.orderNum.setText(orderItem.getOrderNo());
                
                // Status codes 1 to 6 each map to one string resource for the header's status
                // label.
                if (orderItem.getOrderStatus() == 1) {
                  headerHolder.order_item_orderstatus
                          .setText(DPResourceUtil.getString(mContext, R.string.order_item_status_pay));
                } else if (orderItem.getOrderStatus() == 2) {
                  headerHolder.order_item_orderstatus
                          .setText(DPResourceUtil.getString(mContext, R.string.order_item_check));
                } else if (orderItem.getOrderStatus() == 3) {
                  headerHolder.order_item_orderstatus
                          .setText(DPResourceUtil.getString(mContext, R.string.order_item_delivery));
                } else if (orderItem.getOrderStatus() == 4) {
                  headerHolder.order_item_orderstatus
                          .setText(DPResourceUtil.getString(mContext, R.string.order_item_receipt));
                } else if (orderItem.getOrderStatus() == 5) {
                  headerHolder.order_item_orderstatus
                          .setText(DPResourceUtil.getString(mContext, R.string.order_item_done));
                } else if (orderItem.getOrderStatus() == 6) {
                  headerHolder.order_item_orderstatus
                          .setText(DPResourceUtil.getString(mContext, R.string.order_item_cancel));
                }
            }

        }

        return convertView;

    }

    /**
     * Caches a goods row's child views so findViewById runs once per inflated view rather than on
     * every bind.
     */
    private static class MiddleHolder {
        TextView goodName;
        ImageView goodImage;

        // 商品详情: 颜色、数量、价格、尺码
        TextView goodColor;
        TextView goodCount;
        TextView goodPrice;
        TextView goodSize;

    }

    /**
     * Views of an order footer: the formatted total price and the goods count text.
     */
    private static class BottomHolder {
        public TextView orderPrice;
        public TextView orderTotalCount;
    }

    /**
     * Views of an order header: the order number and the status label.
     */
    private static class HeaderHolder {
        public TextView orderNum;
        TextView order_item_orderstatus;
    }

}
