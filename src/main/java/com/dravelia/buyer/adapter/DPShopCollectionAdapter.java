/*
 * Lists the shops a user has collected, one row each with a logo, a name and a row of grade stars.
 * The list comes through the constructor or setShopCollectList, and every getView rebinds a
 * recycled row through its ViewHolder. Logos load through FinalBitmap, with a default shop image
 * on failure. The grade is drawn into a LinearLayout that is cleared first. One full or half star
 * ImageView is added per whole unit of the grade, counting down from the grade to zero.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPDBModelForCollectShop;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;

import java.util.List;

/**
 * DPShopCollectionAdapter
 * <p/>
 * 收藏店铺的adapter
 */
public class DPShopCollectionAdapter extends BaseAdapter {
    private Context context;
    private List<DPDBModelForCollectShop> shopCollectList;
    private LayoutInflater mInflater;

    public List<DPDBModelForCollectShop> getShopCollectList() {
        return shopCollectList;
    }

    public void setShopCollectList(List<DPDBModelForCollectShop> shopCollectList) {
        this.shopCollectList = shopCollectList;
    }

    public DPShopCollectionAdapter(Context context,
                                   List<DPDBModelForCollectShop> shopCollectList) {
        this.context = context;
        this.shopCollectList = shopCollectList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return shopCollectList != null && shopCollectList.size() > 0 ? shopCollectList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null instead of indexing when there is no data; with data, position must lie
        // inside the list.
        return shopCollectList != null && shopCollectList.size() > 0 ? shopCollectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated and its views looked up only once per row; later calls reuse the
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.mycenter_shop_collect_adapter, null);
            holder = new ViewHolder();
            holder.shopimg = (ImageView) convertView
                    .findViewById(R.id.mycenter_shop_collect_shopimg);
            holder.shopName = (TextView) convertView
                    .findViewById(R.id.mycenter_shop_collect_item_name);
            holder.shopGrade = (LinearLayout) convertView
                    .findViewById(R.id.mycenter_shop_collect_item_grade);
            holder.intoShop = (LinearLayout) convertView
                    .findViewById(R.id.mycenter_into_shop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With no list nothing is bound, and the row keeps whatever it showed before.
        if (shopCollectList != null && shopCollectList.size() > 0) {
            shop = shopCollectList.get(position);
            if (shop != null) {
                // 店铺logo
                if (shop.getShopIcon() == null || shop.getShopIcon().equals("")) {
                    // Going through display also drops a load still running for the shop this
                    // view showed before.
                    FinalBitmap.create(context)
                            .configLoadfailImage(R.drawable.shop_collect_default_img)
                            .display(holder.shopimg, shop.getShopIcon());
                } else {
                    // A non-empty icon uses the default shop image both while loading and when
                    // loading fails.
                    FinalBitmap finalBitmap = FinalBitmap.create(context);
                    finalBitmap
                            .configLoadingImage(R.drawable.shop_collect_default_img);
                    finalBitmap
                            .configLoadfailImage(R.drawable.shop_collect_default_img);
                    finalBitmap.display(holder.shopimg, shop.getShopIcon());
                }
                // 店铺名
                if (shop.getShopName() == null || shop.getShopName().equals("")) {
                    // An empty name is set explicitly, so a recycled row does not keep the
                    // previous shop's name.
                    holder.shopName.setText("");
                } else {
                    holder.shopName.setText(shop.getShopName());
                }
                // 店铺等级
                if (shop.getShopGrade() != null) {
                    // Stars left from the shop this recycled row showed before are removed before
                    // new ones are added.
                    holder.shopGrade.removeAllViews();
                    // Each pass hands the remaining grade to showGradeInLinearLayout. A grade of
                    // 3.5 is passed as 3.5, 2.5 and 1.5, each giving a full star, and then as 0.5,
                    // which gives a half star, so the row shows three and a half stars.
                    for (double g = shop.getShopGrade(); g > 0; g--) {
                        ImageView gradeView = showGradeInLinearLayout(g);
                        // showGradeInLinearLayout returns null only for a value of 0 or less,
                        // which the loop condition g > 0 already keeps out.
                        if (gradeView != null) {
                            holder.shopGrade.addView(gradeView);
                        }
                    }
                } else {
                    // A shop without a grade still clears any stars left from the row's previous
                    // use.
                    holder.shopGrade.removeAllViews();
                }
            }
        }
        return convertView;
    }

    /**
     * Set in getView just before the grade stars are built from its grade.
     */
    DPDBModelForCollectShop shop;

    // 添加评分星级(注：要非常注意空间的变化)
    private ImageView showGradeInLinearLayout(Double shopGrade) {
        // With i fixed at 1, a value of 1 or more gives a full star, a value strictly between 0
        // and 1 gives a half star, and 0 or less gives null.
        ImageView imageView = null;
        int i = 1;
        if (i < shopGrade + 1) {
            imageView = new ImageView(context);
            if (i <= shopGrade) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.star));
            } else if (i > shopGrade && i < shopGrade + 1) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.half_star));
            }
            // 被设定的star，在服务得到店铺级别后设计 5为marginLeft
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 被设定的对象距离前面的对象 边界值为5
            lp.setMargins(5, 0, 0, 0);
            // setMargins takes pixels, so the gap between stars is 5 px on every screen density,
            // not a dp value.
            imageView.setLayoutParams(lp);
        }
        return imageView;
    }

    /**
     * Caches the four child views looked up once per inflated row.
     */
    static class ViewHolder {
        ImageView shopimg;// 店铺Logo
        TextView shopName;// 店铺名
        LinearLayout shopGrade;// 店铺等级
        LinearLayout intoShop;// 进入店铺
    }
}
