/*
 * Orders zone goods end to end against the server and store() that AppTest provides. Goods go
 * through ZoneCartTest's chooser and cart helpers, and either the cart's settle button or a
 * detail's buy button opens the order confirmation. Paying there adds an order to store()'s
 * "orders" list. confirmFromCart and ordered build that path for the other tests, which then reach
 * the order from the chief's orders tab or the order search through tapFirstOrder. The tests check
 * the stored order's fields, what stays in the cart, cancelling from the order detail, and that a
 * late orders reply after a tab switch leaves the cart fragment attached.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPZoneOrderConfirmActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.wholesale.activity.order.DPZoneOrderDetailsActivity;
import com.dravelia.buyer.wholesale.activity.order.DPZoneSearchOrderActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zone orders: the zone cart or a direct buy orders its goods, the orders tab lists them, the detail cancels, the search finds one. */
public class ZoneOrderTest extends AppTest {

	/** Puts 2 of g1 白色 S in the zone cart and settles it from the cart tab; returns the order confirmation. */
	ActivityController<DPZoneOrderConfirmActivity> confirmFromCart() {
		DPGoodsSCartActivity choose = ZoneCartTest.chooseScreen("g1");
		ZoneCartTest.pick(this, choose, "白色", "S");
		View plus = ZoneCartTest.row(this, (AbsListView) choose.findViewById(R.id.zone_goodslistview), R.id.model_add_num, null);
		// g1 白色 S starts at 1, and the + on its row raises it to 2, the count the confirmation and
		// the stored order later show.
		plus.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		ExpandableListView cart = ZoneCartTest.cartTab();
		// Settling starts the confirmation from the chief activity that owns the cart list, which
		// is why the intent is read from cart.getContext().
		ZoneCartTest.row(this, cart, R.id.zone_expand_child_bottom_sub, null).performClick();
		Intent confirm = shadowOf((android.app.Activity) cart.getContext()).getNextStartedActivity();
		assertEquals(DPZoneOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		return Robolectric.buildActivity(DPZoneOrderConfirmActivity.class, confirm).setup();
	}

	@Test
	public void zoneCartOrdersItsGoodsAndPays() throws Exception {
		loggedIn();
		ActivityController<DPZoneOrderConfirmActivity> controller = confirmFromCart();
		final DPZoneOrderConfirmActivity confirm = controller.get();
		final TextView name = (TextView) confirm.findViewById(R.id.zone_order_cons);
		// Waits until zone_order_cons shows the expected text, so the screen's data has loaded
		// before paying.
		waitFor(() -> name.getText().toString().contains("王小明"));
		assertEquals("商品总数：2", ((TextView) confirm.findViewById(R.id.zone_goodsTotalNum_tv)).getText().toString());
		confirm.findViewById(R.id.order_now_pay).performClick();
		// Paying is complete once an order is stored and the bottom menu is visible; the last
		// stored order is the one just placed.
		waitFor(() -> !store().list("orders").isEmpty()
				&& confirm.findViewById(R.id.zone_confirm_order_select_bottom_menu).getVisibility() == View.VISIBLE);
		JSONObject order = store().list("orders").get(store().list("orders").size() - 1);
		assertEquals("wholesale", order.optString("kind"));
		assertEquals("waitPay", order.optString("orderStatus"));
		// totalAmount is "2", matching the two pieces settled rather than their price.
		assertEquals("2", order.optString("totalAmount"));
		// The order's first shop, good and SKU must be the g1 SKU that was picked, stored with id
		// g1k1.
		assertEquals("g1k1", order.getJSONArray("shops").getJSONObject(0).getJSONArray("goods").getJSONObject(0)
				.getJSONArray("skuInfos").getJSONObject(0).optString("id"));
		// The ordered goods are gone from the local cart database for user '1'.
		assertTrue(DPDatabase.getInstance(confirm).findAllByWhere(DPZoneScartModel.class, "userId = '1'").isEmpty());

		// the payment's answer (as the 99bill stand-in sends it when paid) is reported with payOrder
		Intent paid = new Intent(confirm, DPZoneOrderConfirmActivity.class);
		paid.putExtra("orderId", order.optString("orderId"));
		paid.putExtra("payResult", "1");
		// newIntent delivers the payment result to the running confirmation; it carries the
		// order's id and payResult "1".
		controller.newIntent(paid);
		// The test holds the stored JSONObject itself, so it waits for the server's handling of
		// the reported payment to set payState on that object.
		waitFor(() -> "paying".equals(order.optString("payState")));
	}

	/** Orders through the zone cart and returns the stored order. */
	JSONObject ordered() throws Exception {
		final DPZoneOrderConfirmActivity confirm = confirmFromCart().get();
		final TextView name = (TextView) confirm.findViewById(R.id.zone_order_cons);
		// Any text is enough here, since callers only need the order to be placed.
		waitFor(() -> name.getText().length() > 0);
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty());
		// get(0) takes the first stored order, the one placed here.
		return store().list("orders").get(0);
	}

	/** Waits for the first order row of list (after its header) and taps it. */
	Intent tapFirstOrder(android.app.Activity activity, final AbsListView list) {
		// Position 0 is a header row, so the views and the adapter must hold more than it before
		// position 1, the first order, can be clicked.
		waitFor(() -> list.getChildCount() > 1 && list.getAdapter().getCount() > 2);
		// performItemClick calls the list's item-click listener with the row's view, position and
		// id, as a real tap would.
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void ordersTabListsTheOrderAndItsDetailCancelsIt() throws Exception {
		loggedIn();
		JSONObject order = ordered();
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, ZoneTest.zoneFromHome()).setup().get();
		chief.findViewById(R.id.zone_app_bottom_order_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = tapFirstOrder(chief, (AbsListView) chief.findViewById(R.id.zone_order_listview));
		// The detail intent carries the id under the lowercase key "orderid".
		assertEquals(order.optString("orderId"), detail.getStringExtra("orderid"));

		DPZoneOrderDetailsActivity details = Robolectric.buildActivity(DPZoneOrderDetailsActivity.class, detail).setup().get();
		// The button is waited for because it is not found until the detail has loaded.
		waitFor(() -> details.findViewById(R.id.right_but_model) != null);
		details.findViewById(R.id.right_but_model).performClick();
		// Confirms the dialog that the button raises.
		ShadowDialog.getLatestDialog().findViewById(R.id.OKBtn).performClick();
		// Waits on the held order object until its status leaves waitPay, then checks that it
		// became canceled.
		waitFor(() -> !"waitPay".equals(order.optString("orderStatus")));
		assertEquals("canceled", order.optString("orderStatus"));
	}

	@Test
	public void leavingTheOrdersTabBeforeItsListArrivesKeepsTheZoneOpen() throws Exception {
		loggedIn();
		final java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
		// The latch holds the server's orders reply until the user has left the tab, and the flag
		// tells the test that the reply was sent.
		final java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
		server.register("getBuyerOrders", req -> { // answers only once the user has left the tab
			try {
				// The wait is bounded at 20 seconds, so the request is still answered if the latch
				// is never released.
				left.await(20, java.util.concurrent.TimeUnit.SECONDS);
				answered.set(true);
				return new JSONObject().put("orders", new org.json.JSONArray()).put("total", 0);
			} catch (Exception e) {
				// Wraps checked exceptions, since the handler lambda cannot throw them.
				throw new RuntimeException(e);
			}
		});
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, ZoneTest.zoneFromHome()).setup().get();
		chief.findViewById(R.id.zone_app_bottom_order_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Switching to the cart tab while the orders request is still pending is the case under
		// test.
		chief.findViewById(R.id.zone_app_bottom_cart_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		left.countDown();
		waitFor(answered::get);
		final long end = System.currentTimeMillis() + 1500; // the reply reaches the app
		// answered only shows that the server replied; waiting a further 1.5 s of wall-clock time
		// gives the app time to handle that reply.
		waitFor(() -> System.currentTimeMillis() > end);
		// The cart fragment must still be attached after the late reply.
		assertTrue(chief.getScartFragment().isAdded());
	}

	@Test
	public void orderSearchFindsTheOrder() throws Exception {
		loggedIn();
		JSONObject order = ordered();
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, ZoneTest.zoneFromHome()).setup().get();
		chief.findViewById(R.id.zone_app_bottom_order_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chief.findViewById(R.id.zone_bt_search).performClick();
		Intent search = shadowOf(chief).getNextStartedActivity();
		DPZoneSearchOrderActivity searching = Robolectric.buildActivity(DPZoneSearchOrderActivity.class, search).setup().get();
		EditText box = (EditText) searching.findViewById(R.id.zone_tv_search_order_searchet);
		shadowOf(searching).setCurrentFocus(box); // the user typed in the box
		final View empty = searching.findViewById(R.id.zone_default_view);
		box.setText("没有这个商品");
		searching.findViewById(R.id.zone_bt_search_order_searchbt).performClick();
		// A keyword that matches no order makes the empty view visible.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// A keyword that the ordered good matches brings up the order placed above.
		box.setText("纯棉");
		searching.findViewById(R.id.zone_bt_search_order_searchbt).performClick();
		Intent detail = tapFirstOrder(searching, (AbsListView) searching.findViewById(R.id.zone_lv_search_order_showresult));
		assertEquals(order.optString("orderId"), detail.getStringExtra("orderid"));
		// Once results arrive, the empty view is hidden again.
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void orderingPartOfAShopLeavesTheRestInTheCart() throws Exception {
		loggedIn();
		for (String good : new String[] {"g1", "g2"}) {
			DPGoodsSCartActivity choose = ZoneCartTest.chooseScreen(good);
			// One each of g1 白色 S and g2 米白 S; both fall in the first shop group.
			ZoneCartTest.pick(this, choose, "g1".equals(good) ? "白色" : "米白", "S");
			choose.findViewById(R.id.zone_scart_addscart).performClick();
		}
		ExpandableListView cart = ZoneCartTest.cartTab();
		// Waits for the bottom bar so the cart has loaded before its check boxes are looked up.
		ZoneCartTest.row(this, cart, R.id.zone_expand_child_bottom_sub, null);
		ZoneCartTest.checkBox(cart, 1).performClick(); // g2 stays behind
		shadowOf(Looper.getMainLooper()).idle();
		ZoneCartTest.row(this, cart, R.id.zone_expand_child_bottom_sub, null).performClick();
		Intent confirmIntent = shadowOf((android.app.Activity) cart.getContext()).getNextStartedActivity();
		final DPZoneOrderConfirmActivity confirm = Robolectric.buildActivity(DPZoneOrderConfirmActivity.class, confirmIntent).setup().get();
		final TextView name = (TextView) confirm.findViewById(R.id.zone_order_cons);
		waitFor(() -> name.getText().length() > 0);
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty()
				&& confirm.findViewById(R.id.zone_confirm_order_select_bottom_menu).getVisibility() == View.VISIBLE);
		// Only g1's single piece is ordered.
		assertEquals("1", store().list("orders").get(0).optString("totalAmount"));

		ExpandableListView after = ZoneCartTest.cartTab();
		// Waits for the reloaded cart before its rows are read.
		ZoneCartTest.row(this, after, R.id.zone_expand_child_bottom_sub, null);
		assertEquals("数量：1;", ZoneCartTest.texts(after, R.id.zone_expand_child_num));
		// The row left behind is g2, found by its title.
		assertTrue(ZoneCartTest.texts(after, R.id.zone_expand_child_title).contains("雪纺长袖衬衫"));
	}

	@Test
	public void buyingAtOnceOrdersTheChosenGoods() throws Exception {
		loggedIn();
		Intent detail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DPZoneGoodsDetailsActivity.class);
		detail.putExtra("goodId", "g1");
		DPZoneGoodsDetailsActivity details = Robolectric.buildActivity(DPZoneGoodsDetailsActivity.class, detail).setup().get();
		// The buy button opens the same chooser, but its confirm button then starts the order
		// confirmation directly instead of filling the cart.
		details.findViewById(R.id.zone_details_buy).performClick();
		DPGoodsSCartActivity choose = Robolectric.buildActivity(DPGoodsSCartActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ZoneCartTest.pick(this, choose, "白色", "S");
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		final DPZoneOrderConfirmActivity confirm = Robolectric.buildActivity(DPZoneOrderConfirmActivity.class,
				shadowOf(choose).getNextStartedActivity()).setup().get();
		final TextView name = (TextView) confirm.findViewById(R.id.zone_order_cons);
		waitFor(() -> name.getText().length() > 0);
		// The confirmation counts the single piece picked.
		assertEquals("商品总数：1", ((TextView) confirm.findViewById(R.id.zone_goodsTotalNum_tv)).getText().toString());
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty());
		assertEquals("1", store().list("orders").get(0).optString("totalAmount"));
	}
}
