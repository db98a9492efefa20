/*
 * Lays out new selection items as image cards, each with a title and a price to two decimals. It
 * uses the same item layout and the same model as the hot list. Each card is half the screen wide,
 * and its height is scaled by the image's reported width and height. Those dimensions are parsed
 * from text on every bind, with 1 as the fallback for each. The screen width comes from the
 * context's window after a cast to DPChiefActivity, so the adapter expects that activity as its
 * context.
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
 * "东皮精选"新品适配器.
 */
public class DPSelectionNewAdapter extends BaseAdapter {

    private static final String TAG = DPSelectionNewAdapter.class.getSimpleName();

    private ArrayList<DPSelectionItemModel> dataList;
    private LayoutInflater mInflater;
    private Context context;

    /** 构造方法。 */
    public DPSelectionNewAdapter(Context context) {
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
        // Null and empty lists both yield 0 cards, so getView and getItem only see valid
        // positions.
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
            // The holder saved in the tag of a recycled card skips the three child lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        DPSelectionItemModel selectionMode = dataList.get(position);

        // 计算商品图片尺寸
        int trueWidth = getWindowWidth() / 2;
        // Both dimensions start at 1, so a missing or non-numeric size produces a card as tall as
        // it is wide.
        int imgWide = 1;
        int imgHeight = 1;

        // 商品图片宽度
        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text; the
            // exception is only logged, and the default stays.
            imgWide = Integer.valueOf(selectionMode.getSelectionGoodImgWidth());
        } catch (Exception e) {
            DPLog.d(TAG, e.toString());
        }

        // 商品图片高度
        try {
            imgHeight = Integer.valueOf(selectionMode.getSelectionGoodImgHeight());
        } catch (Exception e) {
            DPLog.d(TAG, e.toString());
        }

        // 设置商品图片尺寸
        RelativeLayout.LayoutParams paramsForGoodImg = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(trueWidth, getWindowWidth() * imgHeight / (imgWide * 2)));
        // The height is the screen width times the image height divided by twice the image width,
        // multiplied before dividing to keep integer precision. For example, on a 720-pixel screen
        // a 600x900 image gets a 360-wide card that is 720*900/1200 = 540 tall.
        holder.selectionPicIv.setLayoutParams(paramsForGoodImg);

        // 显示商品图片
        FinalBitmap.create(context).display(holder.selectionPicIv,
                selectionMode.getSelectionGoodImgURL(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.toumingback),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.toumingback));

        // 商品标题
        holder.goodTitleTv.setText(selectionMode.getSelectionGoodName());

        // 商品价格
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
     * Each call builds fresh metrics, and a bind calls this twice. A null context leaves
     * widthPixels at 0.
     */
    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            ((DPChiefActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

}
