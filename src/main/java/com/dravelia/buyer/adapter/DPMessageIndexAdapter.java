package com.dravelia.buyer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.views.DPRoundedImageView;

import java.util.ArrayList;

/**
 * 消息中心界面listview的adapter,共分为三种样式。
 * 分别是订单消息，其它通知消息，聊天会话。
 *
 */
public class DPMessageIndexAdapter extends BaseAdapter{

	/**
	 * Each entry's show type picks the layout: 0 order, 1 notice, anything else chat.
	 */
	private ArrayList<DPMessageIndex> mMessageList;
	private Context mContext;
	
	private final static String TAG = DPMessageIndexAdapter.class.getSimpleName();
	
	/**
	 * Disk cache folder for chat avatars; null when DPResourceUtil has no chat icon file.
	 */
	private String mSavePath ;
	public ArrayList<DPMessageIndex> getmMessageList() {
		return mMessageList;
	}

	public void setmMessageList(ArrayList<DPMessageIndex> mMessageList) {
		this.mMessageList = mMessageList;
	}

	public DPMessageIndexAdapter(Context context, ArrayList<DPMessageIndex> messageList){
		Log.d(TAG, "DPDPMessageIndexAdapter");
		mContext = context;
		mMessageList = messageList;
		// Called twice; the first call only guards against a null file before getAbsolutePath.
		if(DPResourceUtil.getChatIconFile() != null){
			mSavePath = DPResourceUtil.getChatIconFile().getAbsolutePath();
		}else{
			mSavePath = null;
		}
	}
	
	@Override
	public int getCount() {
		return mMessageList != null?mMessageList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mMessageList != null?mMessageList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns; show types outside 0 to 2 would break
		// view recycling.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null list or entry falls back to type 2, the chat layout.
		return mMessageList != null&&mMessageList.get(position)!= null?mMessageList.get(position).getShowType():2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "this is get view");
		HeaderHolder headerHolder = null;
		MiddleHolder middleHolder = null;
		BottomHolder bottomHolder = null;
		// The holder class must match the view type, because the else branch casts the tag by
		// type; a recycled view of another type would fail the cast.
		if(convertView == null){
			if(getItemViewType(position) == 1){
				middleHolder = new MiddleHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_type_notice, null);
	        	middleHolder.noticeNum = (TextView)convertView.findViewById(R.id.message_type_notice_num);
	        	middleHolder.noticeTime = (TextView)convertView.findViewById(R.id.message_type_notice_time);
	        	middleHolder.noticeContent = (TextView)convertView.findViewById(R.id.message_type_notice_content);
	        	convertView.setTag(middleHolder);
			}else if(getItemViewType(position) == 0){
	        	headerHolder = new HeaderHolder();
	        	convertView = LayoutInflater.from(mContext).inflate(R.layout.message_type_order, null);
	        	headerHolder.messageNum = (TextView)convertView.findViewById(R.id.message_type_order_num);
	        	headerHolder.messageContent = (TextView)convertView.findViewById(R.id.message_type_order_content);
	        	headerHolder.messageTime = (TextView)convertView.findViewById(R.id.message_type_order_time);
	        	convertView.setTag(headerHolder);
			}
        	else{
        		bottomHolder = new BottomHolder();
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.message_type_chat, null);
        		bottomHolder.chatNum = (TextView)convertView.findViewById(R.id.message_chat_num);
        		bottomHolder.chatContent = (TextView)convertView.findViewById(R.id.message_chat_content);
        		bottomHolder.chatUser = (TextView)convertView.findViewById(R.id.message_chat_name);
        		bottomHolder.chatTime = (TextView)convertView.findViewById(R.id.message_chat_time);
        		bottomHolder.chatImage = (DPRoundedImageView)convertView.findViewById(R.id.message_chat_img);
        		convertView.setTag(bottomHolder);
        	}
        		
		}else{
			if(getItemViewType(position) == 0){
				headerHolder = (HeaderHolder)convertView.getTag();
			}else if(getItemViewType(position) == 1){
				middleHolder = (MiddleHolder)convertView.getTag();
			}else{
				bottomHolder = (BottomHolder)convertView.getTag();
			}
				
		}
		if(mMessageList != null){
			Log.d(TAG, "this is get");
				// Binding reads the entry directly, so a null entry that fell back to type 2
				// throws here.
				DPMessageIndex messageItem = mMessageList.get(position);
				if(getItemViewType(position) == 0){
					if(messageItem.getNewMessageCount() > 0){
						headerHolder.messageNum.setVisibility(View.VISIBLE);
						// Counts above 99 show as 99, so the badge keeps at most two digits.
						if(messageItem.getNewMessageCount() > 99){
							headerHolder.messageNum.setText(String.valueOf(99));
						}else{
							headerHolder.messageNum.setText(String.valueOf(messageItem.getNewMessageCount()));
						}
					}else{
						// INVISIBLE rather than GONE keeps the badge's space, so the row layout
						// does not shift.
						headerHolder.messageNum.setVisibility(View.INVISIBLE);
					}
					// Time and content are only set when non-null, so a recycled row keeps the old
					// text when they are missing.
					if(messageItem.getLastMessageTime() != null)
						headerHolder.messageTime.setText(DPResourceUtil.getDateFormatCompare(mContext, messageItem.getLastMessageTime()));
					if(messageItem.getLastMessageContent() !=  null)
						headerHolder.messageContent.setText(messageItem.getLastMessageContent());
				}else if(getItemViewType(position) == 1){
					if(messageItem.getNewMessageCount() > 0){
						middleHolder.noticeNum.setVisibility(View.VISIBLE);
						if(messageItem.getNewMessageCount() > 99){
							middleHolder.noticeNum.setText(String.valueOf(99));
						}else{
							middleHolder.noticeNum.setText(String.valueOf(messageItem.getNewMessageCount()));
						}
					}else{
						middleHolder.noticeNum.setVisibility(View.INVISIBLE);
					}
					if(messageItem.getLastMessageTime() != null)
						middleHolder.noticeTime.setText(DPResourceUtil.getDateFormatCompare(mContext, messageItem.getLastMessageTime()));
					if(messageItem.getLastMessageContent() !=  null)
						middleHolder.noticeContent.setText(messageItem.getLastMessageContent());
				}else{
					if(messageItem.getNewMessageCount() > 0){
						bottomHolder.chatNum.setVisibility(View.VISIBLE);
						if(messageItem.getNewMessageCount() > 99){
							bottomHolder.chatNum.setText(String.valueOf(99));
						}else{
							bottomHolder.chatNum.setText(String.valueOf(messageItem.getNewMessageCount()));
						}
					}else{
						bottomHolder.chatNum.setVisibility(View.INVISIBLE);
					}
					if(messageItem.getLastMessageTime() != null)
						bottomHolder.chatTime.setText(DPResourceUtil.getDateFormatCompare(mContext, messageItem.getLastMessageTime()));
					// Unlike the other types, chat content and user name are always set, even when
					// null.
					bottomHolder.chatContent.setText(messageItem.getLastMessageContent());
					bottomHolder.chatUser.setText(messageItem.getUserName());
					// An empty or null icon shows the default avatar, which also resets images
					// left by recycled rows.
					if (messageItem.getIcon()!=null && !messageItem.getIcon().equals("")) {
						// With a save path the avatar disk cache goes to the chat icon folder;
						// otherwise FinalBitmap's default cache is used.
						if(mSavePath != null && !mSavePath.equals("")){
							FinalBitmap.create(mContext)// 获取FinalBitmap对象
								.configDiskCachePath(mSavePath)
								.configLoadingImage(R.drawable.img_user_defualt_icon)// 设置正在加载时显示图片
								.configLoadfailImage(R.drawable.img_user_defualt_icon)// 设置加载错误时显示图片
								.configMemoryCachePercent(0.3f)// 设置内存缓存占比
								.configDiskCacheSize(30)
								.display(bottomHolder.chatImage, messageItem.getIcon(),70,70);
						}else{
							FinalBitmap.create(mContext)// 获取FinalBitmap对象
							.configLoadingImage(R.drawable.img_user_defualt_icon)// 设置正在加载时显示图片
							.configLoadfailImage(R.drawable.img_user_defualt_icon)// 设置加载错误时显示图片
							.configMemoryCachePercent(0.3f)// 设置内存缓存占比
							.configDiskCacheSize(30)
							.display(bottomHolder.chatImage, messageItem.getIcon(),70,70);
						}
						
					} else {
						bottomHolder.chatImage.setImageResource(R.drawable.img_user_defualt_icon);
					}
				}
		}

		return convertView;
	}
	    
	/**
	 * Holder for order message rows, type 0.
	 */
	private static class HeaderHolder
    {
        public  TextView messageNum;
        public  TextView messageTime;
        public  TextView messageContent;
    }
    
    /**
     * Holder for notice rows, type 1.
     */
    private static class MiddleHolder
    {
        public  TextView noticeNum;
        public  TextView noticeTime;
        public  TextView noticeContent;
    }
    
    /**
     * Holder for chat rows, every other type.
     */
    private static class BottomHolder
    {
        TextView chatNum;
        TextView chatTime;
        TextView chatUser;
        TextView chatContent;
        DPRoundedImageView chatImage;
    }

}
