/*
 * Robolectric tests for the chief activity's selection tab, where a ViewPager holds three
 * XListViews of goods: new, hot and sale. Expected rows are worked out from store()'s goods by
 * storeNames: keep "normal" goods (and only discounted ones for sale), sort them with NEWEST or
 * BEST_SELLING, then cut to a first page of 12. The actual rows are read by digging the goods list
 * out of each XListView and reading each row's title. openSelectionTab must run first in every
 * test, because it sets the chief field that swipeTo and list read. The tests cover list order,
 * keeping lists when pages switch, pull-down refresh (also after a pull made with no network),
 * footer paging and opening a good.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.huewu.pla.lib.internal.PLA_AdapterView;
import com.dravelia.buyer.huewu.pla.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The selection tab: new, hot and sale lists from the stand-in's selectionGoods. */
public class SelectionTest extends AppTest {

	/**
	 * Set by openSelectionTab. It stays null until then, so swipeTo and list may only be called
	 * after it.
	 */
	private DPChiefActivity chief;

	private DPChiefActivity openSelectionTab() {
		// setup() takes the activity through create, start and resume, so its views can be found
		// and clicked.
		chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		chief.findViewById(R.id.app_bottom_selection_layout).performClick();
		// The new list belongs to the tab's content, which appears after the click, so this waits
		// until the view exists before any test looks it up.
		waitFor(() -> chief.findViewById(R.id.fragment_selection_new_xlist) != null);
		return chief;
	}

	/** Swipes the pager to a page (a finished swipe selects the page as setCurrentItem does). */
	private void swipeTo(int page) {
		((ViewPager) chief.findViewById(R.id.fragment_selection_show_selection_vp)).setCurrentItem(page);
	}

	private XListView list(int id) {
		return (XListView) chief.findViewById(id);
	}

	/** The goods list inside an XListView (container: header, list, footer). */
	private static PLA_AdapterView<?> goodsOf(XListView xlv) {
		// This depends on the XListView's first child being a container whose child at index 1 is
		// the goods list, with the header before it and the footer after it. If that layout
		// changes, the casts fail.
		return (PLA_AdapterView<?>) ((ViewGroup) xlv.getChildAt(0)).getChildAt(1);
	}

	/** The goods' titles as the list shows them, in the adapter's order. */
	private static List<String> shown(XListView xlv) {
		List<String> names = new ArrayList<String>();
		PLA_AdapterView<?> goods = goodsOf(xlv);
		// This walks laid-out child views, not the adapter, so only rows that have views are
		// counted or read.
		for (int i = 0; i < goods.getChildCount(); i++) {
			names.add(((TextView) goods.getChildAt(i).findViewById(R.id.item_for_selection_list_good_title_tv)).getText().toString());
		}
		return names;
	}

	private static int count(XListView xlv) {
		return goodsOf(xlv).getChildCount();
	}

	/** Names of the first page of goods on sale in the given order. */
	private List<String> storeNames(boolean onlyDiscount, Comparator<JSONObject> order) {
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject g : store().list("goods")) {
			// optBoolean gives false when "discount" is missing, so with onlyDiscount such goods
			// are dropped.
			if ("normal".equals(g.optString("status")) && (!onlyDiscount || g.optBoolean("discount"))) {
				goods.add(g);
			}
		}
		goods.sort(order);
		List<String> ids = new ArrayList<String>();
		for (JSONObject g : goods) {
			ids.add(g.optString("goodName"));
		}
		// Math.min keeps subList in range when there are fewer than 12 names. For example, 20
		// matching goods give 12 names and 5 give all 5.
		return ids.subList(0, Math.min(12, ids.size()));
	}

	/**
	 * Descending string order of createTime. With the fixed-width "yyyy-MM-dd HH:mm:ss" form this
	 * is also newest-first in time, so "2099-01-01 00:00:00" comes before "2000-01-09 00:00:00".
	 */
	private static final Comparator<JSONObject> NEWEST = (a, b) -> b.optString("createTime").compareTo(a.optString("createTime"));
	/**
	 * Descending by sales, so the best seller comes first. A missing "sales" reads as 0.
	 */
	private static final Comparator<JSONObject> BEST_SELLING = (a, b) -> b.optInt("sales") - a.optInt("sales");

	@Test
	public void threeListsEachInItsOrder() {
		openSelectionTab();
		final XListView fresh = list(R.id.fragment_selection_new_xlist);
		waitFor(() -> count(fresh) > 0);
		assertEquals(storeNames(false, NEWEST), shown(fresh));

		// the header tab loads its list once: no good shows twice
		chief.findViewById(R.id.fragment_selection_hot_tv).performClick();
		final XListView hot = list(R.id.fragment_selection_hot_xlist);
		waitFor(() -> count(hot) > 0);
		// After the first rows appear, this waits one more second. A second load of the same page
		// would then have time to add duplicate rows before the comparison.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(storeNames(false, BEST_SELLING), shown(hot));

		// Page 2 of the pager is the sale list. It is reached by swiping, not by its header tab.
		swipeTo(2);
		final XListView sale = list(R.id.fragment_selection_sale_xlist);
		waitFor(() -> count(sale) > 0);
		assertEquals(storeNames(true, NEWEST), shown(sale));
	}

	@Test
	public void switchingBackKeepsTheLoadedListWithoutReloading() throws Exception {
		openSelectionTab();
		final XListView fresh = list(R.id.fragment_selection_new_xlist);
		waitFor(() -> count(fresh) > 0);
		List<String> first = shown(fresh);
		swipeTo(1);
		final XListView hot = list(R.id.fragment_selection_hot_xlist);
		waitFor(() -> count(hot) > 0);
		List<String> firstHot = shown(hot);

		// a newer good on the server: a reload would put it first
		JSONObject newest = new JSONObject(store().find("goods", "goodId", "g1").toString());
		// The 2099 createTime and 99999 sales put this good first in both the new and hot orders,
		// so any reload would show it at the top.
		newest.put("goodId", "g-new").put("goodName", "新上架").put("createTime", "2099-01-01 00:00:00").put("sales", 99999);
		store().list("goods").add(newest);
		swipeTo(0);
		swipeTo(1);
		// This goes back and forth between the pages, so each list is left and then shown again.
		swipeTo(0);
		// give a (wrong) reload time to come back
		long settled = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > settled);
		// The lists captured before the new good was added must be unchanged. Any reload would
		// have put the new good first.
		assertEquals(first, shown(fresh));
		assertEquals(firstHot, shown(hot));
	}

	@Test
	public void pullDownReloadsTheListFromPageOne() throws Exception {
		openSelectionTab();
		final XListView fresh = list(R.id.fragment_selection_new_xlist);
		waitFor(() -> count(fresh) > 0);
		JSONObject newest = new JSONObject(store().find("goods", "goodId", "g1").toString());
		newest.put("goodId", "g-new").put("goodName", "新上架").put("createTime", "2099-01-01 00:00:00");
		store().list("goods").add(newest);

		fresh.scrollTo(0, 0); // at the top (Robolectric is not in touch mode: a focused item may have scrolled it)
		long t = SystemClock.uptimeMillis();
		// The gesture is ACTION_DOWN at y=10, then 20 moves in 60px steps up to y=1200, then
		// ACTION_UP at 1200. All events share one time t.
		fresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 60) {
			fresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		fresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
		// Only a reload from page one can put the new good first, so this waits for exactly that.
		waitFor(() -> count(fresh) > 0 && "新上架".equals(shown(fresh).get(0)));
		// After the refresh, the whole first page matches the store's newest-first order, not just
		// its first row.
		assertEquals(storeNames(false, NEWEST), shown(fresh));
	}

	/** Pulls the list down from its top far enough to refresh. */
	private static void pullDown(XListView xlv) {
		// This is the same gesture as in pullDownReloadsTheListFromPageOne: first scroll to the
		// top, then drag 1190px downward.
		xlv.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 60) {
			xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	@Test
	public void aPullWithoutNetworkDoesNotStopLaterPulls() throws Exception {
		openSelectionTab();
		final XListView fresh = list(R.id.fragment_selection_new_xlist);
		waitFor(() -> count(fresh) > 0);
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network info, the first pull runs without a network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pullDown(fresh);
		// The saved network info is put back, so the second pull sees a network again.
		shadowOf(connectivity).setActiveNetworkInfo(network);

		JSONObject newest = new JSONObject(store().find("goods", "goodId", "g1").toString());
		newest.put("goodId", "g-new").put("goodName", "新上架").put("createTime", "2099-01-01 00:00:00");
		store().list("goods").add(newest);
		pullDown(fresh);
		// The test passes only if the pull made without network left the list able to refresh, so
		// that this second pull brings the new good to the top.
		waitFor(() -> count(fresh) > 0 && "新上架".equals(shown(fresh).get(0)));
	}

	@Test
	public void footerLoadsTheNextPage() throws Exception {
		// Adds 13 copies of g1 as old0 to old12. Each copy keeps g1's goodName.
		for (int i = 0; i < 13; i++) {
			JSONObject copy = new JSONObject(store().find("goods", "goodId", "g1").toString());
			// i % 9 + 1 gives a day from 1 to 9, so the date stays a valid fixed-width string. For
			// example, i=9 gives "2000-01-01" again.
			copy.put("goodId", "old" + i).put("createTime", "2000-01-0" + (i % 9 + 1) + " 00:00:00");
			store().list("goods").add(copy);
		}
		openSelectionTab();
		final XListView fresh = list(R.id.fragment_selection_new_xlist);
		waitFor(() -> count(fresh) == 12);
		// The footer is visible after a full page of 12 rows.
		assertEquals(View.VISIBLE, fresh.mFooterView.getVisibility()); // a full page: more may follow
		fresh.mFooterView.performClick();
		waitFor(() -> count(fresh) == 24);
		List<String> names = shown(fresh);
		// The first 12 rows still match the store's first page, so the second page was added after
		// them and did not replace them.
		assertEquals(storeNames(false, NEWEST), names.subList(0, 12));
		// Index 23 is the last row of the second page. Every added copy carries g1's goodName, so
		// this holds whichever copy lands there.
		assertEquals(store().find("goods", "goodId", "g1").optString("goodName"), names.get(23));
		assertEquals(View.VISIBLE, fresh.mFooterView.getVisibility());
		fresh.mFooterView.performClick();
		waitFor(() -> count(fresh) == 25);
		// The third page adds only one row, for 25 in total.
		assertEquals(View.GONE, fresh.mFooterView.getVisibility()); // the last page was not full
	}

	@Test
	public void goodOpensItsDetail() {
		openSelectionTab();
		final XListView fresh = list(R.id.fragment_selection_new_xlist);
		waitFor(() -> goodsOf(fresh).getChildCount() > 0);
		PLA_AdapterView<?> goods = goodsOf(fresh);
		// Clicks position 0 with id 0 through the list's item click path, as a tap on the first
		// row would.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		// The shadow records the intent passed to startActivity, since no activity is really
		// launched.
		Intent next = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPGoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g11", next.getStringExtra("goodId")); // the newest seeded good
	}
}
