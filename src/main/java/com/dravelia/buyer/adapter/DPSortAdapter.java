/*
 * Binds an alphabetically grouped supplier list and answers SectionIndexer queries from each
 * supplier's sort letters. getView shows the letter header only on the first row of its group. It
 * finds that row by taking the row's first sort character from getSectionForPosition and the first
 * index starting with it from getPositionForSection. Each row shows the remark name when one is
 * set, otherwise the name, and a round avatar loaded by FinalBitmap or a default icon. The list is
 * replaced with setDataList, which does not refresh, or with updateListView, which calls
 * notifyDataSetChanged.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.views.DPRoundedImageView;

import java.util.ArrayList;

public class DPSortAdapter extends BaseAdapter implements SectionIndexer {
    Context mContext = null;
    ArrayList<DPSupplierModel> SourceDateList = null;
    //保存路径的变量
    private String mSavePath = null;

    public DPSortAdapter(Context ctx, ArrayList<DPSupplierModel> CommotyDataList) {
        this.mContext = ctx;
        this.SourceDateList = CommotyDataList;
    }

    public void setDataList(ArrayList<DPSupplierModel> SourceDateList) {
        this.SourceDateList = SourceDateList;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(ArrayList<DPSupplierModel> list) {
        this.SourceDateList = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        // There is no null check here, so a list must be set before the view asks for a count.
        return this.SourceDateList.size();
    }

    public Object getItem(int position) {
        return SourceDateList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        final DPSupplierModel mContent = SourceDateList.get(position);
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.supplier_listview, null);

            viewHolder.tvTitle = (TextView) view.findViewById(R.id.client_listview_name);

            viewHolder.tvHead = (DPRoundedImageView) view.findViewById(R.id.client_listview_headimage);

            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // The section is the char code of the row's first sort letter, for example 65 for "A".
        int section = getSectionForPosition(position);

        Log.i("TAG", "根据position获取分类的首字母的char ascii值:" + section);

        // For rows sorted as A, A, B, positions 0 and 2 are the first of their section and show
        // the header, while position 1 hides it.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        //如果有备注名，则显示备注名，否则，显示名字
        String name = mContent.getName();
        String remarkname = mContent.getRemarkName();
        // A remark name that is neither null nor empty replaces the plain name.
        if (remarkname != null && !remarkname.equals("")) {
            name = remarkname;
        }
        viewHolder.tvTitle.setText(name);

        // An icon that is null, empty or only whitespace shows the built-in default without
        // starting a load.
        if (mContent.getIcon() == null || "".equals(mContent.getIcon().trim())) {
            //默认设置
            viewHolder.tvHead.setImageResource(R.drawable.img_user_defualt_icon);
        } else {
            FinalBitmap finalBitmap = FinalBitmap.create(mContext);
            finalBitmap.configLoadingImage(R.drawable.default_image);
            finalBitmap.configLoadfailImage(R.drawable.default_image);
            finalBitmap.display(viewHolder.tvHead, mContent.getIcon());

        }

        return view;

    }

    final static class ViewHolder {
        public TextView tvTitle;
        public TextView tvLetter;
        public DPRoundedImageView tvHead;
    }

    @Override
    public int getSectionForPosition(int position) {
        Log.i("TAG", "position:" + position);

        Log.i("TAG", "获取分类的首字母的char ascii值:" + SourceDateList.get(position).getSortLetters().charAt(0));

        // Returns the first character exactly as stored, widened to an int.
        return SourceDateList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {

            String sortStr = SourceDateList.get(i).getSortLetters();

            // Compares the upper-cased first character and returns the first matching index, or -1
            // when no entry starts with that section.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


}
