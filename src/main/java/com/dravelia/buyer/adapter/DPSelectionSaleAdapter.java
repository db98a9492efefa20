/*
 * Feeds a list or grid of selection goods, each row showing a picture, a name and a price from a
 * DPSelectionItemModel. The caller hands in the list with setDataList, and the host view then
 * calls getCount and getView. Rows are recycled through a ViewHolder kept in each view's tag. Each
 * picture is sized to half the screen width, with a height that keeps the item's own
 * width-to-height ratio, and is loaded by FinalBitmap with a transparent placeholder.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.datamodel.DPSelectionItemModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPLog;

import java.util.ArrayList;

/**
 * DPSelectionSaleAdapter
 * <p/>
 * 打拼选品的适配器
 */
public class DPSelectionSaleAdapter extends BaseAdapter {

    private static final String TAG = DPSelectionSaleAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<DPSelectionItemModel> dataList;
    private LayoutInflater mInflater;

    public DPSelectionSaleAdapter(Context ctx) {
        this.context = ctx;
        mInflater = LayoutInflater.from(context);

    }

    public ArrayList<DPSelectionItemModel> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<DPSelectionItemModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {

        // A null list and an empty list both report zero rows, so nothing is shown before
        // setDataList is called.
        return dataList != null && dataList.size() != 0 ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Child views are inflated and looked up only for a fresh row; a recycled row gets its
        // ViewHolder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_for_selection_list,
                    null);

            holder.selectionPicIv = (ImageView) convertView
                    .findViewById(R.id.item_for_selection_list_good_pic_iv);
            holder.goodTitleTv = (TextView) convertView
                    .findViewById(R.id.item_for_selection_list_good_title_tv);
            holder.goodPriceTv = (TextView) convertView
                    .findViewById(R.id.item_for_selection_list_good_price_tv);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row, fresh or recycled, is rebound from here on. The price string is parsed with
        // Double.valueOf and shown with two decimals, so "12.5" becomes "￥12.50".
        DPSelectionItemModel selectionMode = dataList.get(position);
        // 动态设置图片的高和宽
        int trueWidth = getWindowWidth() / 2;
        // Both sides default to 1, so a null or non-numeric size from the model still gives a 1:1
        // ratio instead of stopping the row.
        int imgWide = 1;
        int imgHeight = 1;
        try {
            imgWide = Integer.valueOf(selectionMode.getSelectionGoodImgWidth());
        } catch (Exception e) {
            DPLog.d(TAG, e.toString());
        }
        try {
            imgHeight = Integer.valueOf(selectionMode.getSelectionGoodImgHeight());
        } catch (Exception e) {
            DPLog.d(TAG, e.toString());
        }
        // Height is imgHeight * screenWidth / (2 * imgWide), multiplied before dividing so integer
        // division loses little. On a 1080-pixel screen a 400 by 600 image gives a view of 540 by
        // 810.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                (ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(trueWidth, imgHeight * getWindowWidth()
                        / (2 * imgWide)));

        holder.selectionPicIv.setLayoutParams(para);

        // The same transparent bitmap serves as the loading and the failure image, and it is
        // decoded again on every getView call.
        FinalBitmap.create(context).display(holder.selectionPicIv,
                selectionMode.getSelectionGoodImgURL(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.toumingback), // 默认背景图片
                BitmapFactory.decodeResource(context.getResources(), R.drawable.toumingback)); // 加载失败图片

        // 商品描述
        holder.goodTitleTv.setText(selectionMode.getSelectionGoodName());
        // 商品价格
        holder.goodPriceTv.setText("￥"
                + String.format("%.2f", Double.valueOf(selectionMode.getSelectionGoodPrice())));

        return convertView;
    }

    /**
     * Reads the display width in pixels through the context, which must be a DPChiefActivity for
     * the cast to succeed. With a null context the fresh DisplayMetrics keeps a width of 0.
     */
    private int getWindowWidth() {
        // 得到手机屏幕的大小!
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            ((DPChiefActivity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
        }

        return dm.widthPixels;
    }

    /**
     * Holds the three child views found once per inflated row, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView selectionPicIv;
        public TextView goodTitleTv;
        public TextView goodPriceTv;

    }

}
