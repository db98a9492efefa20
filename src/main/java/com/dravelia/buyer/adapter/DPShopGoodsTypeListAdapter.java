/*
 * Shows a shop's goods categories as a plain list, one TextView per DPShopGoodsTypeModel holding
 * its type name. The list is given once in the constructor, and rows are recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPShopGoodsTypeModel;

import java.util.ArrayList;

/**
 * DPShopGoodsTypeListAdapter
 * <p/>
 * 店铺内商品分类的ListView控件的适配器
 */
public class DPShopGoodsTypeListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<DPShopGoodsTypeModel> goodsTypeDatalist;
    Context context;

    public DPShopGoodsTypeListAdapter(ArrayList<DPShopGoodsTypeModel> CommotytypeDataList,
                                      Context context) {
        this.context = context;
        this.goodsTypeDatalist = CommotytypeDataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; otherwise the count is the list's size, including zero.
        return goodsTypeDatalist != null ? goodsTypeDatalist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goodsTypeDatalist != null ? goodsTypeDatalist.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated and its TextView looked up only once; recycled rows take the holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_for_shop_goods_type_listview, null);
            holder = new ViewHolder();
            holder.goodTypeName = (TextView) convertView
                    .findViewById(R.id.item_for_shop_goods_type_listview_good_type_name_tv); // 商品的分类名称

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the text untouched, so a recycled row keeps the previous category's
        // name.
        if (goodsTypeDatalist.get(position) != null) {
            holder.goodTypeName.setText(goodsTypeDatalist.get(position)
                    .getTypeName());
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView goodTypeName;
    }
}
