/*
 * Drives the buyer's checkout screens under Robolectric against the test store. Goods are put in
 * the cart, and the cart tab's submit button starts the order confirmation. Each picker screen
 * (address list, delivery method, coupon list, add-coupon) is built from the intent the
 * confirmation started, then tapped, and its finish result is fed back to the confirmation with
 * receiveResult. confirmFromCart is the shared entry and must run before any confirmation
 * assertion, while text, resultOf and position read views, results and rows. The tests check the
 * shown reduction and real price against the store's activity rules and coupons, and after pay,
 * the order row written to the store.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.shoppingcart.DPAddCouponsActivity;
import com.dravelia.buyer.activity.shoppingcart.DPAddressListActivity;
import com.dravelia.buyer.activity.shoppingcart.DPDeliverhMethodActivity;
import com.dravelia.buyer.activity.shoppingcart.DPPaymentMethodActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSOrderConfirmActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSelectCouponsActivity;
import com.dravelia.buyer.datamodel.DPCouponsModel;
import com.dravelia.buyer.datamodel.DPReceiveAddressModel;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.util.DPDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation: address, delivery method, coupons, the activity rule and creating the order. */
public class CheckoutTest extends AppTest {

	/** From the cart tab with the given goods (goodId, skuId, amount) to the order confirmation, loaded. */
	static DPSOrderConfirmActivity confirmFromCart(AppTest test, Object... goods) throws Exception {
		// The buyer is logged in before anything is put in the cart or the cart tab opens.
		CartTest.loginAsBuyer(test);
		// Goods are read as flat triples, so ("g1","g1k1",2,"g6","g6k1",1) puts two lines in the
		// cart. A length that is not a multiple of three throws ArrayIndexOutOfBoundsException,
		// and a wrong element type throws ClassCastException.
		for (int i = 0; i < goods.length; i += 3) {
			CartTest.putInCart(test.store(), (String) goods[i], (String) goods[i + 1], (Integer) goods[i + 2]);
		}
		DPChiefActivity chief = CartTest.openCartTab(test);
		chief.findViewById(R.id.scart_summit_order).performClick();
		// getNextStartedActivity returns the started intent and consumes it. That same intent
		// builds the confirmation, so its extras reach the screen.
		Intent intent = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPSOrderConfirmActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen sends its address and rule requests
		// before the wait below.
		final DPSOrderConfirmActivity confirm = Robolectric.buildActivity(DPSOrderConfirmActivity.class, intent).setup().get();
		// the default address, then the activity rule (its reply closes the loading dialog)
		test.waitFor(() -> text(confirm, R.id.order_cons).contains("王小明") && !ShadowDialog.getLatestDialog().isShowing());
		return confirm;
	}

	/**
	 * The id must name a TextView or subclass, or the cast fails. An id not in the layout gives a
	 * NullPointerException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The result a screen set when it finished. */
	static Intent resultOf(Activity activity) {
		// resultOf fails the test unless the screen finished with RESULT_OK. Callers can then pass
		// its result intent straight to receiveResult on the confirmation.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/**
	 * The full path: 387 of goods gives 367 after the rule. An address, the first delivery method
	 * and a newly bound coupon are then chosen, each returned through receiveResult. Paying stores
	 * one order of 337 and clears the buyer's cart.
	 */
	@Test
	public void confirmWithPickedAddressDeliveryAndCouponStoresTheOrder() throws Exception {
		// 2 x 59 + 269 = 387: the 199-20 rule applies
		final DPSOrderConfirmActivity confirm = confirmFromCart(this, "g1", "g1k1", 2, "g6", "g6k1", 1);
		assertEquals("收货地址：浙江省杭州市西湖区文三路100号", text(confirm, R.id.order_cons_addr));
		assertEquals("-￥20", text(confirm, R.id.activity_orderconfirm_reduce_tv));
		assertEquals("￥367.00", text(confirm, R.id.realPrice_tv));

		// another address from the address list
		confirm.findViewById(R.id.order_cons_edit).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		assertEquals(DPAddressListActivity.class.getName(), pick.getComponent().getClassName());
		DPAddressListActivity addresses = Robolectric.buildActivity(DPAddressListActivity.class, pick).setup().get();
		final ListView addressList = (ListView) addresses.findViewById(R.id.address_list_lv);
		waitFor(() -> addressList.getAdapter() != null && addressList.getAdapter().getCount() == 2);
		// Row order is not assumed. The wanted address has id "2", so its row is 0 if the first
		// item has that id, otherwise 1. The count of 2 checked above leaves no other row.
		int beijing = ((DPReceiveAddressModel) addressList.getAdapter().getItem(0)).getAddressID().equals("2") ? 0 : 1;
		addressList.performItemClick(null, beijing, beijing);
		// The address list's result is handed to the confirmation for the request that started it,
		// as the system would on return.
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, resultOf(addresses));
		assertTrue(text(confirm, R.id.order_cons_addr).contains("北京市"));

		// delivery method
		confirm.findViewById(R.id.order_disp_method_edit).performClick();
		Intent deliveryIntent = shadowOf(confirm).getNextStartedActivity();
		DPDeliverhMethodActivity delivery = Robolectric.buildActivity(DPDeliverhMethodActivity.class, deliveryIntent).setup().get();
		ListView methods = (ListView) delivery.findViewById(R.id.paymethodlistview);
		// Position 0 picks the first delivery method, whose name the assertion below expects.
		methods.performItemClick(null, 0, 0);
		shadowOf(confirm).receiveResult(deliveryIntent, Activity.RESULT_OK, resultOf(delivery));
		assertEquals("配送方式：中邮", text(confirm, R.id.order_disp_method));

		// coupon: bind one by code, then pick the 200-30 one
		confirm.findViewById(R.id.order_coupon_edit_rl).performClick();
		Intent select = shadowOf(confirm).getNextStartedActivity();
		assertEquals(DPSelectCouponsActivity.class.getName(), select.getComponent().getClassName());
		final DPSelectCouponsActivity coupons = Robolectric.buildActivity(DPSelectCouponsActivity.class, select).setup().get();
		final ListView couponList = (ListView) coupons.findViewById(R.id.couponsListView);
		// Before binding, the buyer owns exactly one coupon that the list shows.
		waitFor(() -> couponList.getAdapter() != null && couponList.getAdapter().getCount() == 1);
		// Adding is a menu action, so onOptionsItemSelected is called with a RoboMenuItem carrying
		// that id.
		coupons.onOptionsItemSelected(new RoboMenuItem(R.id.add_coupons));
		Intent add = shadowOf(coupons).getNextStartedActivity();
		assertEquals(DPAddCouponsActivity.class.getName(), add.getComponent().getClassName());
		final DPAddCouponsActivity adding = Robolectric.buildActivity(DPAddCouponsActivity.class, add).setup().get();
		((EditText) adding.findViewById(R.id.coupons_num_input_et)).setText(" DP2025B005\n");
		// The code was typed with a leading space and a trailing newline. Binding still succeeds
		// below, which shows the input is trimmed.
		adding.findViewById(R.id.add_coupons_summit_bt).performClick();
		waitFor(adding::isFinishing);
		// The store now records buyer "1" as the owner of the bound code.
		assertEquals("1", store().find("coupons", "couponCode", "DP2025B005").optString("buyerId"));
		// The add screen returns no data. The OK alone makes the coupon list reload, after which
		// it holds 2 coupons.
		shadowOf(coupons).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> couponList.getAdapter().getCount() == 2);
		// position looks the row up by code, since list order is not fixed.
		couponList.performItemClick(null, position(couponList, "DP2025D200"), 0);
		shadowOf(confirm).receiveResult(select, Activity.RESULT_OK, resultOf(coupons));
		assertEquals("优 惠 券：满200减30", text(confirm, R.id.order_coupon_tv));
		// 387 - 20 - 30, no postage from 39 up
		assertEquals("￥337.00", text(confirm, R.id.realPrice_tv));

		confirm.findViewById(R.id.order_now_pay).performClick();
		// The order is written after a reply, so the test waits for the orders list to fill.
		waitFor(() -> !store().list("orders").isEmpty());
		JSONObject order = store().list("orders").get(0);
		// 337 = 387 - 20 (rule) - 30 (coupon), with no postage added.
		assertEquals(337.0, order.getDouble("totalPrice"), 0.001);
		assertEquals("2", order.optString("addressId"));
		assertEquals("DP2025D200", order.optString("couponCode"));
		// totalAmount counts pieces: 2 of g1 plus 1 of g6 gives 3.
		assertEquals("3", order.optString("totalAmount"));
		// Paying marks the chosen coupon used in the store.
		assertTrue(store().find("coupons", "couponCode", "DP2025D200").optBoolean("used"));
		// the cart rows are gone and the pay screen opens with the new order
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(DPPaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
		// The local database has no cart rows left for user '1'.
		assertEquals(0, DPDatabase.getInstance(RuntimeEnvironment.getApplication()).findAllByWhere(DPScartModel.class, "userId = '1'").size());
	}

	/** Position of the coupon with this code in the list. */
	static int position(ListView list, String code) {
		// A linear scan over the adapter, comparing each coupon's code.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DPCouponsModel) list.getAdapter().getItem(i)).getCouponCode().equals(code)) {
				return i;
			}
		}
		// A missing code fails the test with an AssertionError naming that code.
		throw new AssertionError(code);
	}

	/** Binds a coupon code on the add-coupon screen (opened as the coupon list's menu opens it). */
	private DPAddCouponsActivity bindCoupon(String code) {
		// Builds the add screen from a plain intent rather than through the coupon list. It waits
		// until the loading dialog closes, so the bind reply has arrived. On rejection the screen
		// stays open; on success it has finished.
		final DPAddCouponsActivity adding = Robolectric.buildActivity(DPAddCouponsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DPAddCouponsActivity.class)).setup().get();
		((EditText) adding.findViewById(R.id.coupons_num_input_et)).setText(code);
		adding.findViewById(R.id.add_coupons_summit_bt).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return adding;
	}

	/**
	 * At 118 no rule applies. Blank and unknown codes are rejected by toast, and two more coupons
	 * are bound. In the selection, the 200-30 and category 4 coupons are refused, and the 5-off
	 * one gives 113.
	 */
	@Test
	public void couponChoicesFollowTheirKindAndThreshold() throws Exception {
		// 2 x 59 = 118: below every activity rule
		final DPSOrderConfirmActivity confirm = confirmFromCart(this, "g1", "g1k1", 2);
		assertEquals("-￥0.00", text(confirm, R.id.activity_orderconfirm_reduce_tv));
		assertEquals("￥118.00", text(confirm, R.id.realPrice_tv));
		// an empty or a wrong code binds nothing
		DPAddCouponsActivity adding = bindCoupon("   ");
		// A code of only spaces counts as empty.
		assertEquals("请输入优惠券码", CartTest.toast());
		assertFalse(adding.isFinishing());
		adding = bindCoupon("NOSUCHCODE");
		assertEquals("优惠券填写错误", CartTest.toast());
		assertFalse(adding.isFinishing());
		assertTrue(bindCoupon("DP2025C020").isFinishing());
		assertTrue(bindCoupon("DP2025B005").isFinishing());

		confirm.findViewById(R.id.order_coupon_edit_rl).performClick();
		Intent select = shadowOf(confirm).getNextStartedActivity();
		final DPSelectCouponsActivity coupons = Robolectric.buildActivity(DPSelectCouponsActivity.class, select).setup().get();
		final ListView couponList = (ListView) coupons.findViewById(R.id.couponsListView);
		// 3 coupons: the one owned before plus the two just bound.
		waitFor(() -> couponList.getAdapter() != null && couponList.getAdapter().getCount() == 3);
		// 200-30 needs 200; a category 4 coupon is never for orders
		couponList.performItemClick(null, position(couponList, "DP2025D200"), 0);
		couponList.performItemClick(null, position(couponList, "DP2025C020"), 0);
		// Neither refused tap finished the selection screen.
		assertFalse(coupons.isFinishing());
		couponList.performItemClick(null, position(couponList, "DP2025B005"), 0);
		shadowOf(confirm).receiveResult(select, Activity.RESULT_OK, resultOf(coupons));
		assertEquals("优 惠 券：立减5", text(confirm, R.id.order_coupon_tv));
		// 118 - 5 = 113, and the stored order carries the same total.
		assertEquals("￥113.00", text(confirm, R.id.realPrice_tv));
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty());
		assertEquals(113.0, store().list("orders").get(0).getDouble("totalPrice"), 0.001);
	}

	/**
	 * At 538 both the 199 and the 399 thresholds are met, yet only the larger tier's 50 is taken:
	 * 538 - 50 = 488.
	 */
	@Test
	public void higherRuleTierWinsAboveItsFullPrice() throws Exception {
		// 2 x 269 = 538: the 399-50 tier, not 199-20
		final DPSOrderConfirmActivity confirm = confirmFromCart(this, "g6", "g6k1", 2);
		assertEquals("-￥50", text(confirm, R.id.activity_orderconfirm_reduce_tv));
		assertEquals("￥488.00", text(confirm, R.id.realPrice_tv));
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty());
		assertEquals(488.0, store().list("orders").get(0).getDouble("totalPrice"), 0.001);
	}

	@Test
	public void singleTierActivityRuleIsApplied() throws Exception {
		// one tier only, 50-25: 59 - 25 = 34 is below 39, so 8 postage for 浙江
		store().list("activities").get(0).put("discounts", new JSONArray("[{\"fullPrice\": 50, \"subPrice\": 25}]"));
		final DPSOrderConfirmActivity confirm = confirmFromCart(this, "g1", "g1k1", 1);
		assertEquals("-￥25", text(confirm, R.id.activity_orderconfirm_reduce_tv));
		// 59 - 25 + 8 postage = 42.
		assertEquals("￥42.00", text(confirm, R.id.realPrice_tv));
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty());
		assertEquals(42.0, store().list("orders").get(0).getDouble("totalPrice"), 0.001);
	}

	/**
	 * A full pause-to-resume cycle of the address list must neither drop nor duplicate its 2 rows,
	 * and a row can still be picked afterwards.
	 */
	@Test
	public void addressListKeepsItsAddressesWhenShownAgain() throws Exception {
		final DPSOrderConfirmActivity confirm = confirmFromCart(this, "g1", "g1k1", 1);
		confirm.findViewById(R.id.order_cons_edit).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		ActivityController<DPAddressListActivity> controller = Robolectric.buildActivity(DPAddressListActivity.class, pick).setup();
		DPAddressListActivity addresses = controller.get();
		final ListView addressList = (ListView) addresses.findViewById(R.id.address_list_lv);
		waitFor(() -> addressList.getAdapter() != null && addressList.getAdapter().getCount() == 2);
		// the user leaves the list and comes back to it
		controller.pause().stop().restart().start().resume();
		// Idling the main looper runs any work the restart posted before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, addressList.getAdapter().getCount());
		int beijing = ((DPReceiveAddressModel) addressList.getAdapter().getItem(0)).getAddressID().equals("2") ? 0 : 1;
		addressList.performItemClick(null, beijing, beijing);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, resultOf(addresses));
		assertTrue(text(confirm, R.id.order_cons_addr).contains("北京市"));
	}
}
