/*
 * Drives the goods detail screen for good g1 under Robolectric, then the colour and size choice
 * screen it opens, and checks which screens get started, what lands in the local database and what
 * the latest toast says. Tests begin with openDetail, which builds the detail activity with the
 * goodId extra and waits until the description shows G1, so the detail reply has arrived.
 * openChoice clicks a detail button, asserts that the next started intent targets the choice
 * screen, and builds that screen from the same intent. The grid helpers build item views straight
 * from the adapters, so rows are found whether or not they were laid out. skuRulesAndStockChecks
 * edits the sku array in store() both before and during the test, so the order of its edits and
 * taps matters.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPAddToCartAndDirectBuyActivity;
import com.dravelia.buyer.activity.homepage.DPFloatLayerForChiefCoverActivity;
import com.dravelia.buyer.activity.homepage.DPGoodBigPictureActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailShareManagerFloatLayer;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSOrderConfirmActivity;
import com.dravelia.buyer.activity.shoppingcart.DPShoppingcartActivity;
import com.dravelia.buyer.datamodel.DPDBModelForCollectGoods;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.util.DPDatabase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail, choosing SKUs and quantity (stock on the stand-in), the cart, buying at once, float layers. */
public class GoodsDetailTest extends AppTest {

	/**
	 * Name of g1 as the detail screen shows it. openDetail waits on it to know the detail data has
	 * loaded.
	 */
	private static final String G1 = "纯棉圆领短袖T恤 女款";


	@Test
	public void detailShowsTheStandInsGoodItsMenuAndPictures() {
		DPGoodsDetailActivity detail = openDetail();
		// The price is expected with the yuan sign and two decimals.
		assertEquals("￥59.00", text(detail, R.id.activity_dpgoods_detail_true_price_tv));
		assertEquals("晴川女装旗舰店", text(detail, R.id.activity_dpgoods_detail_shop_naem_tv));

		detail.onOptionsItemSelected(new RoboMenuItem(R.id.goto_shopcart));
		// getNextStartedActivity pops one intent at a time, so the cart intent has to be taken
		// here before the picture click, or the next check would read the cart intent.
		assertEquals(DPShoppingcartActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		// a picture opens the big pictures
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.activity_dpgoods_detail_goods_images_VP);
		// The pager gets its pages only after the images are set up, so the click waits for a
		// first child.
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent big = nextStarted(detail);
		assertEquals(DPGoodBigPictureActivity.class.getName(), big.getComponent().getClassName());
		// The big-picture intent carries the pictures as a string array list. Three are expected
		// for g1.
		assertEquals(3, big.getStringArrayListExtra("goodImages").size());
		// Building the picture screen from the captured intent checks that the extra reaches its
		// pager adapter.
		Activity pictures = Robolectric.buildActivity(DPGoodBigPictureActivity.class, big).setup().get();
		ViewPager bigPager = (ViewPager) pictures.findViewById(R.id.activity_dpgoods_bit_picture_goods_images_VP);
		assertEquals(3, bigPager.getAdapter().getCount());
	}

	@Test
	public void collectingAGoodNeedsALoginAndStoresItLocally() throws Exception {
		DPGoodsDetailActivity detail = openDetail();
		View collect = detail.findViewById(R.id.activity_dpgoods_detail_collect_rl);
		// Nobody is logged in yet, so the tap only opens the login screen and stores nothing.
		collect.performClick();
		assertEquals(DPLoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		// After loggedIn the same view toggles collection, and both the label and the DPDatabase
		// rows follow each tap.
		loggedIn();
		collect.performClick();
		assertEquals(detail.getString(R.string.collected), text(detail, R.id.activity_dpgoods_detail_collect_or_not_tv));
		// Exactly one saved row is expected, holding the good's id and name.
		List<DPDBModelForCollectGoods> saved = DPDatabase.getInstance(detail).findAll(DPDBModelForCollectGoods.class);
		assertEquals(1, saved.size());
		assertEquals("g1", saved.get(0).getGoodId());
		assertEquals(G1, saved.get(0).getGoodName());

		// a second tap takes it out again
		collect.performClick();
		assertEquals(detail.getString(R.string.collect), text(detail, R.id.activity_dpgoods_detail_collect_or_not_tv));
		// Taking the good out deletes its row, so the table is empty again.
		assertTrue(DPDatabase.getInstance(detail).findAll(DPDBModelForCollectGoods.class).isEmpty());
	}

	@Test
	public void choosingASkuAndQuantityAddsThemToTheCart() throws Exception {
		loggedIn();
		DPAddToCartAndDirectBuyActivity choose = openChoice(R.id.activity_dpgoods_detail_add_to_cart_btn);
		// Colour is tapped before size. tap idles the main looper so the click handler's posted
		// work runs before the next step.
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_color_ngv, "黑色");
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_size_ngv, "S");
		final AbsListView chosen = (AbsListView) choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellected_goods_ngv);
		// The chosen list fills after the taps are handled, so the test polls until it holds a
		// single row of size S.
		waitFor(() -> texts(chosen, R.id.model_size).equals(Arrays.asList("S")));
		// row builds the first row's view from the adapter, and the idle lets the plus button's
		// update reach the list.
		row(chosen, 0).findViewById(R.id.model_add_num).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A chosen SKU starts at quantity 1, so one tap on plus gives 2.
		assertEquals("2", texts(chosen, R.id.model_num).get(0));

		// From the add-to-cart button, the bottom button saves to the cart, shows the confirming
		// toast and finishes the screen.
		choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_bottom_btn).performClick();
		assertEquals(choose.getString(R.string.add_goods_to_shopping_cart), toast());
		assertTrue(choose.isFinishing());
		List<DPScartModel> cart = DPDatabase.getInstance(choose).findAll(DPScartModel.class);
		assertEquals(1, cart.size());
		String items = cart.get(0).getScartInfos();
		// Only BK-S was chosen, so BK-M must not appear in the stored text. The first argument
		// puts the whole text into any failure message.
		assertTrue(items, items.contains("QC1001-BK-S"));
		assertFalse(items, items.contains("QC1001-BK-M"));
	}

	@Test
	public void buyingAtOnceGoesToTheOrderConfirmation() throws Exception {
		loggedIn();
		// Opened from the buy button, the same screen's bottom button starts the order
		// confirmation instead of filling the cart.
		DPAddToCartAndDirectBuyActivity choose = openChoice(R.id.activity_dpgoods_detail_buying_btn);
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_color_ngv, "白色");
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_size_ngv, "M");
		final AbsListView chosen = (AbsListView) choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellected_goods_ngv);
		waitFor(() -> chosen.getAdapter().getCount() == 1);
		choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_bottom_btn).performClick();
		Intent confirm = nextStarted(choose);
		assertEquals(DPSOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// Buying at once writes nothing to the cart table.
		assertTrue(DPDatabase.getInstance(choose).findAll(DPScartModel.class).isEmpty());
	}

	/**
	 * DPSkuDataFilter: SKUs grouped by colour with the colour's stock summed, a colour without stock can't be
	 * chosen, the chosen SKUs newest first; a size without stock can't be chosen; the quantity is held to the
	 * stock the stand-in reports at the time of choosing.
	 */
	@Test
	public void skuRulesAndStockChecks() throws Exception {
		// The sku entries at indices 0 to 2 are set to zero before openChoice, so the first load
		// already sees no stock for that colour.
		JSONArray skus = store().find("goods", "goodId", "g1").getJSONArray("sku");
		for (int i = 0; i < 3; i++) {
			skus.getJSONObject(i).put("inventory", 0); // 白色 all sold out
		}
		DPAddToCartAndDirectBuyActivity choose = openChoice(R.id.activity_dpgoods_detail_add_to_cart_btn);
		final AbsListView colours = (AbsListView) choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellect_color_ngv);
		// button rebuilds the grid item from the adapter, so its clickable flag shows the
		// adapter's rule for a colour without stock.
		assertFalse(button(colours, "白色").isClickable());
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_color_ngv, "黑色");
		// goodInventoryTv is read straight from the activity and shows the chosen colour's stock
		// summed over its SKUs.
		assertEquals("库存:49", choose.goodInventoryTv.getText().toString());

		// BK-L has no stock: tapping it chooses nothing, and the button asks for a choice
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_size_ngv, "L");
		final AbsListView chosen = (AbsListView) choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_sellected_goods_ngv);
		// Zero rows confirms that the L tap chose nothing.
		assertEquals(0, chosen.getAdapter().getCount());
		choose.findViewById(R.id.activity_dpadd_to_cart_and_direct_buy_bottom_btn).performClick();
		assertEquals(choose.getString(R.string.please_color_and_size), toast());

		// the stand-in now holds 1 of BK-S: the check on choosing brings that stock in
		skus.getJSONObject(3).put("inventory", 1);
		// Tapping S sends a stock check. The wait reads skuDataFilter's model at index 3 until it
		// holds the new value 1.
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_size_ngv, "S");
		waitFor(() -> choose.skuDataFilter.getSkuModels().get(3).getInventory() == 1);
		tap(choose, R.id.activity_dpadd_to_cart_and_direct_buy_sellect_size_ngv, "M");
		waitFor(() -> texts(chosen, R.id.model_size).size() == 2);
		// M was chosen after S and the newest comes first, so the order is M then S.
		assertEquals(Arrays.asList("M", "S"), texts(chosen, R.id.model_size));
		// Row 1 is S, whose stock is now 1. Raising it to 2 would exceed that stock, so a toast
		// refuses and both quantities stay 1.
		row(chosen, 1).findViewById(R.id.model_add_num).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("库存不足", toast());
		assertEquals(Arrays.asList("1", "1"), texts(chosen, R.id.model_num));
	}

	@Test
	public void floatLayersOpenFromTheirIntentsAndClose() {
		Activity cover = Robolectric.buildActivity(DPFloatLayerForChiefCoverActivity.class).setup().get();
		cover.findViewById(R.id.first_into_app_index_show_rl).performClick();
		// A single tap on the cover layer's overlay finishes it.
		assertTrue(cover.isFinishing());

		// as WebJsInterface.share starts it
		Activity share = Robolectric.buildActivity(DPGoodsDetailShareManagerFloatLayer.class).setup().get();
		share.findViewById(R.id.goods_list_manager_float_share_to_wechat_friends_ll).performClick();
		assertTrue(share.isFinishing());
		// The share layer hands its choice back to the caller through the operate extra of a
		// RESULT_OK result.
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertEquals("wechatFriends", shadowOf(share).getResultIntent().getStringExtra("operate"));

		// A fresh instance is built because the first one has already finished.
		Activity cancelled = Robolectric.buildActivity(DPGoodsDetailShareManagerFloatLayer.class).setup().get();
		cancelled.findViewById(R.id.goods_list_manager_float_cancel_btn_tv).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	// ---------------------------------------------------------------- helpers

	/** g1's detail, as the goods list opens it. */
	@Test
	public void theSecondPageLoadsThePictureDetailOnceAndShowsBackToTop() {
		DPGoodsDetailActivity detail = openDetail();
		View container = detail.findViewById(R.id.activity_dpgoods_detail_scrollview_container);
		View backToTop = detail.findViewById(R.id.activity_dpgoods_detail_goback_top_rl);
		final ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.activity_dpgoods_detail_more_detail_container_ll);
		// The picture-detail container starts empty and fills only after the pull up to the second
		// page.
		assertEquals(0, pictures.getChildCount());

		// Scrolls the top scroll view far down, so the following pull up is read as a move to the
		// second page.
		detail.findViewById(R.id.activity_dpgoods_detail_top_scrollview_vsv).scrollTo(0, 100000);
		pullUp(container);
		waitFor(() -> pictures.getChildCount() > 0);
		assertEquals(View.VISIBLE, backToTop.getVisibility());
		// The count is kept so the second pull can be checked not to load the pictures again.
		int loaded = pictures.getChildCount();

		backToTop.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second of idle time covers the return to the first page, after which back-to-top is
		// hidden.
		assertEquals(View.GONE, backToTop.getVisibility());
		pullUp(container);
		assertEquals(View.VISIBLE, backToTop.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The same child count after the second pull shows the pictures were loaded only once.
		assertEquals(loaded, pictures.getChildCount());
	}

	/** Drags up across the container's whole height, then lets it settle. */
	private static void pullUp(View container) {
		// Starts in the middle, 5 pixels above the bottom edge. Each of the 20 moves rises y/20,
		// so the last move reaches 0: a height of 805 gives y = 800 and steps of 40.
		long t = SystemClock.uptimeMillis();
		float x = container.getWidth() / 2f;
		float y = container.getHeight() - 5;
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - i * y / 20, 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
		// Idling one second after the release lets scrolling and posted work settle before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private DPGoodsDetailActivity openDetail() {
		// The explicit intent carries the single extra goodId = g1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPGoodsDetailActivity.class);
		intent.putExtra("goodId", "g1");
		final DPGoodsDetailActivity detail = Robolectric.buildActivity(DPGoodsDetailActivity.class, intent).setup().get();
		waitFor(() -> G1.equals(text(detail, R.id.activity_dpgoods_detail_good_description_tv)));
		return detail;
	}

	/** The choice screen as g1's detail opens it from the given button. */
	private DPAddToCartAndDirectBuyActivity openChoice(int buttonId) {
		DPGoodsDetailActivity detail = openDetail();
		detail.findViewById(buttonId).performClick();
		// Reusing the detail screen's own intent keeps whichever mode that button chose, add to
		// cart or buy at once.
		Intent intent = nextStarted(detail);
		assertEquals(DPAddToCartAndDirectBuyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DPAddToCartAndDirectBuyActivity.class, intent).setup().get();
	}

	/** The text of the latest toast (DPUIUtils shows its toasts with their own view). */
	private static String toast() {
		// If no toast was shown, or its view lacks toastText, this throws a NullPointerException.
		// Callers expect a toast to exist.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	private static Intent nextStarted(Activity activity) {
		// Returns the oldest started intent not yet taken, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the grid button showing the text, then lets the screen's handler run. */
	private void tap(Activity activity, int gridId, String label) {
		button((AbsListView) activity.findViewById(gridId), label).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View button(AbsListView grid, String label) {
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item view is built fresh without a recycled view. The first model_but whose
			// text matches exactly is returned, and no match fails the test.
			TextView button = (TextView) adapter.getView(i, null, grid).findViewById(R.id.model_but);
			if (label.equals(button.getText().toString())) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static View row(AbsListView list, int position) {
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	private static List<String> texts(AbsListView list, int id) {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// A null adapter yields an empty list instead of an error, so waitFor can poll before the
		// list has an adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			result.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return result;
	}
}
