/*
 * Runs the message tab of DPChiefActivity and the notice, order and verify screens it opens, each
 * after loggedIn, and checks badges, list contents, the data in store() and the local database.
 * messageTab builds a fresh chief, waits for the home tab's list to fill before switching tabs,
 * then waits for a given count of index rows. The chief it sets is the activity that tap and
 * receiveResult use, so each tap must follow the messageTab call that built its list. fixedRow
 * finds the order row (show type 0) and the notice row (1), badge reads the unread number shown on
 * them, and items and firstItem count or locate adapter items by class. Returning to the tab is
 * done with receiveResult and RESULT_OK on the intent that was opened, which is expected to clear
 * that badge.
 */
package com.dravelia.buyer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.message.DPNoticeDetailActivity;
import com.dravelia.buyer.activity.message.DPNoticeMessageActivity;
import com.dravelia.buyer.activity.message.DPOrderMessageActivity;
import com.dravelia.buyer.activity.message.DPVerifyMessageActivity;
import com.dravelia.buyer.activity.mycenter.DPOrderDetailsActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPNoticeMessageModel;
import com.dravelia.buyer.datamodel.DPOrderMessageModel;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.views.DPXListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import apistub.MessageCmds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message tab's notice, order and verify entries, and the local message store behind its unread counts. */
public class MessageTest extends AppTest {

	/**
	 * Set by messageTab and by the verify test. tap reads started intents from it.
	 */
	private DPChiefActivity chief;

	private ListView messageTab(int rows) {
		// Each call replaces chief with a new activity, so lists taken earlier belong to the old
		// one.
		chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		// 先等首页的数据到了再切到消息页(首页被切走后才收到回复时会出错)
		View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> ((android.view.ViewGroup) guess).getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_message_layout).performClick();
		waitFor(() -> chief.findViewById(R.id.fragment_messagelist) != null);
		ListView list = (ListView) chief.findViewById(R.id.fragment_messagelist);
		// The wait ends only at exactly the requested number of index rows, as counted by
		// ChatTest.indexRows.
		waitFor(() -> list.getAdapter() != null && ChatTest.indexRows(list) == rows);
		return list;
	}

	/** List position of the fixed row of the show type (0 order, 1 notice). */
	private static int fixedRow(ListView list, int showType) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DPMessageIndex && ((DPMessageIndex) item).getShowType() == showType) {
				return i;
			}
		}
		// A result of -1, meaning no row of that type, makes badge's getView call fail.
		return -1;
	}

	private static String badge(ListView list, int showType) {
		View row = list.getAdapter().getView(fixedRow(list, showType), null, list);
		TextView num = (TextView) row.findViewById(showType == 0 ? R.id.message_type_order_num : R.id.message_type_notice_num);
		// A hidden count reads as the empty string, which the tests take to mean nothing unread.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	private static int items(ListView list, Class<?> type) {
		ListAdapter adapter = list.getAdapter();
		int n = 0;
		// A null adapter counts as zero, so polling can start before the list is set up.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				n++;
			}
		}
		return n;
	}

	private static int firstItem(ListView list, Class<?> type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private Intent tap(ListView list, int position) {
		// Builds the row's view and clicks it, with the id equal to the position. Returns the next
		// intent started from chief, or null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(chief).getNextStartedActivity();
	}

	@Test
	public void noticesListAndOpen() throws Exception {
		loggedIn();
		ListView list = messageTab(3);
		// Three notices are expected unread, and the intent passes that count on as newcount.
		assertEquals("3", badge(list, 1));
		Intent open = tap(list, fixedRow(list, 1));
		assertEquals(DPNoticeMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("newcount", 0));

		DPNoticeMessageActivity notices = Robolectric.buildActivity(DPNoticeMessageActivity.class, open).setup().get();
		ListView noticeList = (ListView) notices.findViewById(R.id.notice_message_list);
		waitFor(() -> items(noticeList, DPNoticeMessageModel.class) == 3);
		int first = firstItem(noticeList, DPNoticeMessageModel.class);
		assertEquals("平台618活动公告", ((DPNoticeMessageModel) noticeList.getAdapter().getItem(first)).getNoticeTitle());
		// A null view is enough for this click. The detail intent carries the notice id as
		// noticeid.
		noticeList.performItemClick(null, first, first);
		Intent detail = shadowOf(notices).getNextStartedActivity();
		assertEquals("n1", detail.getStringExtra("noticeid"));

		DPNoticeDetailActivity detailActivity = Robolectric.buildActivity(DPNoticeDetailActivity.class, detail).setup().get();
		TextView title = (TextView) detailActivity.findViewById(R.id.notice_detail_title);
		// The detail title comes from a separate request, so the test polls for it.
		waitFor(() -> "平台618活动公告".contentEquals(title.getText()));

		// 返回消息页：公告已读
		shadowOf(chief).receiveResult(open, android.app.Activity.RESULT_OK, null);
		assertEquals("", badge(list, 1));
	}

	@Test
	public void orderMessagesListAndOpenTheOrder() throws Exception {
		loggedIn();
		// 订单状态改变时服务器写下的订单消息
		store().list("orderMessages").add(new JSONObject().put("messageId", "m1").put("buyerId", "1")
				.put("orderId", "o1").put("orderNo", "20250601100001").put("content", "卖家已发货（订单号：20250601100001）")
				.put("sendTime", "2025-06-01 10:00:00").put("read", false));
		ListView list = messageTab(3);
		assertEquals("1", badge(list, 0));
		Intent open = tap(list, fixedRow(list, 0));
		assertEquals(DPOrderMessageActivity.class.getName(), open.getComponent().getClassName());

		DPOrderMessageActivity orders = Robolectric.buildActivity(DPOrderMessageActivity.class, open).setup().get();
		ListView orderList = (ListView) orders.findViewById(R.id.order_message_list);
		waitFor(() -> items(orderList, DPOrderMessageModel.class) == 1);
		int first = firstItem(orderList, DPOrderMessageModel.class);
		View row = orderList.getAdapter().getView(first, null, orderList);
		assertEquals("卖家已发货（订单号：20250601100001）",
				((TextView) row.findViewById(R.id.order_message_content)).getText().toString());
		// Loading the list marks the message read in store().
		assertEquals(true, store().find("orderMessages", "messageId", "m1").optBoolean("read"));
		orderList.performItemClick(row, first, first);
		Intent order = shadowOf(orders).getNextStartedActivity();
		assertEquals(DPOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		// Tapping a message opens that order's details, with its orderId passed as orderid.
		assertEquals("o1", order.getStringExtra("orderid"));

		shadowOf(chief).receiveResult(open, android.app.Activity.RESULT_OK, null);
		assertEquals("", badge(list, 0));
	}

	@Test
	public void sellersApplicationIsPassedInVerifyMessages() throws Exception {
		loggedIn();
		// 种子数据：周北(sel2)向买家发出了申请
		chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		// 先等首页的数据到了再切到消息页(首页被切走后才收到回复时会出错)
		View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> ((android.view.ViewGroup) guess).getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_message_layout).performClick();
		// Waits until the current fragment has a view before clicking the tab in the action bar's
		// custom view.
		waitFor(() -> chief.getCurrentFragment() != null && chief.getCurrentFragment().getView() != null);
		chief.getSupportActionBar().getCustomView().findViewById(R.id.show_app_right_tab).performClick();
		TextView applies = (TextView) chief.findViewById(R.id.client_headview_ppnum);
		// One pending application is expected, with its count visible.
		waitFor(() -> "1".contentEquals(applies.getText()) && applies.getVisibility() == View.VISIBLE);

		chief.findViewById(R.id.client_headview_layout).performClick();
		Intent open = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPVerifyMessageActivity.class.getName(), open.getComponent().getClassName());
		DPVerifyMessageActivity verify = Robolectric.buildActivity(DPVerifyMessageActivity.class, open).setup().get();
		ListView applyList = (ListView) verify.findViewById(R.id.buy_record_listview);
		waitFor(() -> applyList.getAdapter() != null && applyList.getAdapter().getCount() == 1);
		View row = applyList.getAdapter().getView(0, null, applyList);
		assertEquals("周北", ((TextView) row.findViewById(R.id.client_apply_name)).getText().toString());
		TextView pass = (TextView) row.findViewById(R.id.client_apply_pass);
		assertEquals("通过申请", pass.getText().toString());
		pass.performClick();
		// Passing sets the contact's status in store() to friend. The toast and the row's button
		// text follow.
		waitFor(() -> "friend".equals(store().find("contacts", "sellerId", "sel2").optString("status")));
		waitFor(() -> verify.getString(R.string.contact_add_success).equals(ContactTest.toast()));
		assertEquals("已添加", ((TextView) applyList.getAdapter().getView(0, null, applyList)
				.findViewById(R.id.client_apply_pass)).getText().toString());

		// 返回后联系人列表里有周北(Z)
		verify.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(chief).receiveResult(open, android.app.Activity.RESULT_OK, null);
		ListView contacts = (ListView) chief.findViewById(R.id.country_lvcountry);
		// After the return two contacts are expected, the new one at position 1 under catalog
		// letter Z, and the application count is then hidden.
		waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		assertEquals("Z", ((TextView) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.catalog)).getText()
				.toString());
		waitFor(() -> applies.getVisibility() != View.VISIBLE);
	}

	@Test
	public void unreadCountsAddUpOncePerMessageAndAreKeptInTheLocalDatabase() throws Exception {
		loggedIn();
		ListView list = messageTab(3);
		assertEquals("1", ChatTest.unread(list, "sel1"));
		assertEquals("3", badge(list, 1));

		// 下一次轮询只加新来的那条
		MessageCmds.sellerSend(store(), "sel1", "1", "新款到了");
		// Each poll of the wait moves the clock 30 seconds so one message poll can run, until the
		// new text is the last message shown for sel1.
		waitFor(() -> {
			// 消息页每30秒轮询一次；之后的轮询不会再计入同一条消息
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			return "新款到了".equals(ChatTest.lastMessage(list, "sel1"));
		});
		// The unread count goes from 1 to 2 and no higher, although several polls may have run.
		// Notices stay at 3.
		assertEquals("2", ChatTest.unread(list, "sel1"));
		assertEquals("3", badge(list, 1));
		// The index row is kept under the buyer id joined to the seller id, here 1sel1, with a
		// count of 2.
		DPMessageIndex kept = DPDatabase.getInstance(chief).findById("1sel1", DPMessageIndex.class);
		assertEquals(2, kept.getNewMessageCount());

		// 重新进入：未读数从本地库来，服务器没有新消息时不变
		ListView again = messageTab(3);
		assertEquals("2", ChatTest.unread(again, "sel1"));
		assertEquals("3", badge(again, 1));
	}

	private static String now() {
		// The current time in the same pattern as the seeded send times, so new entries are later
		// than every fixed one.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static <T extends android.app.Activity> T open(Class<T> screen, String extra, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Integer values become int extras and anything else is cast to String, so any other type
		// fails the cast.
		if (value instanceof Integer) {
			intent.putExtra(extra, (Integer) value);
		} else {
			intent.putExtra(extra, (String) value);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void pullRefreshShowsAnUpdatedOrderMessageOnce() throws Exception {
		loggedIn();
		store().list("orderMessages").add(new JSONObject().put("messageId", "m1").put("buyerId", "1")
				.put("orderId", "o1").put("orderNo", "20250601100001").put("content", "卖家已确认（订单号：20250601100001）")
				.put("sendTime", "2025-06-01 10:00:00").put("read", false));
		// Opened directly with newcount 1, without going through the tab.
		DPOrderMessageActivity orders = open(DPOrderMessageActivity.class, "newcount", 1);
		ListView orderList = (ListView) orders.findViewById(R.id.order_message_list);
		waitFor(() -> items(orderList, DPOrderMessageModel.class) == 1);

		// 同一订单又有了新消息，下拉刷新
		store().list("orderMessages").add(new JSONObject().put("messageId", "m2").put("buyerId", "1")
				.put("orderId", "o1").put("orderNo", "20250601100001").put("content", "卖家已发货（订单号：20250601100001）")
				.put("sendTime", now()).put("read", false));
		ChatTest.pullDown(orderList);
		// After the pull the row shows m2's content and there is still a single row, so the
		// order's messages share one row.
		waitFor(() -> "卖家已发货（订单号：20250601100001）".equals(((DPOrderMessageModel) orderList.getAdapter()
				.getItem(firstItem(orderList, DPOrderMessageModel.class))).getContent()));
		assertEquals(1, items(orderList, DPOrderMessageModel.class));
	}

	@Test
	public void olderCachedNoticesLoadBelowAFewNewOnes() throws Exception {
		loggedIn();
		// 第一次进入：三条公告存进本地库
		DPNoticeMessageActivity first = open(DPNoticeMessageActivity.class, "newcount", 3);
		ListView firstList = (ListView) first.findViewById(R.id.notice_message_list);
		waitFor(() -> items(firstList, DPNoticeMessageModel.class) == 3);

		// 之后只发了一条新公告：列表先只有它，往下加载出本地的三条旧公告
		store().list("notices").add(new JSONObject().put("noticeId", "n4").put("noticeTitle", "新品上架通知")
				.put("publishDate", now()).put("img", "").put("publishUserName", "平台运营").put("content", "新品已上架。"));
		// With newcount 1, only the new notice is listed at first.
		DPNoticeMessageActivity notices = open(DPNoticeMessageActivity.class, "newcount", 1);
		DPXListView noticeList = (DPXListView) notices.findViewById(R.id.notice_message_list);
		waitFor(() -> items(noticeList, DPNoticeMessageModel.class) == 1);
		// Clicking the footer loads more: the three notices kept locally are added below, making
		// 4, with the new one still first.
		noticeList.mFooterView.performClick();
		waitFor(() -> items(noticeList, DPNoticeMessageModel.class) == 4);
		assertEquals("新品上架通知", ((DPNoticeMessageModel) noticeList.getAdapter()
				.getItem(firstItem(noticeList, DPNoticeMessageModel.class))).getNoticeTitle());
	}

	private static boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog still showing is taken to mean loading is still under way.
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void failedLoadsCloseTheLoadingDialog() throws Exception {
		loggedIn();
		// With the server stopped every request fails, and each wait passes only once that
		// screen's loading dialog has closed.
		server.stop();
		open(DPNoticeMessageActivity.class, "newcount", 3);
		waitFor(() -> !loading());
		open(DPOrderMessageActivity.class, "newcount", 1);
		waitFor(() -> !loading());
		open(DPNoticeDetailActivity.class, "noticeid", "n1");
		waitFor(() -> !loading());
	}
}
