/*
 * Lists top-level categories as single text rows and highlights one of them. The index held in i
 * marks the selected row: getView paints that row red with white text and every other row gray
 * with half-black text. Callers change the selection with setI and must call notifyDataSetChanged
 * themselves, because neither setter refreshes the list.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPTopCategoryModel;

import java.util.ArrayList;

public class DPTopCategoryAdapter extends BaseAdapter {

    private ArrayList<DPTopCategoryModel> categoryList;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Both color lists are loaded once in the constructor so getView does not look them up for
     * each row.
     */
    private ColorStateList corlorWhite = null;
    private ColorStateList corlorGray = null;
    /**
     * Selected row index. It defaults to 0, so the first row is highlighted until setI is called;
     * a value outside 0..count-1 leaves every row unhighlighted.
     */
    private int i;

    public DPTopCategoryAdapter(ArrayList<DPTopCategoryModel> categoryList,
                                Context context) {
        this.categoryList = categoryList;
        this.context = context;
        corlorWhite = context.getResources().getColorStateList(R.color.white);
        corlorGray = context.getResources().getColorStateList(R.color.black_half);
        mInflater = LayoutInflater.from(context);
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public ArrayList<DPTopCategoryModel> getCategoryList() {
        return categoryList;
    }

    /**
     * Only swaps the reference; the view keeps showing old rows until notifyDataSetChanged is
     * called.
     */
    public void setCategoryList(ArrayList<DPTopCategoryModel> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return categoryList != null && categoryList.size() > 0 ? categoryList
                .size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categoryList != null && categoryList.size() > 0 ? categoryList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView category_top_goodtype;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView != null) {
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.category_left_layout_adapter, null);
            mHolder.category_top_goodtype = (TextView) convertView
                    .findViewById(R.id.category_top_goodtype);
            convertView.setTag(mHolder);
        }
        // Each branch sets text, background and text color, so a recycled row never keeps the
        // colors of the position it showed before. With i = 2, row 2 is red with white text and
        // rows 0, 1 and 3 are gray.
        if (categoryList != null && categoryList.size() > 0) {
            if (position != i) {
                mHolder.category_top_goodtype.setText(categoryList
                        .get(position).getGoodTypeName());
                mHolder.category_top_goodtype.setTextColor(corlorGray);
                mHolder.category_top_goodtype
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.gray_for_new_head));

            } else {
                mHolder.category_top_goodtype.setText(categoryList
                        .get(position).getGoodTypeName());
                mHolder.category_top_goodtype
                        .setBackgroundColor(context.getResources().getColor(
                                R.color.red));
                mHolder.category_top_goodtype.setTextColor(corlorWhite);
            }
        }

        return convertView;
    }
}
