/*
 * Walks the wholesale zone's screens under Robolectric. The home screen's shortcut leads to the
 * zone chief, and its type grid, shop lists, shop page, goods search and goods detail are each
 * built from the intent the screen before it started. zoneFromHome and tapFirst carry that chain:
 * tapFirst waits for the first row with a click listener and returns the intent its tap started.
 * Other tests change store() data before opening screens, cut the network or point the API base at
 * a closed port to check offline and failed loads, and recreate the chief to count its fragments.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPShopListActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsSearchActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneShopActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wholesale zone: from the home tab's zone shortcut to types, shops, goods and a good's detail. */
public class ZoneTest extends AppTest {

	/** Opens the zone the way a user does: the home tab's zone shortcut, logged in. */
	static Intent zoneFromHome() {
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		chief.findViewById(R.id.fragment_index_for_freshscrollview_dravelia_circle_tv).performClick();
		// The shortcut's tap only records the started intent; when the user is logged out, that
		// intent targets the login screen instead of the zone.
		return shadowOf(chief).getNextStartedActivity();
	}

	/** Waits for the first row of a list or grid with a clickable view clickId (0: the row), taps it, returns the started intent. */
	static Intent tapFirst(AppTest test, Activity activity, final AbsListView list, final int clickId) {
		final View[] row = new View[1];
		test.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// A clickId of 0 makes the row itself the target; otherwise the target is the
				// row's child with that id.
				View target = clickId == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(clickId);
				// Targets without a click listener are skipped, and the first row in child order
				// that has one is used.
				if (target != null && target.hasOnClickListeners()) {
					row[0] = target;
					return true;
				}
			}
			return false;
		});
		// If waitFor returns without a match, row[0] is null and this throws NullPointerException.
		row[0].performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void zoneIndexTypeShopsGoodsAndDetail() throws Exception {
		loggedIn();
		Intent zone = zoneFromHome();
		assertEquals(DPZoneChiefActivity.class.getName(), zone.getComponent().getClassName());
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, zone).setup().get();
		AbsListView types = (AbsListView) chief.findViewById(R.id.zone_index_all_grid);
		// 0 taps the first type cell itself, which opens that type's shop list.
		Intent shopList = tapFirst(this, chief, types, 0);
		assertEquals(DPShopListActivity.class.getName(), shopList.getComponent().getClassName());
		assertEquals("女装", shopList.getStringExtra("typeName"));

		DPShopListActivity shops = Robolectric.buildActivity(DPShopListActivity.class, shopList).setup().get();
		// Shop rows are tapped on zone_model_lin, and shop grid cells below on
		// zone_model_icon_lin.
		Intent shop = tapFirst(this, shops, (AbsListView) shops.findViewById(R.id.zone_shoplistview), R.id.zone_model_lin);
		assertEquals(DPZoneShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("s1", shop.getStringExtra("shopId"));

		DPZoneShopActivity shopScreen = Robolectric.buildActivity(DPZoneShopActivity.class, shop).setup().get();
		Intent detail = tapFirst(this, shopScreen, (AbsListView) shopScreen.findViewById(R.id.zone_soldgridview),
				R.id.zone_model_icon_lin);
		assertEquals(DPZoneGoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());

		DPZoneGoodsDetailsActivity details = Robolectric.buildActivity(DPZoneGoodsDetailsActivity.class, detail).setup().get();
		final TextView price = (TextView) details.findViewById(R.id.zone_goods_datails_price);
		// The null check allows for a layout without the price view; the wait polls until the
		// price text has loaded.
		waitFor(() -> price != null && price.getText().length() > 0);
		assertTrue(price.getText().length() > 0);
	}

	@Test
	public void searchFindsAGood() throws Exception {
		loggedIn();
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, zoneFromHome()).setup().get();
		chief.findViewById(R.id.zone_custom_right).performClick();
		Intent search = shadowOf(chief).getNextStartedActivity();
		DPZoneGoodsSearchActivity searching = Robolectric.buildActivity(DPZoneGoodsSearchActivity.class, search).setup().get();
		EditText box = (EditText) searching.findViewById(R.id.zone_goods_search);
		shadowOf(searching).setCurrentFocus(box); // the user typed in the box
		// Two space-separated words still lead to g3.
		box.setText("收腰 连衣裙");
		searching.findViewById(R.id.zone_goods_search_text).performClick();
		AbsListView list = (AbsListView) searching.findViewById(R.id.zone_searchlistview);
		Intent detail = tapFirst(this, searching, list, R.id.zone_model_lin);
		assertEquals("g3", detail.getStringExtra("goodId"));
		// list.findViewById returns the first title view in the list, which must belong to the
		// good found.
		TextView title = (TextView) list.findViewById(R.id.zone_model_title);
		assertTrue(title.getText().toString().contains("碎花收腰连衣裙"));
	}

	/** Shop names shown in a shop list. */
	static String shopNames(AbsListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without zone_model_text add nothing, and each name is followed by ';'.
			View v = list.getChildAt(i).findViewById(R.id.zone_model_text);
			if (v != null) {
				out.append(((TextView) v).getText()).append(';');
			}
		}
		return out.toString();
	}

	@Test
	public void myTypesListOnlyTheBuyersSellersAllTypesEveryShop() throws Exception {
		loggedIn();
		// The change is made on the store's own object before the chief and its lists load.
		store().find("goods", "goodId", "g5").put("typeId", "t111"); // 北岸男装 (not the buyer's seller) now sells 女装 too
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, zoneFromHome()).setup().get();
		Intent mine = tapFirst(this, chief, (AbsListView) chief.findViewById(R.id.zone_index_my_list), R.id.zone_model_icon_lin);
		// The buyer's-supplier list is opened with method "mysupplier".
		assertEquals("mysupplier", mine.getStringExtra("method"));
		DPShopListActivity mySellers = Robolectric.buildActivity(DPShopListActivity.class, mine).setup().get();
		final AbsListView myList = (AbsListView) mySellers.findViewById(R.id.zone_shoplistview);
		waitFor(() -> shopNames(myList).length() > 0);
		// Exactly one name, so the moved g5's shop is not listed here.
		assertEquals("晴川女装旗舰店;", shopNames(myList));

		// The same chief's first type cell opens the list of all shops, which must show both.
		Intent all = tapFirst(this, chief, (AbsListView) chief.findViewById(R.id.zone_index_all_grid), 0);
		DPShopListActivity allSellers = Robolectric.buildActivity(DPShopListActivity.class, all).setup().get();
		final AbsListView allList = (AbsListView) allSellers.findViewById(R.id.zone_shoplistview);
		waitFor(() -> shopNames(allList).contains("北岸男装"));
		assertTrue(shopNames(allList).contains("晴川女装旗舰店"));
	}

	@Test
	public void searchingWithNoFocusedViewStillFindsTheGood() throws Exception {
		loggedIn();
		DPZoneChiefActivity chief = Robolectric.buildActivity(DPZoneChiefActivity.class, zoneFromHome()).setup().get();
		chief.findViewById(R.id.zone_custom_right).performClick();
		DPZoneGoodsSearchActivity searching = Robolectric.buildActivity(DPZoneGoodsSearchActivity.class,
				shadowOf(chief).getNextStartedActivity()).setup().get();
		((EditText) searching.findViewById(R.id.zone_goods_search)).setText("收腰 连衣裙");
		// Unlike searchFindsAGood, setCurrentFocus is never called, so the search runs with no
		// focused view.
		searching.findViewById(R.id.zone_goods_search_text).performClick(); // no view holds the focus
		Intent detail = tapFirst(this, searching, (AbsListView) searching.findViewById(R.id.zone_searchlistview), R.id.zone_model_lin);
		assertEquals("g3", detail.getStringExtra("goodId"));
	}

	@Test
	public void shopOpenedOfflineShowsTheNoNetworkPage() throws Exception {
		loggedIn();
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline before the shop screen starts.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent shop = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DPZoneShopActivity.class);
		shop.putExtra("shopId", "s1");
		DPZoneShopActivity shopScreen = Robolectric.buildActivity(DPZoneShopActivity.class, shop).setup().get();
		// The no-network view sits beside the grid under its grandparent, so it is looked up from
		// there.
		View page = (View) shopScreen.findViewById(R.id.zone_soldgridview).getParent().getParent();
		assertEquals(View.VISIBLE, page.findViewById(R.id.default_view).getVisibility());
	}

	@Test
	public void aShopPageThatFailedToLoadLoadsOnTheNextScroll() throws Exception {
		loggedIn();
		JSONObject good = store().find("goods", "goodId", "g1");
		for (int i = 0; i < 20; i++) { // more than the first page of 20
			// Each copy keeps all of g1's other fields and gets a new goodId, so the shop holds at
			// least 21 goods.
			store().list("goods").add(new JSONObject(good.toString()).put("goodId", "g1copy" + i));
		}
		Intent shop = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DPZoneShopActivity.class);
		shop.putExtra("shopId", "s1");
		DPZoneShopActivity shopScreen = Robolectric.buildActivity(DPZoneShopActivity.class, shop).setup().get();
		final AbsListView grid = (AbsListView) shopScreen.findViewById(R.id.zone_soldgridview);
		final View footer = ((View) grid.getParent().getParent()).findViewById(R.id.zone_gridbottom_selling);
		// The first page holds exactly 20.
		waitFor(() -> grid.getAdapter().getCount() == 20);
		java.lang.reflect.Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		// The grid's scroll listener is private in AbsListView, so it is read by reflection and
		// called directly instead of scrolling a real layout.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(grid);

		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		gone.close();
		// Binding port 0 takes a free port; once it is closed nothing listens there, so swapping
		// the server's port for it in the API base makes requests fail to connect.
		System.setProperty("dravelia.api", server.base().replace(":" + server.port(), ":" + gone.getLocalPort()));
		// First visible 0, with 20 of 20 items visible, puts the last item on screen, and the idle
		// state change that follows starts the next page's load.
		scroll.onScroll(grid, 0, 20, 20); // the user scrolls to the end while the server can't be reached
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the failed load, the footer is hidden.
		waitFor(() -> footer.getVisibility() == View.GONE);

		System.setProperty("dravelia.api", server.base());
		scroll.onScroll(grid, 0, 20, 20); // and again once it can
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// With the working base restored, the same scroll loads more than 20 goods, so a failed
		// load does not stop later ones.
		waitFor(() -> grid.getAdapter().getCount() > 20);
	}

	@Test
	public void recreatedZoneShowsOneIndexTab() throws Exception {
		loggedIn();
		org.robolectric.android.controller.ActivityController<DPZoneChiefActivity> controller =
				Robolectric.buildActivity(DPZoneChiefActivity.class, zoneFromHome()).setup();
		controller.recreate(); // e.g. the screen is rotated
		java.util.List<android.support.v4.app.Fragment> shown = new java.util.ArrayList<android.support.v4.app.Fragment>();
		for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			// Null entries are skipped, and only fragments placed in the content frame are
			// counted, so a restored index fragment plus a new one would give 2.
			if (f != null && f.getId() == R.id.zone_chief_content_frame) {
				shown.add(f);
			}
		}
		assertEquals(1, shown.size());
		assertTrue(shown.get(0) instanceof com.dravelia.buyer.wholesale.fragment.DPZoneIndexFragment);
	}

	@Test
	public void zoneShortcutAsksALoggedOutUserToLogIn() {
		// There is no loggedIn() call, so the shortcut's intent targets the login activity instead
		// of the zone.
		Intent next = zoneFromHome();
		assertEquals(com.dravelia.buyer.activity.login.DPLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
