/*
 * Robolectric tests for chatting with sellers, from the message tab of the main screen or from a
 * chat screen opened directly. messageTab stores the main screen in the chief field, switches to
 * the message tab and waits for a given number of DPMessageIndex rows; chatRow, unread and
 * lastMessage find a seller's row by user id and read it. Chat screens are read through shown(),
 * which keeps only the DPMessageChatModel items of the list. The seller's side is played through
 * MessageCmds on the store, and polling runs when the main looper is idled for a set time.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.activity.message.DPFriendViewImage;
import com.dravelia.buyer.datamodel.DPMessageChat;
import com.dravelia.buyer.datamodel.DPMessageChatModel;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.util.DPDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import apistub.MessageCmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with a seller: from the message tab's chat row into DPChatMessageActivity and back. */
public class ChatTest extends AppTest {

	/**
	 * Set by messageTab and read later in the test, so the intents the tab started and the results
	 * it receives can be checked on the same activity.
	 */
	DPChiefActivity chief;

	/** Opens the main screen's message tab and waits for its rows (order, notice, chats). */
	ListView messageTab(int rows) {
		chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		// 先等首页的数据到了再切到消息页(首页被切走后才收到回复时会出错)
		View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> ((android.view.ViewGroup) guess).getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_message_layout).performClick();
		// The message fragment's list exists only after the tab switch has run, so the wait is for
		// the view before any cast.
		waitFor(() -> chief.findViewById(R.id.fragment_messagelist) != null);
		ListView list = (ListView) chief.findViewById(R.id.fragment_messagelist);
		// rows counts only DPMessageIndex items, so other items in the adapter do not affect the
		// wait; the tests pass 3, or 4 once a second seller has written.
		waitFor(() -> list.getAdapter() != null && indexRows(list) == rows);
		return list;
	}

	static int indexRows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DPMessageIndex) {
				n++;
			}
		}
		return n;
	}

	/** List position of the chat row of the seller. */
	static int chatRow(ListView list, String sellerId) {
		// Returns -1 when the seller has no row; callers pass the result straight to getView, so
		// the row must exist.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DPMessageIndex && sellerId.equals(((DPMessageIndex) item).getUserId())) {
				return i;
			}
		}
		return -1;
	}

	/** The unread badge of the seller's chat row ("" when hidden). */
	static String unread(ListView list, String sellerId) {
		View row = list.getAdapter().getView(chatRow(list, sellerId), null, list);
		TextView num = (TextView) row.findViewById(R.id.message_chat_num);
		// A hidden badge reads as "" whatever text it still holds, so a cleared count and a
		// missing badge look the same.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	static List<DPMessageChatModel> shown(DPChatMessageActivity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.chatMsgListView)).getAdapter();
		List<DPMessageChatModel> messages = new java.util.ArrayList<DPMessageChatModel>();
		// Other kinds of items in the chat adapter are skipped, so indexes here count messages
		// only.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof DPMessageChatModel) {
				messages.add((DPMessageChatModel) adapter.getItem(i));
			}
		}
		return messages;
	}

	static void send(DPChatMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.ChatMsgEditText)).setText(text);
		chat.findViewById(R.id.sendChatMsgBtn).performClick();
	}

	@Test
	public void chatWithASellerSendsTextAndPictureReceivesTheReplyAndUnreadCountsChange() throws Exception {
		loggedIn();
		ListView list = messageTab(3);
		assertEquals("1", unread(list, "sel1"));

		// 点开林晴的聊天：本地未读清零，聊天记录从服务器来
		int row = chatRow(list, "sel1");
		// The click clears the local unread badge at once, before the chat screen is even built.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals("", unread(list, "sel1"));
		Intent open = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPChatMessageActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the chat screen can be taken through pause, stop and destroy
		// after it finishes.
		ActivityController<DPChatMessageActivity> controller = Robolectric.buildActivity(DPChatMessageActivity.class, open)
				.setup();
		DPChatMessageActivity chat = controller.get();
		waitFor(() -> shown(chat).size() == 3);
		assertEquals("有的，今天下单明天发货。", shown(chat).get(2).getMessageContent());

		// 两条文字
		send(chat, "要两件M码");
		send(chat, "发顺丰");
		// Index 4 is the second message sent here (3 from the history plus 2), and the wait
		// requires both the store's count for this seller and that message's send status to reach
		// the values shown.
		waitFor(() -> MessageCmds.sellerInbox(store(), "sel1", "1").size() == 3
				&& shown(chat).get(4).getMessageSendStatus() == 2);
		assertEquals("发顺丰", MessageCmds.sellerInbox(store(), "sel1", "1").get(2).optString("content"));

		// 拍一张照片发出
		chat.findViewById(R.id.ChatCameraImg).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is played by writing a 200x150 JPEG to the path from EXTRA_OUTPUT and
		// returning RESULT_OK with no data intent.
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> MessageCmds.sellerInbox(store(), "sel1", "1").size() == 4);
		JSONObject picture = MessageCmds.sellerInbox(store(), "sel1", "1").get(3);
		assertEquals("image", picture.optString("messageType"));
		// the stand-in serves the uploaded picture (200x150), not its 200x200 placeholder
		java.awt.image.BufferedImage large = javax.imageio.ImageIO.read(
				new java.net.URL(server.base() + "/img/chat_" + picture.optString("messageId") + "_l.png"));
		assertEquals(150, large.getHeight());
		// Row 5 of the messages is the picture: 3 from the history, 2 texts, then the image.
		assertEquals("image", shown(chat).get(5).getMessageType());

		// 点图片看大图
		ListView chatList = (ListView) chat.findViewById(R.id.chatMsgListView);
		int pictureRow = pictureRow(chatList);
		View pictureView = chatList.getAdapter().getView(pictureRow, null, chatList);
		// The picture sent by the buyer sits in MyMessageContentLayout, while the seller's picture
		// in a later test sits in messageContentLayout.
		pictureView.findViewById(R.id.MyMessageContentLayout).findViewById(R.id.MessageContentImage).performClick();
		assertEquals(DPFriendViewImage.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		// 卖家回复：轮询收到，存进本地库
		MessageCmds.sellerSend(store(), "sel1", "1", "好的，马上发");
		// Advancing the main looper by 3 seconds lets the poll scheduled in that time run and pick
		// up the seller's reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> shown(chat).size() == 7);
		assertEquals("好的，马上发", shown(chat).get(6).getMessageContent());
		// The 7 messages (3 from the history, 2 texts, the picture and the reply) are all stored
		// in the local database under the "bsel1" key.
		List<DPMessageChat> kept = DPDatabase.getInstance(chat).findAllChatByWhere(DPMessageChat.class, "bsel1", null);
		assertEquals(7, kept.size());

		// 返回消息页：未读仍为0；卖家再发一条，轮询后未读为1
		chat.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(chat.isFinishing());
		// The chat's result intent is handed to the main screen by hand, as the framework would do
		// when the chat closes.
		shadowOf(chief).receiveResult(open, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
		controller.pause().stop().destroy();
		assertEquals("", unread(list, "sel1"));
		// 刚从聊天返回后的第一次轮询把这个聊天当作已读(未读记0)，之后新来的才计数
		MessageCmds.sellerSend(store(), "sel1", "1", "到了说一声");
		// 30 seconds of looper time let the message tab poll run once before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> "到了说一声".equals(lastMessage(list, "sel1")));
		assertEquals("", unread(list, "sel1"));
		MessageCmds.sellerSend(store(), "sel1", "1", "好");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> "好".equals(lastMessage(list, "sel1")));
		assertEquals("1", unread(list, "sel1"));
	}

	@Test
	public void chatRowsComeNewestFirst() throws Exception {
		loggedIn();
		// The message from sel2 is in the store before the tab loads, so it adds a fourth row and
		// is newer than sel1's last message.
		MessageCmds.sellerSend(store(), "sel2", "1", "新款到了");
		ListView list = messageTab(4);
		assertTrue(chatRow(list, "sel2") < chatRow(list, "sel1"));
	}

	/** Scrolls the list to its top, then drags it down by a finger's length and lets go. */
	static void pullDown(ListView list) {
		// setSelection(0) and the idle bring the list to its top, so the drag starts where pulling
		// down loads earlier history.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// All events share the same timestamp; the finger goes down at y 10, moves down in ten
		// 40-pixel steps and lifts at y 410, a drag of 400 pixels.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10 + i * 40, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	private DPChatMessageActivity openChat(String sellerId, String name) {
		DPMessageIndex person = new DPMessageIndex();
		person.setUserId(sellerId);
		person.setUserName(name);
		// The seller goes into the "chatperson" extra, so the chat screen opens directly without
		// the message tab.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DPChatMessageActivity.class).putExtra("chatperson", person);
		return Robolectric.buildActivity(DPChatMessageActivity.class, open).setup().get();
	}

	@Test
	public void pullingDownAfterAPolledReplyShowsNoMessageTwice() throws Exception {
		loggedIn();
		DPChatMessageActivity chat = openChat("sel1", "林晴");
		waitFor(() -> shown(chat).size() == 3);
		MessageCmds.sellerSend(store(), "sel1", "1", "好的，马上发");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The polled reply makes 4 messages, after the 3 from the history.
		waitFor(() -> shown(chat).size() == 4);

		// 下拉看更早的记录：三条旧消息都已显示，没有更早的了
		pullDown((ListView) chat.findViewById(R.id.chatMsgListView));
		// The count stays at 4: the pull must neither fetch the history again nor show the polled
		// reply a second time.
		assertEquals(4, shown(chat).size());
	}

	@Test
	public void aPictureFromTheSellerDownloadsInTheViewer() throws Exception {
		loggedIn();
		String base = server.base() + "/img/seller_pic";
		// The image message is added to the store with send false, small and large URLs under
		// server.base() and the current time, so it counts as a new message from the seller.
		store().list("messages").add(new JSONObject().put("messageId", "90").put("buyerId", "1").put("sellerId", "sel1")
				.put("send", false).put("messageType", "image")
				.put("image", new JSONObject().put("imgUrl", base + "_s.png").put("imgUrl_l", base + "_l.png"))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("received", false));
		DPChatMessageActivity chat = openChat("sel1", "林晴");
		// The chat shows the 3 messages from the history plus this picture.
		waitFor(() -> shown(chat).size() == 4);

		ListView chatList = (ListView) chat.findViewById(R.id.chatMsgListView);
		int pictureRow = pictureRow(chatList);
		View pictureView = chatList.getAdapter().getView(pictureRow, null, chatList);
		pictureView.findViewById(R.id.messageContentLayout).findViewById(R.id.MessageContentImage).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(DPFriendViewImage.class.getName(), view.getComponent().getClassName());

		DPFriendViewImage viewer = Robolectric.buildActivity(DPFriendViewImage.class, view).setup().get();
		View progress = viewer.findViewById(R.id.show_temp_layout);
		TextView text = (TextView) viewer.findViewById(R.id.show_download_progress_text);
		// 下载完成时换成大图；失败时进度处写出原因
		waitFor(() -> progress.getVisibility() == View.GONE || text.getText().toString().contains("失败"));
		// The progress text is used as the assertion message, so a failed download shows its
		// reason in the test report.
		assertEquals(text.getText().toString(), View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.show_picture_layout).getVisibility());
	}

	static String lastMessage(ListView list, String sellerId) {
		// Like unread, this needs the seller's row to exist, and reads the text of the row's
		// last-message view.
		View row = list.getAdapter().getView(chatRow(list, sellerId), null, list);
		return ((TextView) row.findViewById(R.id.message_chat_content)).getText().toString();
	}

	/** The first row of the chat list that shows a picture message. */
	private static int pictureRow(ListView chatList) {
		// The loop has no upper bound, so the chat list must hold a picture message; otherwise
		// getItem runs past the end and throws.
		int row = 0;
		while (!(chatList.getAdapter().getItem(row) instanceof DPMessageChatModel)
				|| !"image".equals(((DPMessageChatModel) chatList.getAdapter().getItem(row)).getMessageType())) {
			row++;
		}
		return row;
	}
}
