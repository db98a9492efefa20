/*
 * Lays out hot selection items as image cards, each with a title and a price to two decimals. Each
 * card is half the screen wide, and its height follows the image's reported aspect ratio. Width
 * and height arrive as text on DPSelectionItemModel and are parsed on every bind; each falls back
 * to 1 when parsing fails. getWindowWidth reads the screen width from the context's window after
 * casting the context to DPChiefActivity, so the adapter expects to be built with that activity.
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
 * "东皮精选"热门适配器.
 */
public class DPSelectionHotAdapter extends BaseAdapter {

    private static final String TAG = DPSelectionHotAdapter.class.getSimpleName();

    private ArrayList<DPSelectionItemModel> dataList;
    private LayoutInflater mInflater;
    private Context context;

    /** 构造方法。 */
    public DPSelectionHotAdapter(Context context) {
        this.context = context;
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
        // A null or empty list gives 0 cards.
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_for_selection_list, null);

            holder.selectionPicIv = (ImageView) convertView.findViewById(R.id.item_for_selection_list_good_pic_iv);
            holder.goodTitleTv = (TextView) convertView.findViewById(R.id.item_for_selection_list_good_title_tv);
            holder.goodPriceTv = (TextView) convertView.findViewById(R.id.item_for_selection_list_good_price_tv);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        DPSelectionItemModel selectionMode = dataList.get(position);
        // Each card takes half the screen width; on a 1080-pixel screen that is 540.
        int trueWidth = getWindowWidth() / 2;

        // Defaults of 1 and 1 give a square image whenever either dimension is missing or not a
        // number.
        int imgWide = 1;
        int imgHeight = 1;

        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text; the
            // exception is logged and the default of 1 is kept.
            imgWide = Integer.valueOf(selectionMode.getSelectionGoodImgWidth());
        } catch (Exception e) {
            DPLog.d(TAG, e.toString());
        }

        try {
            imgHeight = Integer.valueOf(selectionMode.getSelectionGoodImgHeight());
        } catch (Exception e) {
            DPLog.d(TAG, e.toString());
        }

        // Height is the screen width times the image height over twice the image width, which is
        // the half-screen width scaled by the image ratio. Multiplying first keeps integer
        // precision: on a 1080 screen an 800x1200 image gives 1080*1200/1600 = 810. A parsed width
        // of 0 would divide by zero, so in that case the card becomes a square of trueWidth.
        RelativeLayout.LayoutParams paramsForGoodImg = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(trueWidth,
                        imgWide * 2 != 0 ? getWindowWidth() * imgHeight / (imgWide * 2) : trueWidth));
        holder.selectionPicIv.setLayoutParams(paramsForGoodImg);

        // The transparent drawable is decoded on every bind and passed as both the loading image
        // and the failure image.
        FinalBitmap.create(context).display(holder.selectionPicIv,
                selectionMode.getSelectionGoodImgURL(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.toumingback),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.toumingback));
        holder.goodTitleTv.setText(selectionMode.getSelectionGoodName());
        holder.goodPriceTv.setText("\uffe5"
                + String.format("%.2f", Double.valueOf(selectionMode.getSelectionGoodPrice()))
                );

        return convertView;
    }

    public final class ViewHolder {

        public ImageView selectionPicIv;
        public TextView goodTitleTv;
        public TextView goodPriceTv;

    }

    /**
     * A null context leaves the new metrics at their default, so the returned width is 0 and every
     * card width becomes 0.
     */
    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            ((DPChiefActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

}
