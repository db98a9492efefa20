/*
 * Fills the hot-selling goods grid on a shop's home page. Each cell shows a square picture, a
 * description, a price and an optional promotion badge from a DPGoodsModel. The list is set with
 * setGridList. getView inflates a cell once, sizes its picture to half the screen width less 4 dp,
 * and rebinds recycled cells from their ViewHolder. Pictures come through FinalBitmap from the
 * first image URL, with one default bitmap decoded in the constructor for loading and failure.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.List;

/**
 * DPShopIndexHotGoodsGridAdapter
 * <p/>
 * 店铺首页的热销商品的gridview的适配器类
 */

public class DPShopIndexHotGoodsGridAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater mInflater;

    public final class ViewHolder {
        public ImageView icon;       // 热销商品图片的ImageView的引用
        public TextView name;        // 热销商品名的TextView的引用
        public TextView price;       // 热销商品价格的TextView的引用
        public ImageView sellIcon;   // 商品是否有促销活动的图标
    }

    /**
     * Holds the goods being bound during getView and is reset to null at the start of each call.
     */
    private DPGoodsModel goodModel;
    public List<DPGoodsModel> gridDataList;
    /**
     * Decoded once in the constructor and shared by every cell as both the placeholder and the
     * failure image.
     */
    private Bitmap defaultBitmap; //默认背景图

    public DPShopIndexHotGoodsGridAdapter(Context c) {
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
        defaultBitmap = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.default_image);

    }

    public void setGridList(List<DPGoodsModel> list) {
        gridDataList = list;

    }

    @Override
    public int getCount() {
        // A null list yields zero cells.
        return gridDataList == null ? 0 : gridDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return gridDataList == null ? null : gridDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        goodModel = null;
        ViewHolder holder;
        // 热销商品的条目
        if (convertView == null) {
            holder = new ViewHolder();
            // BaseAdapter's default getItemViewType returns 0, and this class does not override
            // it, so fresh cells take the else branch.
            if (getItemViewType(position) == 1) {
                convertView = mInflater.inflate(
                        R.layout.item_for_shop_index_hot_sale_goods, null);
                convertView.setTag(holder);
            }
            // 否则，则加载数据
            else {
                convertView = mInflater.inflate(
                        R.layout.item_for_shop_index_hot_sale_goods, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.item_for_shop_index_hot_sale_good_image_iv);
                // Both sides are (screen width - 4 dp) / 2, which makes the picture square. On a
                // 1080-pixel screen at density 3 this is (1080 - 12) / 2 = 534.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (getWindowWidth() - dip2px(context, 4)) / 2,
                        (getWindowWidth() - dip2px(context, 4)) / 2);
                holder.icon.setLayoutParams(params);

                holder.name = (TextView) convertView
                        .findViewById(R.id.item_for_shop_index_hot_sale_good_desc_iv);
                holder.price = (TextView) convertView
                        .findViewById(R.id.item_for_shop_index_hot_sale_good_price_iv);
                holder.sellIcon = (ImageView) convertView
                        .findViewById(R.id.shop_index_sell_icon_iv);
                convertView.setTag(holder);

            }

        } else {

            // A recycled cell takes back the holder whose views and picture size were set when it
            // was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem, this indexes gridDataList without a null check, so it relies on getCount
        // having returned a non-zero count from a list that was set.
        goodModel = gridDataList.get(position);
        // 显示商品名称
        holder.name.setText(goodModel.getGoodDesc());
        // 显示商品的价格
        holder.price.setText("￥"
                + String.format("%.2f", goodModel.getPrice()));
        // 显示商品图片
        FinalBitmap finalBitmap1 = FinalBitmap.create(context);
        // Only the first image of the goods is shown; goods without images, which the shop reply
        // now leaves without a list, show the default image.
        finalBitmap1.display(holder.icon, goodModel.getImages() == null
                || goodModel.getImages().isEmpty() ? null : goodModel.getImages().get(0),
                defaultBitmap, defaultBitmap);
        // 判断是否有打折信息
        if ("xp".equals(goodModel.getSellIcon())) {
            // Each of the four sellIcon codes maps to the drawable of the same name. The literal
            // is compared first, so a null code matches none of them.
            holder.sellIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.xp));
        } else if ("th".equals(goodModel.getSellIcon())) {
            holder.sellIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.th));
        } else if ("bk".equals(goodModel.getSellIcon())) {
            holder.sellIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.bk));
        } else if ("xs".equals(goodModel.getSellIcon())) {
            holder.sellIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.xs));
        } else {
            // Any other code, null included, clears the badge, so a recycled cell does not keep
            // the previous goods' badge.
            holder.sellIcon.setImageDrawable(null);
        }

        return convertView;

    }

    /**
     * Reads the screen width in pixels. The context must be a DPParentActivity for the cast, and a
     * null context leaves the width at 0.
     */
    private int getWindowWidth() {
        // 得到手机屏幕的大小！
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            ((DPParentActivity) context).getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);

        }

        return dm.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // 获取当前手机的像素密度（1个dp对应几个px ）
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 4 dp at density
        // 2.625 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f); // 四舍五入取整
    }

}
