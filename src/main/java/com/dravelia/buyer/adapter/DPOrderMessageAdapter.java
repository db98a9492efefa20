/*
 * Shows order messages as rows of send time and content text, using the same inflate-once pattern
 * with the holder kept in the view's tag. The send time is treated as epoch milliseconds, turned
 * into a Date and formatted by DPResourceUtil.getDateFormatString, which needs no context. A null
 * list yields zero rows, and the setter only swaps the list reference.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPOrderMessageModel;
import com.dravelia.buyer.util.DPResourceUtil;

import java.util.ArrayList;
import java.util.Date;

public class DPOrderMessageAdapter extends BaseAdapter {
	private static final String TAG = DPOrderMessageAdapter.class
			.getSimpleName();
	private Context mContext;
	private ArrayList<DPOrderMessageModel> mOrderMessageList;

	public ArrayList<DPOrderMessageModel> getmOrderMessageList() {
		return mOrderMessageList;
	}

	public void setmOrderMessageList(
			ArrayList<DPOrderMessageModel> mOrderMessageList) {
		this.mOrderMessageList = mOrderMessageList;
	}

	public DPOrderMessageAdapter(Context context,
			ArrayList<DPOrderMessageModel> orderMessageList) {

		this.mContext = context;
		this.mOrderMessageList = orderMessageList;
	}
	@Override
	public int getCount() {
		
		// A null list counts as zero rows, so getView is not asked for rows of an unset list.
		return mOrderMessageList != null?mOrderMessageList.size():0;
	}
	@Override
	public Object getItem(int position) {

		return mOrderMessageList != null?mOrderMessageList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// This logs on every row bind, including each row that scrolls into view.
		Log.d(TAG, "this is get view");
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_message_simple_item, null);
			
			viewHolder.orderMessageTime = (TextView) convertView.findViewById(R.id.order_message_time);
			viewHolder.orderContent = (TextView) convertView.findViewById(R.id.order_message_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The position is assumed to be within the list, as getCount bounds it.
		if (mOrderMessageList != null){
			Log.d(TAG,"this is get");
			DPOrderMessageModel orderMessageItem = mOrderMessageList.get(position);
			// sendTime is read as epoch milliseconds before formatting.
			viewHolder.orderMessageTime.setText(DPResourceUtil.getDateFormatString(new Date(orderMessageItem
					.getSendTime())));
			viewHolder.orderContent.setText(orderMessageItem.getContent());
		}
		
		return convertView;
	}
	
	/**
	 * Static holder with the two text views, stored as the row's tag.
	 */
	private static class ViewHolder{
		public TextView orderMessageTime;
		public TextView orderContent;
	}

}
