/*
 * Drives the buyer app's order screens, the my-center tab and the goods and shop collections under
 * Robolectric against the API at server.base(). Each test first shapes order state directly: it
 * creates orders through call and order, then moves them forward with the OrderCmds seller steps
 * on store(). It then opens the screens the way a user would and waits for them to load.
 * Assertions read both the views and the orders in store(), so a test can see what the app shows
 * and what it changed. The helpers detailFromMyCenter and shownOrders let every test open a
 * state's list and its first order the same way.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.activity.homepage.DPShopIntroductionActivity;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.mycenter.DPCancelOrderReasonActivity;
import com.dravelia.buyer.activity.mycenter.DPDeliveryActivity;
import com.dravelia.buyer.activity.mycenter.DPGoodsCollectionActivity;
import com.dravelia.buyer.activity.mycenter.DPOrderDetailsActivity;
import com.dravelia.buyer.activity.mycenter.DPOrderListActivity;
import com.dravelia.buyer.activity.mycenter.DPSearchOrderActivity;
import com.dravelia.buyer.activity.mycenter.DPShopCollectionActivity;
import com.dravelia.buyer.datamodel.DPDBModelForCollectGoods;
import com.dravelia.buyer.datamodel.DPDBModelForCollectShop;
import com.dravelia.buyer.datamodel.DPOrderVariation;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.util.DPDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import apistub.OrderCmds;

import static com.dravelia.buyer.AddressTest.clickDialogOk;
import static com.dravelia.buyer.AddressTest.clickRight;
import static com.dravelia.buyer.AddressTest.deliver;
import static com.dravelia.buyer.AddressTest.next;
import static com.dravelia.buyer.AddressTest.openFromMyCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders, the my-center tab and the collections. */
public class OrdersTest extends AppTest {

	/** Posts one call to the API stand-in as the logged-in buyer; returns the reply. */
	private JSONObject call(String... fields) throws Exception {
		// Every call carries the logged-in buyer's token first; fields are read as name/value
		// pairs, e.g. call("cmd", "x", "a") sends token=test-token&cmd=x and drops the unpaired
		// "a", since the loop needs i + 1 in range.
		StringBuilder body = new StringBuilder("token=test-token");
		for (int i = 0; i + 1 < fields.length; i += 2) {
			// Only values are URL-encoded (as UTF-8), so JSON such as goodInfo survives the form
			// body; names are appended raw.
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + "/router/rest.do").openConnection();
		// setDoOutput must come before getOutputStream, or the connection will not accept a
		// request body.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// HttpURLConnection throws from getInputStream on an error status, so a failing server
		// reply fails the test here instead of being parsed.
		InputStream in = connection.getInputStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// The reply must be a JSON object; anything else throws JSONException.
		return new JSONObject(reply);
	}

	/** Orders one piece of good g1 (纯棉圆领短袖T恤) or g5 (男士纯色圆领T恤) through createOrderNew; returns the order id. */
	private String order(String shopId, String goodId) throws Exception {
		// goodInfo holds one shop with one good and one SKU of amount 1; the SKU id is the good id
		// plus "k1", e.g. ("s1", "g1") orders SKU g1k1.
		JSONObject reply = call("cmd", "createOrderNew", "addressId", "1", "goodInfo", "[{\"shopId\":\"" + shopId
				+ "\",\"goods\":[{\"goodId\":\"" + goodId + "\",\"sku\":[{\"skuId\":\"" + goodId + "k1\",\"amount\":1}]}]}]");
		// The whole reply is the failure message, so a refused order shows the server's reason.
		assertEquals(reply.toString(), "success", reply.getString("status"));
		return reply.getJSONObject("result").getString("orderId");
	}

	private String status(String orderId) {
		// optString gives "" when the order has no orderStatus, so waitFor conditions comparing
		// against a status just stay false.
		return store().find("orders", "orderId", orderId).optString("orderStatus");
	}

	private void ship(String orderId) {
		// Paying must come first; each step is asserted so a refused transition stops the test at
		// its cause.
		assertTrue(OrderCmds.sellerPaid(store(), orderId));
		assertTrue(OrderCmds.sellerShip(store(), orderId, "2", "SF1001"));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Order ids shown by an order list, in their order. */
	private static Set<String> shownOrders(ListView list) {
		// LinkedHashSet keeps the adapter's row order and collapses any repeated order id.
		Set<String> ids = new LinkedHashSet<String>();
		// The adapter is checked on every pass because it may still be null while the list is
		// loading; rows that are not DPOrderVariation are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DPOrderVariation) {
				ids.add(((DPOrderVariation) item).getId());
			}
		}
		return ids;
	}

	private DPChiefActivity myCenter() {
		return Robolectric.buildActivity(DPChiefActivity.class, new Intent().putExtra("method", "myCenter")).setup().get();
	}

	/** Opens the list of one state from the my-center tab and the detail of its first order. */
	private DPOrderDetailsActivity detailFromMyCenter(int entryId) {
		final DPOrderListActivity list = openFromMyCenter(DPOrderListActivity.class, entryId);
		final ListView listView = (ListView) list.findViewById(R.id.order_listview);
		// Waits until at least one order row is shown before clicking, since the list fills after
		// its server reply.
		waitFor(() -> !shownOrders(listView).isEmpty());
		// Position 1 is clicked, as in the search test, so the first row after the list's header
		// opens its order.
		listView.performItemClick(null, 1, 1);
		final DPOrderDetailsActivity detail = next(list, DPOrderDetailsActivity.class);
		// An order number in the detail means its detail reply has been bound.
		waitFor(() -> text(detail, R.id.order_detail_num).length() > 0);
		return detail;
	}

	@Test
	public void myCenterTabShowsTheOrderCounts() throws Exception {
		// 未登录：打开登录
		DPChiefActivity guest = myCenter();
		// With no token the tab shows the click-to-login text and starts the login screen on its
		// own.
		assertEquals(guest.getString(R.string.mycenter_click_login), text(guest, R.id.mycenter_user_name));
		Intent login = shadowOf(guest).getNextStartedActivity();
		assertEquals(DPLoginActivity.class.getName(), login.getComponent().getClassName());

		final JSONObject buyer = loggedIn();
		// Five orders in four states: two left waiting for payment, one shipped, one only paid and
		// one paid and confirmed.
		order("s1", "g1");
		order("s1", "g2");
		ship(order("s2", "g5"));
		assertTrue(OrderCmds.sellerPaid(store(), order("s1", "g1")));
		String confirmed = order("s1", "g2");
		assertTrue(OrderCmds.sellerPaid(store(), confirmed) && OrderCmds.sellerConfirm(store(), confirmed));
		// A new tab is built after the orders exist so its counts come from this state.
		final DPChiefActivity chief = myCenter();
		// The buyer's name appearing marks the tab's data as loaded before the counts are read.
		waitFor(() -> buyer.optString("name").equals(text(chief, R.id.mycenter_user_name)));
		// Only the two unpaid orders count here; the paid but unconfirmed one is counted in none
		// of the five boxes.
		assertEquals("2", text(chief, R.id.mycenter_order_wait_pay_num));
		// 待发货: the confirmed orders, as the order list labels them
		assertEquals("1", text(chief, R.id.mycenter_order_wait_send_num));
		chief.findViewById(R.id.mycenter_order_wait_send).performClick();
		// The wait-send box opens the list filtered as "confirmed", which is why only the
		// confirmed order counts there.
		assertEquals("confirmed", shadowOf(chief).getNextStartedActivity().getStringExtra("status"));
		// Only the shipped s2 order waits for receipt.
		assertEquals("1", text(chief, R.id.mycenter_order_wait_receive_num));
		assertEquals("0", text(chief, R.id.mycenter_order_finish_num));
		assertEquals("0", text(chief, R.id.mycenter_order_cancel_num));
	}

	@Test
	public void orderListFiltersByStateAndPages() throws Exception {
		loggedIn();
		String sent = order("s2", "g5");
		ship(sent);
		// Eleven more orders make twelve in total, two more than the ten the first page shows.
		for (int i = 0; i < 11; i++) {
			order("s1", "g1");
		}
		DPOrderListActivity all = openFromMyCenter(DPOrderListActivity.class, R.id.mycenter_order_all);
		final ListView allList = (ListView) all.findViewById(R.id.order_listview);
		waitFor(() -> shownOrders(allList).size() == 10);
		// 点底部"加载更多"
		((com.dravelia.buyer.views.DPXListView) allList).mFooterView.performClick();
		// After the second page all twelve orders are listed, including the shipped one.
		waitFor(() -> shownOrders(allList).size() == 12);
		assertTrue(shownOrders(allList).contains(sent));

		DPOrderListActivity receive = openFromMyCenter(DPOrderListActivity.class, R.id.mycenter_order_wait_receive);
		final ListView receiveList = (ListView) receive.findViewById(R.id.order_listview);
		// The wait-receive filter shows only the shipped order out of the twelve.
		waitFor(() -> shownOrders(receiveList).size() == 1);
		assertTrue(shownOrders(receiveList).contains(sent));
	}

	@Test
	public void searchFindsAnOrderByNumberOrGoods() throws Exception {
		loggedIn();
		String tee = order("s1", "g1");
		String jeans = order("s2", "g5");
		// The search uses the order's orderNo from the store, not its orderId.
		String number = store().find("orders", "orderId", jeans).getString("orderNo");
		DPOrderListActivity list = openFromMyCenter(DPOrderListActivity.class, R.id.mycenter_order_all);
		// The order_sort menu item opens the search screen.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.order_sort));
		final DPSearchOrderActivity search = next(list, DPSearchOrderActivity.class);
		final ListView result = (ListView) search.findViewById(R.id.lv_search_order_showresult);

		// 用户点进输入框输入(Robolectric 的 getCurrentFocus 只认 setCurrentFocus)
		View field = search.findViewById(R.id.tv_search_order_searchet);
		field.requestFocus();
		shadowOf(search).setCurrentFocus(field);
		((EditText) search.findViewById(R.id.tv_search_order_searchet)).setText(number);
		search.findViewById(R.id.bt_search_order_searchbt).performClick();
		// Searching by that number returns exactly the one order.
		waitFor(() -> shownOrders(result).size() == 1);
		assertTrue(shownOrders(result).contains(jeans));

		((EditText) search.findViewById(R.id.tv_search_order_searchet)).setText("短袖");
		search.findViewById(R.id.bt_search_order_searchbt).performClick();
		waitFor(() -> shownOrders(result).contains(tee));
		assertEquals(1, shownOrders(result).size());
		// the row after the list's header opens its order
		result.performItemClick(result.getChildAt(1), 1, 0);
		// The started detail receives the order under the "orderid" extra.
		assertEquals(tee, shadowOf(search).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void waitPayOrderIsCancelledAndShowsItsReason() throws Exception {
		loggedIn();
		final String id = order("s1", "g1");
		final DPOrderDetailsActivity detail = detailFromMyCenter(R.id.mycenter_order_wait_pay);
		// The action bar's right button, which orderStateRules shows is visible only while an
		// order waits for payment, starts the cancel, and the dialog confirms it.
		clickRight(detail);
		clickDialogOk();
		waitFor(() -> "canceled".equals(status(id)));
		// After cancelling, the detail starts the chief screen; this waits until that intent is
		// queued before consuming it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity().getComponent().getClassName().equals(DPChiefActivity.class.getName()));
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals("myCenter", back.getStringExtra("method"));
		// The chief screen is rebuilt from that intent so its "myCenter" method opens the
		// my-center tab with fresh counts.
		final DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class, back).setup().get();
		waitFor(() -> "1".equals(text(chief, R.id.mycenter_order_cancel_num)));
		// The cancelled order has moved from wait-pay 1 to cancel 1.
		assertEquals("0", text(chief, R.id.mycenter_order_wait_pay_num));

		DPOrderDetailsActivity cancelled = detailFromMyCenter(R.id.mycenter_order_cancel);
		// On a cancelled order the main button opens the cancel reason screen.
		cancelled.findViewById(R.id.order_detail_ok).performClick();
		DPCancelOrderReasonActivity reason = next(cancelled, DPCancelOrderReasonActivity.class);
		assertEquals("买家自己取消", text(reason, R.id.cancel_reason_content_tv));
	}

	@Test
	public void sentOrderShowsDeliveryAndIsConfirmed() throws Exception {
		loggedIn();
		final String id = order("s1", "g1");
		ship(id);
		final DPOrderDetailsActivity detail = detailFromMyCenter(R.id.mycenter_order_wait_receive);
		detail.findViewById(R.id.order_detail_check_ok).performClick();
		DPDeliveryActivity delivery = next(detail, DPDeliveryActivity.class);
		final ListView express = (ListView) delivery.findViewById(R.id.lv_delivery_check_information);
		// One shipment gives exactly one row of express information.
		waitFor(() -> express.getAdapter() != null && express.getAdapter().getCount() == 1);
		// The row is built from the adapter directly, as Robolectric may not lay out list
		// children.
		View row = express.getAdapter().getView(0, null, express);
		assertEquals("顺丰速运", ((TextView) row.findViewById(R.id.tv_mycenter_order_express_name)).getText().toString());

		// 确认收货要输入登录密码
		detail.findViewById(R.id.order_detail_check_cancel).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_password)).setText(PASSWORD);
		clickDialogOk();
		// Confirming receipt with the login password moves the order to "finish".
		waitFor(() -> "finish".equals(status(id)));
	}

	@Test
	public void confirmReceiptDialogShowsItsPrompt() throws Exception {
		loggedIn();
		ship(order("s1", "g1"));
		DPOrderDetailsActivity detail = detailFromMyCenter(R.id.mycenter_order_wait_receive);
		detail.findViewById(R.id.order_detail_check_cancel).performClick();
		// The confirm-receipt button opens a dialog whose message is "确认付款".
		assertEquals("确认付款", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
	}

	@Test
	public void confirmedOrderRemindsTheSeller() throws Exception {
		loggedIn();
		String id = order("s1", "g1");
		OrderCmds.sellerPaid(store(), id);
		OrderCmds.sellerConfirm(store(), id);
		// With one order, the all list's first row is that confirmed order.
		DPOrderDetailsActivity detail = detailFromMyCenter(R.id.mycenter_order_all);
		assertEquals("提醒卖家发货", text(detail, R.id.order_detail_ok));
		detail.findViewById(R.id.order_detail_ok).performClick();
		// The button records exactly one reminder, carrying this order's id.
		waitFor(() -> store().list("reminders").size() == 1);
		assertEquals(id, store().list("reminders").get(0).optString("orderId"));
	}

	@Test
	public void orderStateRules() throws Exception {
		loggedIn();
		order("s1", "g1");
		String sent = order("s1", "g2");
		ship(sent);
		// One order waits for payment and one is sent; each state's list shows only its own, so
		// each detail opens the intended order.
		DPOrderDetailsActivity sentDetail = detailFromMyCenter(R.id.mycenter_order_wait_receive);
		assertEquals(View.VISIBLE, sentDetail.findViewById(R.id.order_detail_check).getVisibility());
		// Once sent, the cancel button in the action bar is hidden but keeps its space
		// (INVISIBLE).
		assertEquals(View.INVISIBLE, sentDetail.getSupportActionBar().getCustomView()
				.findViewById(R.id.right_but_model).getVisibility());
		DPOrderDetailsActivity waitDetail = detailFromMyCenter(R.id.mycenter_order_wait_pay);
		assertEquals("立即付款", text(waitDetail, R.id.order_detail_ok));
		// For an unpaid order the delivery check row is GONE, taking no space, unlike the sent
		// case.
		assertEquals(View.GONE, waitDetail.findViewById(R.id.order_detail_check).getVisibility());
		assertEquals(View.VISIBLE, waitDetail.getSupportActionBar().getCustomView()
				.findViewById(R.id.right_but_model).getVisibility());
	}

	@Test
	public void collectedGoodsAndShopsAreListedAndRemoved() throws Exception {
		loggedIn();
		// Collections are saved straight into the app's local database, so no server call is
		// needed to list them.
		FinalDb db = DPDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.save(new DPDBModelForCollectGoods("", "纯棉圆领短袖T恤 女款", "g1", "1"));
		db.save(new DPDBModelForCollectShop("北岸男装", "s2", 4.5, "", "1"));

		DPGoodsCollectionActivity goods = openFromMyCenter(DPGoodsCollectionActivity.class, R.id.mycenter_goods_collect);
		android.widget.GridView grid = (android.widget.GridView) goods.findViewById(R.id.mycenter_goods_collect_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// Opens the collected good g1's detail screen.
		grid.performItemClick(null, 0, 0);
		DPGoodsDetailActivity good = next(goods, DPGoodsDetailActivity.class);
		// Tapping the collect button on the detail screen takes the good back out of the
		// collection.
		good.findViewById(R.id.activity_dpgoods_detail_collect_rl).performClick();
		good.finish();
		deliver(goods, good);
		// After the detail finishes and deliver runs with the list screen, the grid has to show
		// the removal.
		assertEquals(0, grid.getAdapter().getCount());

		DPShopCollectionActivity shops = openFromMyCenter(DPShopCollectionActivity.class, R.id.mycenter_shop_collect);
		ListView shopList = (ListView) shops.findViewById(R.id.mycenter_shop_collection_listview);
		assertEquals(1, shopList.getAdapter().getCount());
		shopList.performItemClick(null, 0, 0);
		DPShopIndexActivity index = next(shops, DPShopIndexActivity.class);
		// The introduction screen is built directly with the saved shop's id s2 and name, as it
		// would be opened from the shop index.
		DPShopIntroductionActivity introduction = Robolectric.buildActivity(DPShopIntroductionActivity.class,
				new Intent(index, DPShopIntroductionActivity.class).putExtra("shopId", "s2").putExtra("shopName", "北岸男装"))
				.setup().get();
		// Tapping collect here takes shop s2 back out of the collection.
		introduction.findViewById(R.id.activity_shop_introduction_collect_shop_btn).performClick();
		index.finish();
		deliver(shops, index);
		assertEquals(0, shopList.getAdapter().getCount());
	}

	@Test
	public void shopCollectionOpensWhileLoggedOut() throws Exception {
		// 没有 token：收藏店铺页打开登录，自己照常显示(空列表)
		DPShopCollectionActivity shops = Robolectric.buildActivity(DPShopCollectionActivity.class).setup().get();
		// With no token the screen starts the login screen as soon as it is set up.
		assertEquals(DPLoginActivity.class.getName(), shadowOf(shops).getNextStartedActivity().getComponent().getClassName());
		ListView shopList = (ListView) shops.findViewById(R.id.mycenter_shop_collection_listview);
		// It still sets an adapter, empty, rather than leaving the list without one.
		assertEquals(0, shopList.getAdapter().getCount());
	}
}
