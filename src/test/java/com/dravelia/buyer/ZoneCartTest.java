package com.dravelia.buyer;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zone cart: colours and sizes put in the cart in quantity, and the cart's rules. */
public class ZoneCartTest extends AppTest {

	/** Waits for the view id in list's rows whose text is text (null: any) and returns it. */
	static View row(AppTest test, final AbsListView list, final int id, final String text) {
		final View[] found = new View[1];
		test.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && (text == null || text.equals(((TextView) v).getText().toString()))) {
					found[0] = v;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The good's detail as the shop's goods grid opens it; its add-to-cart button opens the colour/size screen. */
	static DPGoodsSCartActivity chooseScreen(String goodId, boolean scart) {
		Intent detail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DPZoneGoodsDetailsActivity.class);
		detail.putExtra("goodId", goodId);
		detail.putExtra("goodType", "sell");
		DPZoneGoodsDetailsActivity details = Robolectric.buildActivity(DPZoneGoodsDetailsActivity.class, detail).setup().get();
		details.findViewById(scart ? R.id.zone_details_addscart : R.id.zone_details_buy).performClick();
		Intent choose = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(DPGoodsSCartActivity.class, choose).setup().get();
	}

	/** Picks colour, then its sizes, on the colour/size screen. */
	void pick(DPGoodsSCartActivity choose, String color, String... sizes) {
		AbsListView colors = (AbsListView) choose.findViewById(R.id.zone_goods_color_gridview);
		row(this, colors, R.id.model_but, color).performClick();
		AbsListView sizeGrid = (AbsListView) choose.findViewById(R.id.zone_goods_size_gridview);
		for (String size : sizes) {
			row(this, sizeGrid, R.id.model_but, size).performClick();
		}
	}

	/** Taps + times times on the chosen list's top row (the last size picked), which must be colour/size. */
	void more(DPGoodsSCartActivity choose, String color, String size, int times) {
		AbsListView chosen = (AbsListView) choose.findViewById(R.id.zone_goodslistview);
		for (int t = 0; t < times; t++) {
			View top = row(this, chosen, R.id.model_lin, null);
			assertEquals(color + size, ((TextView) top.findViewById(R.id.model_color)).getText().toString()
					+ ((TextView) top.findViewById(R.id.model_size)).getText());
			top.findViewById(R.id.model_add_num).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** The zone chief's cart tab, first shop expanded. */
	ExpandableListView cartTab() {
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, ZoneTest.zoneFromHome()).setup().get();
		chief.findViewById(R.id.zone_app_bottom_cart_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ExpandableListView cart = (ExpandableListView) chief.findViewById(R.id.zone_list);
		cart.expandGroup(0);
		return cart;
	}

	@Test
	public void coloursAndSizesGoInTheZoneCartInQuantity() throws Exception {
		loggedIn();
		DPGoodsSCartActivity choose = chooseScreen("g1", true);
		pick(choose, "白色", "S", "M");
		pick(choose, "黑色", "S");
		more(choose, "黑色", "S", 2);
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		assertTrue(choose.isFinishing());

		ExpandableListView cart = cartTab();
		assertEquals("数量：5", ((TextView) row(this, cart, R.id.zone_expand_child_num, null)).getText().toString());
		assertEquals("数量：5", ((TextView) row(this, cart, R.id.zone_expand_child_bottom_num, null)).getText().toString());
		assertEquals("295.0", ((TextView) row(this, cart, R.id.zone_expand_child_bottom_total, null)).getText().toString());
	}
}
