/*
 * Robolectric tests for a shop's index page and the screens it opens: the goods types list, the
 * introduction with its friend apply button and login step, and the QR code screen with its menu.
 * Each screen after the first is built from the intent the previous activity started: a view is
 * clicked, nextStarted takes the recorded intent, and Robolectric.buildActivity sets up the next
 * activity with it. openShop waits until the shop name is shown, which tells the test the shop's
 * data has loaded. List contents are read through the adapter (row, texts), not through laid-out
 * children, so rows outside the screen are included. Results are also checked in the local
 * DPDatabase and in store()'s contacts.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.activity.homepage.DPGoodsListActivity;
import com.dravelia.buyer.activity.homepage.DPShopGoodsTypeListActivity;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.activity.homepage.DPShopIntroductionActivity;
import com.dravelia.buyer.activity.homepage.DPShopTwoDimentionCodeActivity;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.datamodel.DPDBModelForCollectShop;
import com.dravelia.buyer.util.DPDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop's page, its goods types, its introduction (applying to the seller) and its QR code. */
public class ShopTest extends AppTest {


	/**
	 * Shop s1's hot sale grid lists four goods, the all-goods count shows "4", and the first hot
	 * good opens as g3.
	 */
	@Test
	public void shopPageListsItsGoodsAndItsTypes() {
		DPShopIndexActivity shop = openShop();
		final AbsListView hot = (AbsListView) shop.findViewById(R.id.activity_dpshop_index_hot_sale_goods_ngv);
		assertEquals(Arrays.asList("碎花收腰连衣裙", "纯棉圆领短袖T恤 女款", "高腰A字半身裙", "雪纺长袖衬衫"),
				texts(hot, R.id.item_for_shop_index_hot_sale_good_desc_iv));
		assertEquals("4", text(shop, R.id.activity_dpshop_index_all_goods_num_tv));
		// row builds a fresh view for position 0 to pass to performItemClick, with id 0.
		hot.performItemClick(row(hot, 0), 0, 0);
		Intent good = nextStarted(shop);
		assertEquals(DPGoodsDetailActivity.class.getName(), good.getComponent().getClassName());
		assertEquals("g3", good.getStringExtra("goodId"));

		// its goods types, and a type opens the shop's goods of that type
		shop.findViewById(R.id.activity_dpshop_index_goods_class_tv).performClick();
		// The types screen is built from the intent recorded by the click above.
		Activity types = Robolectric.buildActivity(DPShopGoodsTypeListActivity.class, nextStarted(shop)).setup().get();
		final AbsListView typeList = (AbsListView) types.findViewById(R.id.activity_dpshop_goods_type_list_nll);
		// The types list is filled after setup, so this waits for an adapter with rows.
		waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("女士T恤", "连衣裙", "衬衫", "半身裙"),
				texts(typeList, R.id.item_for_shop_goods_type_listview_good_type_name_tv));
		// The second type (position 1) must start the goods list with typeId t121, shopId s1 and
		// whereFrom "shopIndexTypeGoods".
		typeList.performItemClick(row(typeList, 1), 1, 1);
		Intent list = nextStarted(types);
		assertEquals(DPGoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("shopIndexTypeGoods", list.getStringExtra("whereFrom"));
		assertEquals("t121", list.getStringExtra("typeId"));
		assertEquals("s1", list.getStringExtra("shopId"));
	}

	@Test
	public void collectingTheShopStoresItLocally() throws Exception {
		// The buyer is logged in first. loggingInToApplyDoesNotCollectTheShop shows that a
		// logged-out click on the apply button leads to the login screen.
		loggedIn();
		DPShopIndexActivity shop = openShop();
		shop.findViewById(R.id.activity_dpshop_index_collect_shop_btn).performClick();
		// After the click, the collect button shows the collected string.
		assertEquals(shop.getString(R.string.collected), text(shop, R.id.activity_dpshop_index_collect_shop_btn));
		// Exactly one row is saved in the local database, holding s1's id and shop name.
		List<DPDBModelForCollectShop> saved = DPDatabase.getInstance(shop).findAll(DPDBModelForCollectShop.class);
		assertEquals(1, saved.size());
		assertEquals("s1", saved.get(0).getShopId());
		assertEquals("晴川女装旗舰店", saved.get(0).getShopName());
	}

	@Test
	public void applyingToTheShopsSellerIsRecordedOnTheStandIn() throws Exception {
		loggedIn();
		// s1's seller is already the buyer's contact: no apply button
		DPShopIntroductionActivity friend = openIntroduction(openShop());
		assertEquals("林晴", text(friend, R.id.activity_shop_introduction_seller_name_tv));
		final View noApply = friend.findViewById(R.id.activity_shop_introduction_add_to_my_friend_btn);
		// The button only hides after the introduction's data is handled, so this waits for GONE
		// rather than checking once.
		waitFor(() -> noApply.getVisibility() == View.GONE);

		final DPShopIntroductionActivity intro = openIntroduction(openShop("s3", "步履鞋包"));
		assertEquals("13800000003", text(intro, R.id.activity_shop_introduction_dravelia_num_tv));
		final View apply = intro.findViewById(R.id.activity_shop_introduction_add_to_my_friend_btn);
		// The test waits for a click listener as well as visibility. A click made before the
		// listener is attached would do nothing.
		waitFor(() -> apply.getVisibility() == View.VISIBLE && apply.hasOnClickListeners());
		apply.performClick();
		// The apply button hides once the request is sent.
		waitFor(() -> apply.getVisibility() == View.GONE);
		assertEquals("已经发送添加好友申请，请等待", toast());
		// The apply is checked on the server side as well: a contact for seller sel3 with buyer
		// "1" and status "applied".
		JSONObject contact = store().find("contacts", "sellerId", "sel3");
		assertNotNull(contact);
		assertEquals("1", contact.optString("buyerId"));
		assertEquals("applied", contact.optString("status"));

		// its QR code screen, with its menu
		intro.findViewById(R.id.activity_shop_introduction_qr_code_ll).performClick();
		Intent qr = nextStarted(intro);
		// The QR code extra must end with s3's image path.
		assertTrue(qr.getStringExtra("qrCode").endsWith("/img/shop_s3_qr.png"));
		Activity code = Robolectric.buildActivity(DPShopTwoDimentionCodeActivity.class, qr).setup().get();
		RoboMenu menu = new RoboMenu(code);
		// The options menu is created on a RoboMenu by hand, so that its two_dimension_for_shop
		// item can be looked up and selected.
		code.onCreateOptionsMenu(menu);
		code.onOptionsItemSelected(menu.findItem(R.id.two_dimension_for_shop));
		assertEquals("已经将二维码保存到相册", toast());
		// Saving the code shows a toast and finishes the screen.
		assertTrue(code.isFinishing());
	}

	@Test
	public void loggingInToApplyDoesNotCollectTheShop() throws Exception {
		// No loggedIn() call here, so the apply click starts the login screen.
		DPShopIntroductionActivity intro = openIntroduction(openShop());
		intro.findViewById(R.id.activity_shop_introduction_add_to_my_friend_btn).performClick();
		Intent login = nextStarted(intro);
		assertEquals(DPLoginActivity.class.getName(), login.getComponent().getClassName());
		loggedIn();
		// The buyer logs in before the result comes back, so the result handler runs as a
		// logged-in buyer.
		shadowOf(intro).receiveResult(login, Activity.RESULT_OK, null);
		List<DPDBModelForCollectShop> saved = DPDatabase.getInstance(intro).findAll(DPDBModelForCollectShop.class);
		// findAll may give null or an empty list when nothing is saved. Both count as not
		// collected.
		assertTrue(saved == null || saved.isEmpty());
		assertEquals(intro.getString(R.string.collect), text(intro, R.id.activity_shop_introduction_collect_shop_btn));
	}

	// ---------------------------------------------------------------- helpers

	/** Shop s1's page, as the goods detail opens it. */
	private DPShopIndexActivity openShop() {
		return openShop("s1", "晴川女装旗舰店");
	}

	private DPShopIndexActivity openShop(String shopId, final String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPShopIndexActivity.class);
		intent.putExtra("shopId", shopId);
		final DPShopIndexActivity shop = Robolectric.buildActivity(DPShopIndexActivity.class, intent).setup().get();
		// Waiting for the shop name means the shop's data has loaded before the caller uses the
		// page.
		waitFor(() -> name.equals(text(shop, R.id.activity_dpshop_index_shop_name_tv)));
		return shop;
	}

	private DPShopIntroductionActivity openIntroduction(DPShopIndexActivity shop) {
		shop.findViewById(R.id.activity_dpshop_index_shop_introduce_tv).performClick();
		return Robolectric.buildActivity(DPShopIntroductionActivity.class, nextStarted(shop)).setup().get();
	}

	private static String toast() {
		// Reads the latest toast through its own view's toastText TextView. The test fails with an
		// exception if no toast has been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	private static Intent nextStarted(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
		// next one, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(AbsListView list, int position) {
		// getView with a null convertView builds a new row each time. That row is not attached to
		// the list.
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	private static List<String> texts(AbsListView list, int id) {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// A list with no adapter yet gives an empty result instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			result.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return result;
	}
}
