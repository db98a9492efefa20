/*
 * Exercises the home tab of DPChiefActivity against the data in store(). Each test builds a fresh
 * activity with start() and, where it needs loaded data, first waits until the best seller's name
 * appears. bestSeller picks the good expected first in the guess-you-like list, and shows searches
 * a view tree for a TextView with an exact text, which the tests poll through waitFor. The refresh
 * tests rename that good in store() after the first load, drag the page down with pullDown, and
 * wait for the new name. Other tests check the search and scanner navigation, the error toast with
 * the server stopped, and the update dialog driven by the versions list.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsSearchActivity;
import com.dravelia.buyer.views.DPCustomDiaolog;
import com.dravelia.buyer.views.DPPullToRefreshScrollView;
import com.dravelia.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: adverts and goods' text, pull-to-refresh, scanner, failure path, version check. */
public class HomeTest extends AppTest {

	private DPChiefActivity start() {
		return Robolectric.buildActivity(DPChiefActivity.class).setup().get();
	}

	/** The best selling good on sale, the first of the home page's "guess you like". */
	private JSONObject bestSeller() {
		JSONObject best = null;
		for (JSONObject goods : store().list("goods")) {
			// Only goods with status normal count, and the highest sales wins. The comparison is
			// strict, so a tie keeps the earlier good. The result is null when no good is on sale.
			if ("normal".equals(goods.optString("status")) && (best == null || goods.optInt("sales") > best.optInt("sales"))) {
				best = goods;
			}
		}
		return best;
	}

	static boolean shows(View view, String text) {
		// Checks the view itself, then each child in turn, depth first, and stops at the first
		// TextView whose text equals the target exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void homeShowsTheBannerAdvertsAndGoodsNames() {
		final DPChiefActivity chief = start();
		final String name = bestSeller().optString("goodName");
		final View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> shows(guess, name));
		// the stand-in's placeholder image (200x200) replaces the 160x160 loading image
		final ImageView picture = (ImageView) guess.findViewById(R.id.item_for_guess_list_good_pic_iv);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 200);
		// Only adverts placed as banner are counted. The pager adapter should hold exactly one
		// page for each of them.
		int banners = 0;
		for (JSONObject adv : store().list("adverts")) {
			if ("banner".equals(adv.optString("place"))) {
				banners++;
			}
		}
		assertEquals(banners, ((ViewPager) chief.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void homeReplyKeepsTheRecommendedShops() throws Exception {
		final DPChiefActivity chief = start();
		final View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		final String name = bestSeller().optString("goodName");
		waitFor(() -> shows(guess, name));
		// the reply as the home page kept it
		String reply = new String(java.nio.file.Files.readAllBytes(new java.io.File(chief.getFilesDir(), "indexcache.txt").toPath()), "UTF-8");
		java.util.ArrayList<com.dravelia.buyer.datamodel.DPShopModel> shops = new com.dravelia.buyer.datarequest.DPIndexResponse(reply).getShopModels();
		// Both the count and the first shop's name must match store(), so the shops keep their
		// order too.
		assertEquals(store().list("shops").size(), shops.size());
		assertEquals(store().list("shops").get(0).optString("shopName"), shops.get(0).getShopName());
	}

	@Test
	public void pullToRefreshReloadsTheGoods() throws Exception {
		DPChiefActivity chief = start();
		JSONObject best = bestSeller();
		final View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> shows(guess, best.optString("goodName")));

		// The new name exists only in store() after the first load, so only a fresh request can
		// bring it to the screen.
		best.put("goodName", "刷新后的商品名");
		// 20 moves of 60 pixels drag 1200 pixels in all.
		pullDown(chief, 20, 60);
		waitFor(() -> shows(guess, "刷新后的商品名"));
	}

	/** Drags the home page down in the given number of moves of the given length, then lets go. */
	private static void pullDown(DPChiefActivity chief, int moves, int step) {
		DPPullToRefreshScrollView pull = (DPPullToRefreshScrollView) chief.findViewById(R.id.fragment_index_scroll_view);
		// at the top of the page (Robolectric is not in touch mode, so a focused view may have scrolled it),
		// drag down from the coupons button (not on the banner, which takes its own drags)
		pull.getRefreshableView().scrollTo(0, 0);
		// Turns the coupons button's window position into the pull view's own coordinates and adds
		// 5 pixels, so the drag starts inside that button.
		int[] at = new int[2];
		int[] origin = new int[2];
		chief.findViewById(R.id.fragment_index_for_freshscrollview_coupons_tv).getLocationInWindow(at);
		pull.getLocationInWindow(origin);
		float x = at[0] - origin[0] + 5;
		float y = at[1] - origin[1] + 5;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		// Lets go at the last move's position, so no extra distance is added on release.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + moves * step, 0));
	}

	@Test
	public void aSlowPullOfOnePixelPerMoveAlsoRefreshes() throws Exception {
		DPChiefActivity chief = start();
		JSONObject best = bestSeller();
		final View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> shows(guess, best.optString("goodName")));

		best.put("goodName", "慢拉刷新后的商品名");
		// 400 moves of 1 pixel also total 400 pixels, but each step is far smaller than in the
		// other refresh test.
		pullDown(chief, 400, 1);
		waitFor(() -> shows(guess, "慢拉刷新后的商品名"));
	}

	@Test
	public void searchBarOpensTheGoodsSearch() {
		DPChiefActivity chief = start();
		chief.findViewById(R.id.title_search_bar).performClick();
		assertEquals(DPGoodsSearchActivity.class.getName(), shadowOf(chief).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scannerMenuItemOpensTheScanner() {
		DPChiefActivity chief = start();
		shadowOf(chief).clickMenuItem(R.id.index_fragment_set);
		Intent next = shadowOf(chief).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void stoppedStandInShowsTheConnectionErrorToast() {
		// Stopping the server before start makes the first home request fail.
		server.stop();
		start();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
		assertEquals("网络连接错误,请重试", text.getText().toString());
	}

	@Test
	public void newerVersionInTheStoreShowsTheUpdateDialog() throws Exception {
		JSONObject version = store().list("versions").get(0);
		// A flag of 2 with a newer lastVersion should bring up the update dialog. Its title joins
		// a fixed prefix and the version, and its message is the description.
		version.put("flag", 2);
		version.put("lastVersion", "2.0");
		version.put("description", "修复若干问题");
		start();
		// The dialog comes only after the version reply, so the test polls for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DPCustomDiaolog);
		DPCustomDiaolog dialog = (DPCustomDiaolog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("升级到新版本2.0", dialog.mTitleView.getText().toString());
		assertEquals("修复若干问题", dialog.mMessageView.getText().toString());
	}
}
