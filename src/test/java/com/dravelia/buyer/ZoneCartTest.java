/*
 * Drives the wholesale zone's colour/size chooser and its cart under Robolectric, and checks
 * quantities, totals and toasts. Each test logs in and opens the chooser from a good's detail with
 * chooseScreen. It taps colours and sizes with pick, raises the top chosen row with more, taps
 * add-to-cart, and then reads the zone chief's cart tab opened by cartTab. The row, checkBox and
 * texts helpers only search rows the lists currently hold as child views, so a group must be
 * expanded and the main looper idled before reading. The static helpers are shared with the order
 * tests, which pass their own AppTest to row and pick so it does the waiting.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPZoneShoppingcartActivity;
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
		// A one-element array lets the lambda hand the matching view back, since a lambda cannot
		// assign a local variable; it is still null if waitFor returns without a match.
		final View[] found = new View[1];
		test.waitFor(() -> {
			// Only the list's attached child views are searched, so a row in a collapsed group or
			// outside the attached children is never found; the first match in child order wins.
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(id);
				// A null text accepts the first row that has the id; otherwise the view is cast to
				// TextView, so passing text for a non-text id fails with ClassCastException.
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
	static DPGoodsSCartActivity chooseScreen(String goodId) {
		Intent detail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DPZoneGoodsDetailsActivity.class);
		detail.putExtra("goodId", goodId);
		detail.putExtra("goodType", "sell");
		// The detail is fully set up so its add-to-cart button is wired before the click.
		DPZoneGoodsDetailsActivity details = Robolectric.buildActivity(DPZoneGoodsDetailsActivity.class, detail).setup().get();
		details.findViewById(R.id.zone_details_addscart).performClick();
		// The click only records the chooser's intent; the chooser is then built from that same
		// intent, so it gets whatever extras the detail put in it.
		Intent choose = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(DPGoodsSCartActivity.class, choose).setup().get();
	}

	/** Picks colour, then its sizes, on the colour/size screen. */
	static void pick(AppTest test, DPGoodsSCartActivity choose, String color, String... sizes) {
		AbsListView colors = (AbsListView) choose.findViewById(R.id.zone_goods_color_gridview);
		// The colour is tapped and its click processed before the size grid is read, so the sizes
		// tapped are those shown for that colour.
		row(test, colors, R.id.model_but, color).performClick();
		// Idling the main looper runs the work the click posted, such as an adapter refresh,
		// before the next lookup.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AbsListView sizeGrid = (AbsListView) choose.findViewById(R.id.zone_goods_size_gridview);
		for (String size : sizes) {
			// Each size tap adds one row at quantity 1 to the chosen list, so pick(白色, S, M) and
			// then pick(黑色, S) give three rows of 1.
			row(test, sizeGrid, R.id.model_but, size).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** Taps + times times on the chosen list's top row (the last size picked), which must be colour/size. */
	void more(DPGoodsSCartActivity choose, String color, String size, int times) {
		AbsListView chosen = (AbsListView) choose.findViewById(R.id.zone_goodslistview);
		for (int t = 0; t < times; t++) {
			View top = row(this, chosen, R.id.model_lin, null);
			// Compares the colour and size texts joined, for example 黑色 + S, so a tap on the wrong
			// row fails here rather than later in the totals.
			assertEquals(color + size, ((TextView) top.findViewById(R.id.model_color)).getText().toString()
					+ ((TextView) top.findViewById(R.id.model_size)).getText());
			// Each tap adds 1: after pick(黑色, S) and more(黑色, S, 2), that row holds 3.
			top.findViewById(R.id.model_add_num).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** The zone chief's cart tab, first shop expanded. */
	static ExpandableListView cartTab() {
		return cartTab(Robolectric.buildActivity(DPZoneChiefActivity.class, ZoneTest.zoneFromHome()).setup().get());
	}

	static ExpandableListView cartTab(DPZoneChiefActivity chief) {
		// Tapping the bottom cart tab brings in the cart view, and idling lets it load before the
		// list is looked up.
		chief.findViewById(R.id.zone_app_bottom_cart_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ExpandableListView cart = (ExpandableListView) chief.findViewById(R.id.zone_list);
		// Only the first shop group is expanded, so goods of other shops stay out of row, texts
		// and checkBox.
		cart.expandGroup(0);
		return cart;
	}

	@Test
	public void coloursAndSizesGoInTheZoneCartInQuantity() throws Exception {
		loggedIn();
		DPGoodsSCartActivity choose = chooseScreen("g1");
		// 白色 S, 白色 M and 黑色 S each start at 1, and 黑色 S gets 2 more, giving 1 + 1 + 3 = 5 pieces.
		pick(this, choose, "白色", "S", "M");
		pick(this, choose, "黑色", "S");
		more(choose, "黑色", "S", 2);
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		// A successful add closes the chooser.
		assertTrue(choose.isFinishing());

		ExpandableListView cart = cartTab();
		assertEquals("数量：5", ((TextView) row(this, cart, R.id.zone_expand_child_num, null)).getText().toString());
		assertEquals("数量：5", ((TextView) row(this, cart, R.id.zone_expand_child_bottom_num, null)).getText().toString());
		// The shop's total 295.0 is 5 × 59, the same g1 unit price the next test's 4*59 sum uses.
		assertEquals("295.0", ((TextView) row(this, cart, R.id.zone_expand_child_bottom_total, null)).getText().toString());

		// the good's detail opens the same cart on its own screen
		Intent detail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DPZoneGoodsDetailsActivity.class);
		detail.putExtra("goodId", "g1");
		DPZoneGoodsDetailsActivity details = Robolectric.buildActivity(DPZoneGoodsDetailsActivity.class, detail).setup().get();
		// On the detail, zone_custom_right starts the separate cart screen, which must read the
		// same stored cart.
		details.findViewById(R.id.zone_custom_right).performClick();
		DPZoneShoppingcartActivity own = Robolectric.buildActivity(DPZoneShoppingcartActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ExpandableListView ownCart = (ExpandableListView) own.findViewById(R.id.zone_list);
		// As on the tab, the first group is expanded before its rows can be found.
		ownCart.expandGroup(0);
		assertEquals("数量：5", ((TextView) row(this, ownCart, R.id.zone_expand_child_num, null)).getText().toString());
	}

	/** The latest toast's text (the app's own toasts carry it in a custom view). */
	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// Toasts that carry a view are read from its toastText child; a toast with no view, or no
		// toast at all, falls back to ShadowToast's text.
		if (t != null && t.getView() != null) {
			return ((TextView) t.getView().findViewById(R.id.toastText)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The check box of the index-th good row shown in the cart. */
	static View checkBox(ExpandableListView cart, int index) {
		for (int i = 0; i < cart.getChildCount(); i++) {
			View v = cart.getChildAt(i).findViewById(R.id.zone_expand_child_check);
			// index-- compares before it decrements, so only rows holding a check box are counted:
			// index 1 skips the first such row and returns the second, and null comes back if
			// there are fewer.
			if (v != null && index-- == 0) {
				return v;
			}
		}
		return null;
	}

	/** Texts of the view id in the cart's visible rows, in order. */
	static String texts(ExpandableListView cart, int id) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < cart.getChildCount(); i++) {
			View v = cart.getChildAt(i).findViewById(id);
			if (v != null) {
				// Each text is followed by ';', so rows of 4 and 1 give "数量：4;数量：1;", and no
				// matching rows give an empty string.
				out.append(((TextView) v).getText()).append(';');
			}
		}
		return out.toString();
	}

	@Test
	public void choosingRulesNothingChosenAndOverStock() throws Exception {
		loggedIn();
		DPGoodsSCartActivity choose = chooseScreen("g1");
		// Only waits until the size grid shows S, without tapping it, so nothing is chosen when
		// add-to-cart is tapped.
		row(this, (AbsListView) choose.findViewById(R.id.zone_goods_size_gridview), R.id.model_but, "S");
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		assertEquals("请选择商品数量", ShadowToast.getTextOfLatestToast());

		pick(this, choose, "白色", "S");
		EditText num = (EditText) row(this, (AbsListView) choose.findViewById(R.id.zone_goodslistview), R.id.model_num, null);
		num.setText("161"); // g1 holds 160 in all
		// The DONE action commits the typed 161 to the row's quantity before add-to-cart compares
		// it with the stock.
		num.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		// This message comes as a view-carrying toast, so toast() reads it rather than
		// ShadowToast's text.
		assertEquals("商品数量请勿超过库存量", toast());
		// A rejected add leaves the chooser open.
		assertTrue(!choose.isFinishing());
	}

	@Test
	public void cartAddsUpSkusPerGoodGroupsByShopAndTotalsCheckedGoods() throws Exception {
		loggedIn();
		DPGoodsSCartActivity choose = chooseScreen("g1");
		pick(this, choose, "白色", "S");
		// First add: 白色 S at 1 + 1 = 2.
		more(choose, "白色", "S", 1);
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		choose = chooseScreen("g1");
		// The second add brings 白色 S 1 and 白色 M 1, so g1 reaches 2 + 1 + 1 = 4, shown as one row.
		pick(this, choose, "白色", "S", "M");
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		choose = chooseScreen("g2");
		pick(this, choose, "米白", "L");
		choose.findViewById(R.id.zone_scart_addscart).performClick();
		// g5 belongs to another shop and forms the second group, which cartTab leaves collapsed,
		// so its row is absent from the texts below.
		choose = chooseScreen("g5");
		pick(this, choose, "白色", "M");
		choose.findViewById(R.id.zone_scart_addscart).performClick();

		ExpandableListView cart = cartTab();
		// Waits for the bottom bar row so the cart has loaded before its groups are counted.
		row(this, cart, R.id.zone_expand_child_bottom_num, null);
		assertEquals(2, cart.getExpandableListAdapter().getGroupCount());
		// g1: 白色S 2+1, 白色M 1 -> one row of 4; g2 one row of 1; total 4*59 + 89
		assertEquals("数量：4;数量：1;", texts(cart, R.id.zone_expand_child_num));
		assertEquals("数量：5;", texts(cart, R.id.zone_expand_child_bottom_num));
		assertEquals("325.0;", texts(cart, R.id.zone_expand_child_bottom_total));

		// unchecking g2 leaves only g1 in the totals; unchecking g1 too leaves nothing to settle
		checkBox(cart, 1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("数量：4;", texts(cart, R.id.zone_expand_child_bottom_num));
		// Without g2's 89, the total is 4 × 59 = 236.
		assertEquals("236.0;", texts(cart, R.id.zone_expand_child_bottom_total));
		checkBox(cart, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With nothing checked, the settle button shows this toast instead of starting an order.
		row(this, cart, R.id.zone_expand_child_bottom_sub, null).performClick();
		assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());

		// deleting the checked g2 keeps g1 in the stored cart, unchecked
		checkBox(cart, 1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row(this, cart, R.id.zone_expand_child_bottom_delete, null).performClick();
		// A new chief and cart tab read the stored cart afresh.
		ExpandableListView after = cartTab();
		row(this, after, R.id.zone_expand_child_bottom_num, null);
		assertEquals("数量：4;", texts(after, R.id.zone_expand_child_num));
		// g1's row remains with 4 pieces, but it was left unchecked, so the total is 0.0.
		assertEquals("0.0;", texts(after, R.id.zone_expand_child_bottom_total));
	}

	@Test
	public void editingACartGoodReplacesItsQuantities() throws Exception {
		loggedIn();
		DPGoodsSCartActivity choose = chooseScreen("g1");
		pick(this, choose, "白色", "S");
		choose.findViewById(R.id.zone_scart_addscart).performClick();

		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, ZoneTest.zoneFromHome()).setup().get();
		ExpandableListView cart = cartTab(chief);
		// The edit button starts the chooser for this cart row; that intent is kept so its result
		// can be handed back to the chief.
		row(this, cart, R.id.zone_expand_child_edit, null).performClick();
		Intent edit = shadowOf(chief).getNextStartedActivity();
		DPGoodsSCartActivity editing = Robolectric.buildActivity(DPGoodsSCartActivity.class, edit).setup().get();
		// The row starts at the stored 1, so two taps make 3.
		more(editing, "白色", "S", 2);
		editing.findViewById(R.id.zone_scart_addscart).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(editing).getResultCode());

		// Activities built separately get no results from each other, so the chooser's RESULT_OK
		// is handed to the chief by hand; the group is expanded again before its row is read.
		shadowOf(chief).receiveResult(edit, android.app.Activity.RESULT_OK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		cart.expandGroup(0);
		assertEquals("数量：3", ((TextView) row(this, cart, R.id.zone_expand_child_num, null)).getText().toString());
	}
}
