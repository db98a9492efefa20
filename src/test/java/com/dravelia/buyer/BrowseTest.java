/*
 * Robolectric tests for browsing goods: the category screen, the goods list of a shop with its
 * paging and sorting, and the search screen. Each test builds one activity, uses AppTest's waitFor
 * until a list's adapter reaches an expected count or text, then reads the rows through texts(),
 * which inflates every adapter position and collects one TextView's text. Tests that need a second
 * page append copies of the first seeded good to store().list("goods") before building the
 * activity, so the first request already sees them. Screens a tap opens are checked with
 * shadowOf(activity).getNextStartedActivity() and the extras of the intent it returns.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPCategoryActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsListActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsSearchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing goods: categories, goods lists (sorting, paging) and search, against the API stand-in. */
public class BrowseTest extends AppTest {


	@Test
	public void categoriesListTopsAndChildrenAndAChildOpensItsGoods() {
		// setup() runs the activity through create, start and resume, but the category lists fill
		// from replies that come later, so nothing is read until the wait below passes.
		DPCategoryActivity activity = Robolectric.buildActivity(DPCategoryActivity.class).setup().get();
		final ListView left = (ListView) activity.findViewById(R.id.category_fragment_left_layout);
		final ListView right = (ListView) activity.findViewById(R.id.categroy_fragment_right_layout);
		// Only the right list is waited on; the left list is read straight after, so its top
		// categories are expected to be in place once the first top's children have arrived.
		waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("女装", "男装", "鞋包"), texts(left, R.id.category_top_goodtype));
		// 女装's children: header rows of the second level, rows of three below them
		List<String> headers = texts(right, R.id.category_secondary_textview_name);
		assertEquals(Arrays.asList("女士上装", "裙装"), headers);
		// texts() skips rows that lack the view or whose text is empty, so header rows drop out
		// and only the first column of each row of three is collected.
		List<String> firsts = texts(right, R.id.child_category_name1);
		assertEquals(Arrays.asList("女士T恤", "连衣裙"), firsts);

		// a child opens the goods list of its type
		View row = rowWith(right, R.id.child_category_img1);
		row.findViewById(R.id.child_category_img1).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call would
		// not return this intent again.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DPGoodsListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("category", started.getStringExtra("whereFrom"));
		assertEquals("t111", started.getStringExtra("typeId"));

		// another top category loads its own children
		left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
		// The right list reloads asynchronously and still holds the first category's headers at
		// first, so the wait is on a header that only the second category has.
		waitFor(() -> texts(right, R.id.category_secondary_textview_name).contains("男士上装"));
		assertEquals(Arrays.asList("男士上装", "裤装"), texts(right, R.id.category_secondary_textview_name));
	}

	@Test
	public void goodsListOfAShopShowsItsGoodsAndAGoodOpensItsDetail() {
		// shopGoodsIntent supplies whereFrom "shopIndexAllGoods" and shopId "s1", the extras this
		// list screen reads to choose which goods to load.
		DPGoodsListActivity activity = Robolectric.buildActivity(DPGoodsListActivity.class, shopGoodsIntent()).setup().get();
		final AbsListView grid = (AbsListView) activity.findViewById(R.id.goods_list_real_layout_goods_list_NSG);
		// The wait is for exactly 4 rows, the number of goods shop s1 has before any are added.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// s1's goods, newest first
		assertEquals(Arrays.asList("纯棉圆领短袖T恤 女款", "碎花收腰连衣裙", "雪纺长袖衬衫", "高腰A字半身裙"),
				texts(grid, R.id.item_for_good_list_good_desc_iv));

		// Position 1 is the second newest good of s1, whose id the detail screen must receive as
		// goodId.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DPGoodsDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("g3", started.getStringExtra("goodId"));
	}

	@Test
	public void goodsListSortsByTheChosenKeyAndLoadsTheNextPageAtTheBottom() throws Exception {
		// 8 more goods for shop s1 (12 in all), so the list has a second page
		List<JSONObject> goods = store().list("goods");
		for (int i = 1; i <= 8; i++) {
			// Rebuilding from the string copies the first good, so the changes below touch only
			// the copy while its shop and sku data stay the same as the original's.
			JSONObject extra = new JSONObject(goods.get(0).toString());
			extra.put("goodId", "x" + i);
			extra.put("goodName", "加款" + i);
			extra.put("price", 200 + i);
			// With i from 1 to 8 the counter stays one digit, so every createTime keeps the same
			// fixed-width layout, and a higher i means a later time.
			extra.put("createTime", "2024-01-0" + i + " 10:00:00");
			goods.add(extra);
		}
		DPGoodsListActivity activity = Robolectric.buildActivity(DPGoodsListActivity.class, shopGoodsIntent()).setup().get();
		final AbsListView grid = (AbsListView) activity.findViewById(R.id.goods_list_real_layout_goods_list_NSG);
		// The first page holds 10 of the 12 goods. Newest first puts the 4 seeded goods at rows 0
		// to 3 and the copies after them as x8, x7 and so on, so x3 lands on row 9.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		List<String> newest = texts(grid, R.id.item_for_good_list_good_desc_iv);
		assertEquals("纯棉圆领短袖T恤 女款", newest.get(0));
		assertEquals("加款3", newest.get(9));

		// scrolling to the bottom loads page 2
		ScrollView scroll = activity.scrollView;
		// layout gives the scroll view a size; ScrollView.scrollTo clamps the far-off y to the end
		// of its content, and reaching that end is what starts the page-2 load.
		scroll.layout(0, 0, 480, 800);
		scroll.scrollTo(0, 100000);
		// Page 2 appends the remaining two copies, x2 and then x1, so x1 ends on row 11.
		waitFor(() -> grid.getAdapter().getCount() == 12);
		assertEquals("加款1", texts(grid, R.id.item_for_good_list_good_desc_iv).get(11));

		// sorting by price, lowest first, starts again at page 1
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_goods));
		PopupWindow sortMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sortMenu.getContentView().findViewById(R.id.popwindowgoodslistlayout_low_to_hight_sort_tv).performClick();
		// The count alone would not show that the re-sorted page has arrived, because it goes from
		// 12 back to 10, so the wait also checks the second name against the price order.
		waitFor(() -> grid.getAdapter().getCount() == 10
				&& "雪纺长袖衬衫".equals(texts(grid, R.id.item_for_good_list_good_desc_iv).get(1)));
		List<String> cheapest = texts(grid, R.id.item_for_good_list_good_desc_iv);
		// The four seeded goods all cost less than the copies, priced 201 to 208, so x1 at 201
		// follows them as the fifth entry.
		assertEquals(Arrays.asList("纯棉圆领短袖T恤 女款", "雪纺长袖衬衫", "高腰A字半身裙", "碎花收腰连衣裙", "加款1"),
				cheapest.subList(0, 5));
	}

	@Test
	public void searchFindsTheGoodsWhoseNamesHoldTheWord() {
		DPGoodsSearchActivity activity = Robolectric.buildActivity(DPGoodsSearchActivity.class).setup().get();
		EditText box = (EditText) activity.findViewById(R.id.goods_search);
		final ListView list = (ListView) activity.findViewById(R.id.searchlistview);
		// focus sets focus both on the view and in the shadow activity, so code that asks the
		// activity for its current focus sees the search box.
		focus(activity, box);
		box.setText("T恤");
		activity.findViewById(R.id.goods_search_text).performClick();
		waitFor(() -> !texts(list, R.id.model_title).isEmpty());
		// Only the two seeded goods whose names contain the word are listed, in this order.
		assertEquals(Arrays.asList("纯棉圆领短袖T恤 女款", "男士纯色圆领T恤"), texts(list, R.id.model_title));

		// a word no good holds: the empty view
		box.setText("不存在的货");
		activity.findViewById(R.id.goods_search_text).performClick();
		final View empty = activity.findViewById(R.id.default_view);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEmptySearchClosesTheSearchScreen() {
		Activity activity = Robolectric.buildActivity(DPGoodsSearchActivity.class).setup().get();
		EditText box = (EditText) activity.findViewById(R.id.goods_search);
		focus(activity, box);
		TextView button = (TextView) activity.findViewById(R.id.goods_search_text);
		// With the box focused and still empty, the search button carries the cancel label, and
		// clicking it finishes the activity instead of searching.
		assertEquals(activity.getString(R.string.goods_search_cancel), button.getText().toString());
		button.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFoundGoodStillOpensAfterEveryPageIsLoaded() throws Exception {
		// 10 more goods holding the word (12 in all), so the result has a second page
		List<JSONObject> goods = store().list("goods");
		// The two seeded matches plus these 10 copies give 12 results, so with 10 per page a
		// second page exists.
		for (int i = 1; i <= 10; i++) {
			JSONObject extra = new JSONObject(goods.get(0).toString());
			extra.put("goodId", "x" + i);
			extra.put("goodName", "T恤加款" + i);
			goods.add(extra);
		}
		DPGoodsSearchActivity activity = Robolectric.buildActivity(DPGoodsSearchActivity.class).setup().get();
		EditText box = (EditText) activity.findViewById(R.id.goods_search);
		final ListView list = (ListView) activity.findViewById(R.id.searchlistview);
		focus(activity, box);
		box.setText("T恤");
		activity.findViewById(R.id.goods_search_text).performClick();
		waitFor(() -> texts(list, R.id.model_title).size() == 10);
		// onLoadMore is called directly instead of scrolling, and the wait confirms that the last
		// 2 results were appended.
		activity.onLoadMore();
		waitFor(() -> texts(list, R.id.model_title).size() == 12);
		// a further pull at the end, with every good held
		activity.onLoadMore();

		// The click uses list position 1 but is compared with the first title, so the list is
		// expected to hold one row before the results; texts() skips that row because it lacks
		// model_title.
		String first = texts(list, R.id.model_title).get(0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DPGoodsDetailActivity.class.getName(), started.getComponent().getClassName());
		// The expected id is looked up in the store by the shown name, so the check holds whatever
		// order the results come in.
		assertEquals(store().find("goods", "goodName", first).optString("goodId"), started.getStringExtra("goodId"));
	}

	// ---------------------------------------------------------------- helpers

	/** The user's tap into the box (Robolectric's activity keeps its own current focus). */
	private static void focus(Activity activity, View view) {
		view.requestFocus();
		shadowOf(activity).setCurrentFocus(view);
	}

	private static Intent shopGoodsIntent() {
		// as DPShopIndexActivity builds it for "all goods"
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPGoodsListActivity.class);
		intent.putExtra("whereFrom", "shopIndexAllGoods");
		intent.putExtra("shopId", "s1");
		return intent;
	}

	/** The texts of view id in each row the adapter draws (rows without it are skipped). */
	private static List<String> texts(AbsListView list, int id) {
		// Calling getView with a null convertView inflates a fresh row for every position, so rows
		// that are off screen or not laid out are read too; a null adapter gives an empty list.
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = (TextView) row.findViewById(id);
			if (text != null && text.getText().length() > 0) {
				result.add(text.getText().toString());
			}
		}
		return result;
	}

	private static View rowWith(AbsListView list, int id) {
		// Unlike texts(), this expects an adapter to be set, and it fails the test with an
		// AssertionError when no row contains the view.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(id) != null) {
				return row;
			}
		}
		throw new AssertionError("no row with the view");
	}
}
