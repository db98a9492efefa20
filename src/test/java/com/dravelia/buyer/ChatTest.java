package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import apistub.MessageCmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with a seller: from the message tab's chat row into DPChatMessageActivity and back. */
public class ChatTest extends AppTest {

	DPChiefActivity chief;

	/** Opens the main screen's message tab and waits for its rows (order, notice, chats). */
	ListView messageTab(int rows) {
		chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		// 先等首页的数据到了再切到消息页(首页被切走后才收到回复时会出错)
		View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> ((android.view.ViewGroup) guess).getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_message_layout).performClick();
		waitFor(() -> chief.findViewById(R.id.fragment_messagelist) != null);
		ListView list = (ListView) chief.findViewById(R.id.fragment_messagelist);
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
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	static List<DPMessageChatModel> shown(DPChatMessageActivity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.chatMsgListView)).getAdapter();
		List<DPMessageChatModel> messages = new java.util.ArrayList<DPMessageChatModel>();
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
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals("", unread(list, "sel1"));
		Intent open = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPChatMessageActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<DPChatMessageActivity> controller = Robolectric.buildActivity(DPChatMessageActivity.class, open)
				.setup();
		DPChatMessageActivity chat = controller.get();
		waitFor(() -> shown(chat).size() == 3);
		assertEquals("有的，今天下单明天发货。", shown(chat).get(2).getMessageContent());

		// 两条文字
		send(chat, "要两件M码");
		send(chat, "发顺丰");
		waitFor(() -> MessageCmds.sellerInbox(store(), "sel1", "1").size() == 3
				&& shown(chat).get(4).getMessageSendStatus() == 2);
		assertEquals("发顺丰", MessageCmds.sellerInbox(store(), "sel1", "1").get(2).optString("content"));

		// 拍一张照片发出
		chat.findViewById(R.id.ChatCameraImg).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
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
		assertEquals("image", shown(chat).get(5).getMessageType());

		// 点图片看大图
		ListView chatList = (ListView) chat.findViewById(R.id.chatMsgListView);
		int pictureRow = 0;
		while (!(chatList.getAdapter().getItem(pictureRow) instanceof DPMessageChatModel)
				|| !"image".equals(((DPMessageChatModel) chatList.getAdapter().getItem(pictureRow)).getMessageType())) {
			pictureRow++;
		}
		View pictureView = chatList.getAdapter().getView(pictureRow, null, chatList);
		pictureView.findViewById(R.id.MyMessageContentLayout).findViewById(R.id.MessageContentImage).performClick();
		assertEquals(DPFriendViewImage.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		// 卖家回复：轮询收到，存进本地库
		MessageCmds.sellerSend(store(), "sel1", "1", "好的，马上发");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> shown(chat).size() == 7);
		assertEquals("好的，马上发", shown(chat).get(6).getMessageContent());
		List<DPMessageChat> kept = DPDatabase.getInstance(chat).findAllChatByWhere(DPMessageChat.class, "bsel1", null);
		assertEquals(7, kept.size());

		// 返回消息页：未读仍为0；卖家再发一条，轮询后未读为1
		chat.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(chat.isFinishing());
		shadowOf(chief).receiveResult(open, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
		controller.pause().stop().destroy();
		assertEquals("", unread(list, "sel1"));
		// 刚从聊天返回后的第一次轮询把这个聊天当作已读(未读记0)，之后新来的才计数
		MessageCmds.sellerSend(store(), "sel1", "1", "到了说一声");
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
		MessageCmds.sellerSend(store(), "sel2", "1", "新款到了");
		ListView list = messageTab(4);
		assertTrue(chatRow(list, "sel2") < chatRow(list, "sel1"));
	}

	static String lastMessage(ListView list, String sellerId) {
		View row = list.getAdapter().getView(chatRow(list, sellerId), null, list);
		return ((TextView) row.findViewById(R.id.message_chat_content)).getText().toString();
	}
}
