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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zone orders: the zone cart orders its goods, the orders tab lists them, the detail cancels, the search finds one. */
public class ZoneOrderTest extends AppTest {

	/** Puts 2 of g1 白色 S in the zone cart and settles it from the cart tab; returns the order confirmation. */
	ActivityController<DPZoneOrderConfirmActivity> confirmFromCart() {
		DPGoodsSCartActivity choose = ZoneCartTest.chooseScreen("g1", true);
		ZoneCartTest.pick(this, choose, "白色", "S");
		View plus = ZoneCartTest.row(this, (AbsListView) choose.findViewById(R.id.zone_goodslistview), R.id.model_add_num, null);
		plus.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		ExpandableListView cart = ZoneCartTest.cartTab();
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
		waitFor(() -> name.getText().toString().contains("王小明"));
		assertEquals("商品总数：2", ((TextView) confirm.findViewById(R.id.zone_goodsTotalNum_tv)).getText().toString());
		confirm.findViewById(R.id.order_now_pay).performClick();
		waitFor(() -> !store().list("orders").isEmpty()
				&& confirm.findViewById(R.id.zone_confirm_order_select_bottom_menu).getVisibility() == View.VISIBLE);
		JSONObject order = store().list("orders").get(store().list("orders").size() - 1);
		System.out.println("ORDER " + order);
		assertTrue(DPDatabase.getInstance(confirm).findAllByWhere(DPZoneScartModel.class, "userId = '1'").isEmpty());

		// the payment's answer (as the 99bill stand-in sends it when paid) is reported with payOrder
		Intent paid = new Intent(confirm, DPZoneOrderConfirmActivity.class);
		paid.putExtra("orderId", order.optString("orderId"));
		paid.putExtra("payResult", "1");
		controller.newIntent(paid);
		waitFor(() -> "paying".equals(order.optString("payState")));
	}
}
