/*
 * Binds a list of chat messages to rows that each hold a received-message block, a sent-message
 * block and a friend-validation banner, showing one of them per row. getView picks the block and
 * decides whether a time header is shown, then calls displayMyRecieveMessage or
 * displayMySendMessage. Those two load an avatar through FinalBitmap and then call handMessageType
 * to fill in text, image or voice content. Images go to a disk cache under a per-user folder when
 * the constructor can resolve one from the user id. A long press on a text bubble stores that text
 * in a shared field, and the selectItme listener later copies it to the clipboard.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.activity.message.DPContactDetailActivity;
import com.dravelia.buyer.activity.message.DPFriendViewImage;
import com.dravelia.buyer.datamodel.DPMessageChatModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPRoundedImageView;

import java.util.ArrayList;

/*
 *好友聊天详情适配器
 */
public class DPFriendChatMsgAdapter extends BaseAdapter {
	private static final String TAG = DPFriendChatMsgAdapter.class
			.getSimpleName();
	private Context mContext;
	private ArrayList<DPMessageChatModel> mMsgList;
	/**
	 * mSavePath is the disk-cache folder for this conversation's user. It is null when userId is
	 * null or empty, or when no file resolves for it. Every image load checks it to choose between
	 * a FinalBitmap chain with configDiskCachePath and one without.
	 */
	private String mUserId, mSavePath;
	private Bitmap defaultAvatarBitmap, defaultPictureBitmap;
	/**
	 * Holds the text of the most recently long-pressed message. One field serves all rows, so only
	 * the last long press is what selectItme copies.
	 */
	private String getContent = null;

	public DPFriendChatMsgAdapter(Context context,
			ArrayList<DPMessageChatModel> list, String userId) {
		super();
		this.mContext = context;
		this.mMsgList = list;
		this.mUserId = userId;
		// getChatUserFile is called once for the null check and again for the path, so the folder
		// is looked up twice when it exists.
		if (mUserId != null && !mUserId.equals("")) {
			if (DPResourceUtil.getChatUserFile(mUserId) == null) {
				mSavePath = null;
			} else {
				mSavePath = DPResourceUtil.getChatUserFile(mUserId)
						.getAbsolutePath();
			}
		}else{
			mSavePath = null;
		}
		// Both placeholder bitmaps, the avatar fallback and the picture-message fallback, are
		// decoded once here and shared by every row.
		defaultAvatarBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.img_user_defualt_icon);
		// If decoding fails, a field stays null and the loaders below use their overloads without
		// placeholder bitmaps.
		defaultPictureBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.img_notice_default);
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled without a view holder, so every child view is looked up again on each
		// call. Each branch below sets the visibility of all three blocks and the time header, so
		// that no state from a previous row carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friend_chat_message_item, null);
		}
		View chatMsgContent = convertView.findViewById(R.id.messageLayout);
		View myChatMsgContent = convertView.findViewById(R.id.MyMessageLayout);
		View timeHeader = convertView.findViewById(R.id.ContactHeadView);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.msgSendDate);
		View firstMyValidFriend = convertView
				.findViewById(R.id.myFirstValidHeadView);
		TextView showFirstText = (TextView) convertView
				.findViewById(R.id.myFirstValidShowText);
		DPMessageChatModel message = mMsgList.get(position);

		// 显示消息发送时间或消息记录类型
		if (position == 0) {
			timeHeader.setVisibility(View.VISIBLE);
			timeTextView.setText(DPResourceUtil.getDateFormatCompare(mContext,
					message.getMessageTime()));
			// Only a sent "me_valid_friend" message in the first row turns into the validation
			// banner, with both bubbles hidden. A received one is drawn as an ordinary received
			// bubble. getMessageType must be non-null here, or equals throws.
			if (message.getMessageType().equals("me_valid_friend")) { //第一条消息为我发起的好友验证消息
				if(message.isSend()){
					firstMyValidFriend.setVisibility(View.VISIBLE);
					showFirstText.setText(message.getMessageContent());
					chatMsgContent.setVisibility(View.GONE);
					myChatMsgContent.setVisibility(View.GONE);
				}else{
					chatMsgContent.setVisibility(View.VISIBLE);
					myChatMsgContent.setVisibility(View.GONE);
					firstMyValidFriend.setVisibility(View.GONE);
					displayMyRecieveMessage(convertView, message, position);
				}
			} else {
				firstMyValidFriend.setVisibility(View.GONE);
				if (!message.isSend()) { //消息接收
					chatMsgContent.setVisibility(View.VISIBLE);
					myChatMsgContent.setVisibility(View.GONE);
					displayMyRecieveMessage(convertView, message, position);
				} else { //消息发送
					chatMsgContent.setVisibility(View.GONE);
					myChatMsgContent.setVisibility(View.VISIBLE);
					displayMySendMessage(convertView, message, position);
				}
			}
		} else {
			
			firstMyValidFriend.setVisibility(View.GONE);
			// The header appears only when this message is more than 30 * 60 * 1000 = 1,800,000 ms
			// after the previous row's. For example, 10:00 then 10:31 shows a header, but 10:00
			// then exactly 10:30 does not. A negative gap from out-of-order times also hides it.
			if ((message.getMessageTime().getTime() - mMsgList.get(position - 1)
					.getMessageTime().getTime()) > 30 * 60 * 1000) {
				timeHeader.setVisibility(View.VISIBLE);
				timeTextView.setText(DPResourceUtil.getDateFormatCompare(
						mContext, message.getMessageTime()));
			} else {
				timeHeader.setVisibility(View.GONE);
			}

			// In rows after the first, "me_valid_friend" gets no special handling and falls
			// through to the normal send/receive split.
			if (!message.isSend()) { 
				// 展示接受到的消息
				chatMsgContent.setVisibility(View.VISIBLE);
				myChatMsgContent.setVisibility(View.GONE);
				displayMyRecieveMessage(convertView, message, position);
			} else { 
				// 展示自己发送的消息
				chatMsgContent.setVisibility(View.GONE);
				myChatMsgContent.setVisibility(View.VISIBLE);
				displayMySendMessage(convertView, message, position);
			}

		}

		return convertView;
	}

	/**
	 * 展示接受到的消息
	 * 
	 * @param view
	 * @param friendMessage
	 * @param position
	 */

	private void displayMyRecieveMessage(View view,
			DPMessageChatModel friendMessage, int position) {
		// The received side takes its avatar URL from the message itself and fills the left-hand
		// content layout.
		DPRoundedImageView mIconImageView = (DPRoundedImageView) view
				.findViewById(R.id.ahthorIcon);
		
		// The listener below is an anonymous class, so it needs a final local copy of the
		// parameter to capture.
		final DPMessageChatModel curretnMessage = friendMessage;
		// 展示头像
		mIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the contact detail screen with the sender's user id and
				// a type of 1.
				Intent clientInfoIntent = new Intent(mContext,
						DPContactDetailActivity.class);
				if (curretnMessage != null) {
					clientInfoIntent.putExtra("id", curretnMessage.getUserId());
					clientInfoIntent.putExtra("type", 1);
				}
				mContext.startActivity(clientInfoIntent);
			}
		});
		// This gives four variants: with or without the disk-cache folder, and with or without the
		// decoded placeholder. When the placeholder exists, it is passed as both the loading image
		// and the failure image.
		if (friendMessage.getMessageIcon() != null && !friendMessage.getMessageIcon().equals("")) {
			if(mSavePath != null && !mSavePath.equals("")){
				if (defaultAvatarBitmap == null) {
					FinalBitmap.create(mContext)
							.configDiskCachePath(mSavePath)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(mIconImageView,
									friendMessage.getMessageIcon());

				} else {
					FinalBitmap
							.create(mContext)
							.configDiskCachePath(mSavePath)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(
									mIconImageView,
									friendMessage.getMessageIcon(),
									defaultAvatarBitmap, defaultAvatarBitmap);
				}
			}else{
				if (defaultAvatarBitmap == null) {
					FinalBitmap.create(mContext)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(mIconImageView,
									friendMessage.getMessageIcon());

				} else {
					FinalBitmap.create(mContext)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(mIconImageView, friendMessage.getMessageIcon(),
									defaultAvatarBitmap, defaultAvatarBitmap);
				}
			}
		} else {
			// A missing icon URL explicitly resets the recycled ImageView, so a previous row's
			// avatar cannot stay visible.
			mIconImageView.setImageResource(R.drawable.img_user_defualt_icon);
		}

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.messageContentLayout);
		handMessageType(layout, friendMessage, position);
	}

	/**
	 * 展示自己发送的消息
	 * 
	 * @param view
	 * @param friendMessage
	 * @param position
	 */
	private void displayMySendMessage(View view,
			DPMessageChatModel friendMessage, int position) {
		// The sent side ignores the message's icon and shows the logged-in user's avatar, which is
		// read from the "icon" preference. That preference is read again for each check and each
		// load.
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.MyMessageContentLayout);
		DPRoundedImageView mIconImageView = (DPRoundedImageView) view
				.findViewById(R.id.MyAhthorIcon);
		if (DPSharedPreferences.getInstance(mContext).getStringDefaultValue(
				"icon") != null
				&& !DPSharedPreferences.getInstance(mContext)
						.getStringDefaultValue(
								"icon")
						.equals("")) {
			if(mSavePath != null && !mSavePath.equals("")){
				if (defaultAvatarBitmap == null) {
					FinalBitmap
							.create(mContext)
							.configDiskCachePath(mSavePath)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(
									mIconImageView,
									DPSharedPreferences.getInstance(mContext)
											.getStringDefaultValue(
													"icon"));
				} else {
					FinalBitmap.create(mContext)
							.configDiskCachePath(mSavePath)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(
									mIconImageView,
									DPSharedPreferences.getInstance(mContext)
											.getStringDefaultValue("icon"),
									defaultAvatarBitmap, defaultAvatarBitmap);
				}
			}else{
				if (defaultAvatarBitmap == null) {
					FinalBitmap
							.create(mContext)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(
									mIconImageView,
									DPSharedPreferences.getInstance(mContext)
									.getStringDefaultValue("icon"));
				} else {
					FinalBitmap.create(mContext)
							.configMemoryCachePercent(0.3f)
							.configDiskCacheSize(30)
							.display(
									mIconImageView,
									DPSharedPreferences.getInstance(mContext)
											.getStringDefaultValue("icon"),
									defaultAvatarBitmap, defaultAvatarBitmap);
				}
			}
		} else {
			mIconImageView.setImageResource(R.drawable.img_user_defualt_icon);
		}

		// 处理未发送消息的状态图片
		ProgressBar mProgressBar = (ProgressBar) view
				.findViewById(R.id.MySendMsgProgress);
		ImageView mStatusImageView = (ImageView) view
				.findViewById(R.id.MySendMsgStatusImage);
		// Status 1 shows the spinner, 2 shows nothing, and 3 shows the failure image. Any other
		// value leaves both views as the recycled row had them.
		if (friendMessage.getMessageSendStatus() == 1) { //消息正在发送
			mProgressBar.setVisibility(View.VISIBLE);
			mStatusImageView.setVisibility(View.GONE);
		} else if (friendMessage.getMessageSendStatus() == 2) { //消息已经发送出去
			mProgressBar.setVisibility(View.GONE);
			mStatusImageView.setVisibility(View.GONE);
		} else if (friendMessage.getMessageSendStatus() == 3) { //消息未发送出去
			mProgressBar.setVisibility(View.GONE);
			mStatusImageView.setVisibility(View.VISIBLE);
		}
		handMessageType(layout, friendMessage, position);
	}

	/**
	 * 处理消息的类型
	 * 
	 * @param v
	 * @param friendMessage
	 * @param position
	 */

	private void handMessageType(View v, final DPMessageChatModel friendMessage,
			final int position) {
		// The same child ids exist in both the left and right content layouts, so v decides which
		// side is filled. Exactly one of text, image or voice is made visible, chosen by the type
		// string.
		TextView contentText = (TextView) v
				.findViewById(R.id.MessageContentText);
		ImageView imageView = (ImageView) v
				.findViewById(R.id.MessageContentImage);
		View voiceView = v.findViewById(R.id.MessageContentVoiceLayout);
		TextView textView = (TextView) v
				.findViewById(R.id.MessageContentVoiceDuration);
		if (friendMessage.getMessageType().equals("text")) { //文本消息
			contentText.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			if (!friendMessage.isSend()) {
				contentText
						.setBackgroundResource(R.drawable.img_friend_chattext_left_bg);
				// Left and right bubbles use different right padding (10 vs 20) to fit their
				// background shapes.
				contentText.setPadding(20, 10, 10, 10);
			} else {
				contentText
						.setBackgroundResource(R.drawable.img_friend_chartext_right_bg);
				contentText.setPadding(20, 10, 20, 10);
			}
			// 添加长按来让复制文本消息的内容
			contentText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					getContent = friendMessage.getMessageContent();
					DPUIUtils
							.getInstance()
							.showSelectItemDialog(
									mContext,
									mContext.getResources().getStringArray(
											R.array.chat_content_text), 0,
									selectItme, false);
					return true;
				}
			});
			contentText.setText(friendMessage.getMessageContent());

		} else if (friendMessage.getMessageType().equals(
				"other_valid_friend")) { //验证消息
			// Only received validation messages are filled in; for a sent one this branch changes
			// nothing.
			if (!friendMessage.isSend()) {
				contentText.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				voiceView.setVisibility(View.GONE);
				contentText
						.setBackgroundResource(R.drawable.img_friend_chattext_left_bg);
				contentText.setPadding(20, 10, 30, 10);
				contentText.setText(friendMessage.getMessageContent());
			}

		} else if (friendMessage.getMessageType().equals(
				"image")) { //图片消息
			contentText.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.GONE);
			// The row position is stored as a tag so the click handler can pass it on as
			// "position" at click time.
			imageView.setTag(Integer.valueOf(position));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(mContext,
							DPFriendViewImage.class);
					viewIntent.putExtra("message",
							friendMessage);
					if (v.getTag() != null) {
						viewIntent.putExtra("position", (Integer) v.getTag());
					}
					((DPChatMessageActivity) mContext)
							.startActivity(viewIntent);
				}
			});
			if (!friendMessage.isSend()) {
				imageView
						.setBackgroundResource(R.drawable.img_friend_chattext_left_bg);
				// Received images have extra left padding (30) and sent images have extra right
				// padding (30), matching the bubble tails.
				imageView.setPadding(30, 10, 16, 10);
				if (friendMessage.getMessageImgPath() != null && !friendMessage.getMessageImgPath().equals("")) {
					// Unlike the avatar loads, the disk-cache variants here set no memory cache
					// percentage. Only the branches without a disk path set 0.3.
					if(mSavePath != null && !mSavePath.equals("")){
						if (defaultPictureBitmap == null) {
							FinalBitmap.create(mContext)
									.configDiskCachePath(mSavePath)
									.configDiskCacheSize(30)
									.display(imageView, friendMessage.getMessageImgPath());

						} else {
						// This call runs only when defaultPictureBitmap decoded, so each view gets one
						// display call.
						FinalBitmap
								.create(mContext)
								.configDiskCachePath(mSavePath)
								.configDiskCacheSize(30)
								.display(imageView,
										friendMessage.getMessageImgPath(),
										defaultPictureBitmap, defaultPictureBitmap);
						}
					}else{
						if (defaultPictureBitmap == null) {
							FinalBitmap.create(mContext)
									.configMemoryCachePercent(0.3f)
									.configDiskCacheSize(30)
									.display(imageView, friendMessage.getMessageImgPath());
						} else {
							FinalBitmap.create(mContext)
									.configMemoryCachePercent(0.3f)
									.configDiskCacheSize(30)
									.display(imageView, friendMessage.getMessageImgPath(),
											defaultPictureBitmap, defaultPictureBitmap);
						}
					}
				} else {
					// An empty image path resets the recycled ImageView to the default notice
					// picture.
					imageView.setImageResource(R.drawable.img_notice_default);
				}
			} else {
				imageView
						.setBackgroundResource(R.drawable.img_friend_chartext_right_bg);
				imageView.setPadding(16, 16, 30, 16);
				if (friendMessage.getMessageImgPath() != null && !friendMessage.getMessageImgPath().equals("")) {
					if(mSavePath != null && !mSavePath.equals("")){
						if (defaultPictureBitmap == null) {
							FinalBitmap.create(mContext)
									.configDiskCachePath(mSavePath)
									.configDiskCacheSize(30)
									.display(imageView, friendMessage.getMessageImgPath());
						} else {

							FinalBitmap
									.create(mContext)
									.configDiskCachePath(mSavePath)
									.configDiskCacheSize(30)
									.display(imageView,
											friendMessage.getMessageImgPath(),
											defaultPictureBitmap, defaultPictureBitmap);
						}
					}else{
						if (defaultPictureBitmap == null) {
							FinalBitmap.create(mContext)
									.configMemoryCachePercent(0.3f)
									.configDiskCacheSize(30)
									.display(imageView, friendMessage.getMessageImgPath());
						} else {
							FinalBitmap.create(mContext)
									.configMemoryCachePercent(0.3f)
									.configDiskCacheSize(30)
									.display(imageView, friendMessage.getMessageImgPath(),
											defaultPictureBitmap, defaultPictureBitmap);
						}
					}
				} else {
					imageView.setImageResource(R.drawable.img_notice_default);
				}
			}
		} else if (friendMessage.getMessageType().equals(
				"speech")) {  //语音消息
			contentText.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			voiceView.setVisibility(View.VISIBLE);
			if (!friendMessage.isSend()) {
				voiceView
						.setBackgroundResource(R.drawable.img_friend_chataudio_left_bg);
			} else {
				voiceView
						.setBackgroundResource(R.drawable.img_friend_chataudio_right_bg);
			}
			// Padding is set after the background because setBackgroundResource can replace the
			// padding with the drawable's own.
			voiceView.setPadding(10, 5, 10, 5);
			// Only the duration text is bound here; this adapter attaches no playback listener to
			// the voice view.
			textView.setText(friendMessage.getMessageAudioDuration());
		}

	}

	/******处理文本消息的复制***********/
	AdapterView.OnItemClickListener selectItme = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The dialog's adapter supplies the chosen label, and only the "复制" entry acts. The
			// system clipboard service is used through the older android.text.ClipboardManager
			// type. A null or empty stored text puts an empty string on the clipboard.
			String item = (String) ((Adapter) arg0.getAdapter()).getItem(arg2);
			if (item.equals("复制")) {
				// 获得系统剪切板管理器
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// 复制文本内容
				if (getContent != null && !getContent.equals("")) {
					cmb.setText(getContent);
				} else {
					cmb.setText("");
				}
			}
		}
	};
}
