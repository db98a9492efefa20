/*
 * Feeds a list of notice messages to an Android list view, one row per model, showing a formatted
 * publish time, the notice title and a picture. getView inflates a row only when no recycled view
 * is offered, keeps its three child views in a holder stored as the view's tag, and reads that
 * holder back on reuse. Each picture is loaded through FinalBitmap with a default drawable while
 * loading and on failure. The disk cache goes under the notice user folder when DPResourceUtil
 * reports one, otherwise FinalBitmap's own default. The setter only replaces the list reference,
 * so the list view shows the change only after its next data-set notification.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPNoticeMessageModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPResourceUtil;

import java.util.ArrayList;
import java.util.Date;

public class DPNoticeMessageAdapter extends BaseAdapter {
	private static final String TAG = DPNoticeMessageAdapter.class
			.getSimpleName();
	private Context context;
	private ArrayList<DPNoticeMessageModel> noticeMessageList;

	public ArrayList<DPNoticeMessageModel> getmNoticeMessageList() {
		return noticeMessageList;
	}

	public void setmNoticeMessageList(
			ArrayList<DPNoticeMessageModel> mNoticeMessageList) {
		this.noticeMessageList = mNoticeMessageList;
	}

	public DPNoticeMessageAdapter(Context context,
			ArrayList<DPNoticeMessageModel> noticeMessageList) {

		this.context = context;
		this.noticeMessageList = noticeMessageList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getView for a row of an
		// unset list.
		return noticeMessageList != null ? noticeMessageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return noticeMessageList != null ? noticeMessageList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids do not follow an item when the list is reordered or
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Child views are looked up only on a fresh inflate; a recycled view brings its holder in
		// the tag, which saves findViewById calls while scrolling.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			// With no parent passed, the layout_ attributes on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_message_simple_item, null);

			viewHolder.noticeMessageTime = (TextView) convertView
					.findViewById(R.id.notice_message_time);
			viewHolder.noticeContent = (TextView) convertView
					.findViewById(R.id.notice_message_content);
			viewHolder.noticieImg = (ImageView) convertView
					.findViewById(R.id.notice_message_imge);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (noticeMessageList != null) {
			DPNoticeMessageModel noticeMessageItem = noticeMessageList
					.get(position);
			// The publish date is treated as epoch milliseconds and passed with the context to
			// getDateFormatCompare, which produces the shown text.
			viewHolder.noticeMessageTime
					.setText(DPResourceUtil.getDateFormatCompare(context, new Date(noticeMessageItem
							.getPublishDate())));
			viewHolder.noticeContent
					.setText(noticeMessageItem.getNoticeTitle());

			String mSavePath;
			// A null folder or an empty absolute path sends the load down the branch without
			// configDiskCachePath.
			if (DPResourceUtil.getNoticeUserFile() == null) {
				mSavePath = null;
			} else {
				mSavePath = DPResourceUtil.getNoticeUserFile().getAbsolutePath();
			}
			if (mSavePath != null && !mSavePath.equals("")) {
				// Both branches set a 0.3 share of memory for the cache and a disk cache size of
				// 30; they differ only in the disk cache path.
				FinalBitmap.create(context)
						.configLoadingImage(R.drawable.img_notice_default)//default img
						.configLoadfailImage(R.drawable.img_notice_default)//default img when load fail
						.configDiskCachePath(mSavePath)//user chose path
						.configMemoryCachePercent(0.3f)//30% of the memory used for cache
						.configDiskCacheSize(30)
						.display(viewHolder.noticieImg, noticeMessageItem.getImg());
			} else {
				FinalBitmap.create(context)
						.configLoadingImage(R.drawable.img_notice_default)
						.configLoadfailImage(R.drawable.img_notice_default)
						.configMemoryCachePercent(0.3f)
						.configDiskCacheSize(30)
						.display(viewHolder.noticieImg, noticeMessageItem.getImg());
			}
		}

		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public TextView noticeMessageTime;
		public TextView noticeContent;
		public ImageView noticieImg;
	}

}
