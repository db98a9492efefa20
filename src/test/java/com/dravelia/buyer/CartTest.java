/*
 * Robolectric tests for the cart, both as a tab of the main screen and as a screen of its own.
 * putInCart writes cart rows straight into the local DPDatabase through DPShoppingCartHelp, and
 * loginAsBuyer sets the login the cart reads. Seller-side changes (stock, price, sale status) are
 * made on store() before the screen is opened, so the server checks run at load see them.
 * openCartTab and chiefOnCartTab bring the main screen to its cart tab, and rows(), text() and
 * toast() read the result. The static helpers take an AppTest so they can be called from outside
 * an instance.
 */
package com.dravelia.buyer;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSOrderConfirmActivity;
import com.dravelia.buyer.activity.shoppingcart.DPScartInvalidGoodsActivity;
import com.dravelia.buyer.activity.shoppingcart.DPShoppingcartActivity;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: goods grouped by shop from the local cart, totals, quantities, stock and state checks. */
public class CartTest extends AppTest {

	/** Logged in as a finished login leaves the app (it keeps the buyer id under "userId" too). */
	static void loginAsBuyer(AppTest test) throws Exception {
		// loggedIn() returns the buyer's JSON; its buyerId is also written under "userId", the
		// preference this cart code reads.
		JSONObject buyer = test.loggedIn();
		DPSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).putStringValue("userId", buyer.optString("buyerId"));
	}

	/** Puts num of one sku in the local cart as DPAddToCartAndDirectBuyActivity.startShoppingScart does. */
	static void putInCart(Store store, String goodId, String skuId, int num) throws Exception {
		// Precondition: the good, its shop and the sku must all exist. If skuId is not found, sku
		// stays null and the first sku read below throws; if ids repeat, the last match wins.
		JSONObject good = store.find("goods", "goodId", goodId);
		JSONObject shop = store.find("shops", "shopId", good.optString("shopId"));
		JSONObject sku = null;
		JSONArray skus = good.optJSONArray("sku");
		for (int i = 0; i < skus.length(); i++) {
			if (skus.getJSONObject(i).optString("id").equals(skuId)) {
				sku = skus.getJSONObject(i);
			}
		}
		// The shop and item models are filled field by field from the store's JSON; setCheck(true)
		// means the goods start checked and count toward the totals.
		DPShopModel shopInfo = new DPShopModel();
		shopInfo.setShopId(shop.optString("shopId"));
		shopInfo.setSellerId(shop.optString("sellerId"));
		shopInfo.setShopName(shop.optString("shopName"));
		DPGoodsVariationModel item = new DPGoodsVariationModel();
		item.setGoodId(goodId);
		item.setGoodNo(good.optString("goodNo"));
		item.setGoodDesc(good.optString("goodName"));
		item.setCheck(true);
		item.setDiscountName(shop.optString("discountName"));
		item.setPrice(good.optDouble("price"));
		item.setShowLayout(0);
		item.setSkuCode(sku.optString("code"));
		item.setSkuColor(sku.optString("color"));
		item.setSkuId(skuId);
		item.setSkuImg(sku.optString("imgUrl"));
		item.setSkuInventory(sku.optInt("inventory"));
		item.setSkuNum(num);
		item.setSkuSize(sku.optString("size"));
		ArrayList<DPGoodsVariationModel> goods = new ArrayList<DPGoodsVariationModel>();
		goods.add(item);
		android.content.Context context = RuntimeEnvironment.getApplication();
		// When no owner is stored, the fixed guest key in the code is used, which is how the
		// not-logged-in test puts goods in a guest's cart.
		String owner = DPSharedPreferences.getInstance(context).getStringDefaultValue("owner");
		String where = "userId = '" + (owner.equals("") ? "1caaaaa1" : owner) + "' and shopId = '" + shop.optString("shopId") + "'";
		// The query fetches the rows already stored for this user and shop, so a second good of
		// the same shop goes in with the first one; the cart test adds g1 and g2 to shop s1 and
		// expects both to be shown.
		ArrayList<DPScartModel> rows = (ArrayList<DPScartModel>) DPDatabase.getInstance(context).findAllByWhere(DPScartModel.class, where);
		// The shop's stored rows and the new item are combined by parseJsonToVariation, and its
		// result, not the one-item list, is what insertVariationToData stores.
		goods = DPShoppingCartHelp.parseJsonToVariation(shop.optString("shopId"), rows, goods);
		DPShoppingCartHelp.insertVariationToData(shopInfo, goods, context, DPDatabase.getInstance(context));
	}

	/** The main screen on its cart tab, once the server checks have filled the list. */
	static DPChiefActivity openCartTab(AppTest test) {
		DPChiefActivity chief = chiefOnCartTab(test);
		final ExpandableListView list = (ExpandableListView) chief.findViewById(R.id.list);
		// The wait needs both an adapter and child views, since the list is filled only after the
		// server checks reply.
		test.waitFor(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
		return chief;
	}

	/** The main screen switched to its cart tab, after the home tab has loaded (its replies need it shown). */
	static DPChiefActivity chiefOnCartTab(AppTest test) {
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		final ViewGroup guess = (ViewGroup) chief.findViewById(R.id.fragment_index_guess_like_xlv);
		// The cart tab is only switched to once the home tab's list has children, because replies
		// meant for the home tab need it shown.
		test.waitFor(() -> guess.getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_scart_layout).performClick();
		// Idling the main looper runs the work the tab switch posted before the caller looks at
		// the cart.
		shadowOf(Looper.getMainLooper()).idle();
		return chief;
	}

	/** The rows of the list whose tag scart_goods_right_part is kind ("normal" goods rows), or group rows for null. */
	static ArrayList<View> rows(ExpandableListView list, String kind) {
		// The list is measured and laid out at 480 by 4000 pixels so it creates child views; only
		// rows that fit in that height are searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Object left = row.getTag(R.id.scart_goods_left_part);
			// For null, group rows are those whose left-part tag is the Integer -1; otherwise a
			// row matches when its right-part tag equals kind.
			if (kind == null ? Integer.valueOf(-1).equals(left) : kind.equals(row.getTag(R.id.scart_goods_right_part))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The latest toast's text (the app's own toasts carry it in a custom view). */
	static String toast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// The app's toasts carry a custom view whose toastText holds the message; other toasts
		// fall back to the shadow's plain text.
		if (toast != null && toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		// Precondition: the id must name a TextView under root, or the call throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void cartTabGroupsGoodsByShopWithTotals() throws Exception {
		loginAsBuyer(this);
		putInCart(store(), "g1", "g1k1", 2);
		putInCart(store(), "g5", "g5k1", 1);
		putInCart(store(), "g2", "g2k1", 1);
		DPChiefActivity chief = openCartTab(this);
		ExpandableListView list = (ExpandableListView) chief.findViewById(R.id.list);
		// Groups come in shop order s1 then s2, even though g5 of s2 was put in before g2 of s1.
		ArrayList<View> shops = rows(list, null);
		assertEquals(2, shops.size());
		assertEquals("晴川女装旗舰店", text(shops.get(0), R.id.scart_group_title));
		assertEquals("北岸男装", text(shops.get(1), R.id.scart_group_title));
		assertEquals(3, rows(list, "normal").size());
		// 2 x 59 + 89 + 49
		assertEquals("合计：￥256.00", text(chief.getWindow().getDecorView(), R.id.scart_account_total));
		// The number on the button counts pieces, not rows: 2 of g1 plus 1 each of the others
		// gives 4.
		assertEquals("结算(4)", text(chief.getWindow().getDecorView(), R.id.scart_summit_order));
	}

	/** Sets a stand-in sku's inventory (as the seller's stock would change). */
	static void setInventory(Store store, String goodId, String skuId, int inventory) throws Exception {
		// The sku object is changed where it sits inside the store's good, so later requests
		// return the new inventory.
		JSONArray skus = store.find("goods", "goodId", goodId).optJSONArray("sku");
		for (int i = 0; i < skus.length(); i++) {
			if (skus.getJSONObject(i).optString("id").equals(skuId)) {
				skus.getJSONObject(i).put("inventory", inventory);
			}
		}
	}

	/** Long-presses a list row and picks the dialog's only item, "删除". */
	static void deleteByLongPress(ExpandableListView list, View row) {
		// The long-click listener is called directly with the row's list position and an id of 0,
		// which opens the dialog read below.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
		assertEquals("删除", items.getAdapter().getItem(0));
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		// Idling lets the deletion and the refreshed totals finish before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editModeKeepsQuantitiesWithinStockAndLongPressDeletes() throws Exception {
		loginAsBuyer(this);
		putInCart(store(), "g1", "g1k1", 2);
		putInCart(store(), "g2", "g2k1", 1);
		putInCart(store(), "g5", "g5k1", 1);
		setInventory(store(), "g5", "g5k1", 2);
		DPChiefActivity chief = openCartTab(this);
		View screen = chief.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) chief.findViewById(R.id.list);
		TextView edit = (TextView) chief.getSupportActionBar().getCustomView().findViewById(R.id.right_but_model);
		assertEquals("编辑", edit.getText().toString());
		// The edit button switches its label, and the goods rows then show their right part with
		// the plus and minus controls.
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("完成", edit.getText().toString());

		// Normal rows run g1, g2 and then g5 of the second shop; the plus on row 2 adds one g5 at
		// 49, raising the total from 256 to 305.
		View shirt = rows(list, "normal").get(2);
		assertEquals(View.VISIBLE, shirt.findViewById(R.id.scart_goods_right_part).getVisibility());
		shirt.findViewById(R.id.scart_goods_plus_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("合计：￥305.00", text(screen, R.id.scart_account_total));
		// Rows are looked up again after every change because the list redraws and the old row
		// view no longer reflects the new quantity.
		shirt = rows(list, "normal").get(2);
		assertEquals("2", text(shirt, R.id.scart_goods_edit_num));
		// stock is 2: no third one
		shirt.findViewById(R.id.scart_goods_plus_layout).performClick();
		assertEquals("已超出库存数量", toast());
		View tee = rows(list, "normal").get(0);
		// One fewer g1 at 59 takes the total from 305 to 246; a second minus at quantity 1 only
		// shows the toast and the total stays at 246.
		tee.findViewById(R.id.scart_goods_minus_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tee = rows(list, "normal").get(0);
		assertEquals("1", text(tee, R.id.scart_goods_edit_num));
		tee.findViewById(R.id.scart_goods_minus_layout).performClick();
		assertEquals("数量不能少于1件", toast());
		assertEquals("合计：￥246.00", text(screen, R.id.scart_account_total));

		// 完成 keeps the new quantities in the local cart
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("编辑", edit.getText().toString());
		// The new g5 quantity is written to shop s2's stored cart JSON only when editing is
		// finished.
		assertTrue(cartJson("s2").contains("\"skuNum\":2"));

		// long press: a goods row of a shop with two goods, then the last goods of a shop
		deleteByLongPress(list, rows(list, "normal").get(1));
		assertEquals(2, rows(list, "normal").size());
		assertTrue(!cartJson("s1").contains("g2k1"));
		assertEquals("合计：￥157.00", text(screen, R.id.scart_account_total));
		deleteByLongPress(list, rows(list, "normal").get(1));
		assertEquals(1, rows(list, null).size());
		assertEquals(null, cartJson("s2"));
		assertEquals("合计：￥59.00", text(screen, R.id.scart_account_total));
		assertEquals("结算(1)", text(screen, R.id.scart_summit_order));
	}

	/** The stored cart JSON of a shop for the seeded buyer, or null. */
	static String cartJson(String shopId) {
		// The query uses userId '1', the seeded buyer's id, and returns only the first row's JSON,
		// or null when the shop has no stored row.
		java.util.List<DPScartModel> rows = DPDatabase.getInstance(RuntimeEnvironment.getApplication())
				.findAllByWhere(DPScartModel.class, "userId = '1' and shopId = '" + shopId + "'");
		return rows.isEmpty() ? null : rows.get(0).getScartInfos();
	}

	@Test
	public void stockAndStateChecksUncheckShortGoodsAndShowInvalidOnes() throws Exception {
		loginAsBuyer(this);
		putInCart(store(), "g1", "g1k1", 2);
		putInCart(store(), "g2", "g2k1", 3);
		putInCart(store(), "g5", "g5k1", 1);
		// Three of g2 against a stock of 1 make it short; g1's price rises to 69 and g5 goes
		// offline, all before the screen loads.
		setInventory(store(), "g2", "g2k1", 1);
		store().find("goods", "goodId", "g1").put("price", 69);
		store().find("goods", "goodId", "g5").put("status", "offline");
		DPChiefActivity chief = openCartTab(this);
		View screen = chief.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) chief.findViewById(R.id.list);
		// Only s1's group remains, because the offline g5 was s2's only good.
		assertEquals(1, rows(list, null).size());
		ArrayList<View> goods = rows(list, "normal");
		assertEquals(2, goods.size());
		// new price; the blouse is short of stock: unchecked and marked
		assertEquals("69.0", text(goods.get(0), R.id.scart_goods_price));
		assertEquals(View.VISIBLE, goods.get(1).findViewById(R.id.scart_goods_lack_tip).getVisibility());
		// Only the two g1 at the new price of 69 are counted, 2 x 69 = 138, because the short g2
		// is unchecked.
		assertEquals("合计：￥138.00", text(screen, R.id.scart_account_total));
		assertEquals("结算(2)", text(screen, R.id.scart_summit_order));
		// a short good cannot be checked
		goods.get(1).findViewById(R.id.scart_goods_select_indication).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结算(2)", text(screen, R.id.scart_summit_order));

		// the shop whose only good went off sale is gone; the good is listed as invalid
		assertEquals(View.VISIBLE, chief.findViewById(R.id.invalid_goods_layout).getVisibility());
		assertEquals("失效商品1", text(screen, R.id.invalid_goods_num));
		chief.findViewById(R.id.invalid_goods_layout).performClick();
		Intent invalid = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPScartInvalidGoodsActivity.class.getName(), invalid.getComponent().getClassName());
		// The invalid-goods screen is built from the intent the tab started, so it receives
		// whatever extras the tab passed along.
		DPScartInvalidGoodsActivity invalidScreen = Robolectric.buildActivity(DPScartInvalidGoodsActivity.class, invalid).setup().get();
		ListView invalidList = (ListView) invalidScreen.findViewById(R.id.scart_goods_invalid);
		assertEquals(1, invalidList.getAdapter().getCount());
		View item = invalidList.getAdapter().getView(0, null, invalidList);
		assertEquals("男士纯色圆领T恤", text(item, R.id.invalid_goods_item_name));
	}

	@Test
	public void notLoggedInCartShowsItsStateAndAsksForLoginOnSubmit() throws Exception {
		// Without loginAsBuyer, the tab shows its default view with the not-logged-in picture,
		// which is checked by the resource id the drawable was created from.
		DPChiefActivity chief = chiefOnCartTab(this);
		View empty = chief.findViewById(R.id.default_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		ImageView image = (ImageView) empty.findViewById(R.id.default_image);
		assertEquals(R.drawable.default_scart_no_login, shadowOf(image.getDrawable()).getCreatedFromResId());

		// a guest's cart is kept under the guest key and shown; submitting asks for login
		putInCart(store(), "g1", "g1k1", 1);
		// A new main screen is built, so the cart rows stored under the guest key are read on
		// load.
		chief = openCartTab(this);
		assertEquals(1, rows((ExpandableListView) chief.findViewById(R.id.list), "normal").size());
		chief.findViewById(R.id.scart_summit_order).performClick();
		Intent login = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPLoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void cartScreenFromGoodsDetailSubmitsCheckedGoods() throws Exception {
		loginAsBuyer(this);
		putInCart(store(), "g1", "g1k1", 2);
		putInCart(store(), "g5", "g5k1", 1);
		// The cart screen is started on its own with a plain intent, not from the main screen.
		DPShoppingcartActivity cart = Robolectric.buildActivity(DPShoppingcartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DPShoppingcartActivity.class)).setup().get();
		final ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
		assertEquals(2, rows(list, null).size());
		// uncheck the shirt shop; only the tee goes on
		rows(list, null).get(1).findViewById(R.id.scart_group_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结算(2)", text(cart.getWindow().getDecorView(), R.id.scart_summit_order));
		cart.findViewById(R.id.scart_summit_order).performClick();
		Intent confirm = shadowOf(cart).getNextStartedActivity();
		assertEquals(DPSOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// The order model travels as a parcelable extra; its goods JSON holds one entry per shop
		// with goods and sku arrays, and the amount is the quantity of 2.
		DPOrderModel order = confirm.getParcelableExtra("orderModel");
		JSONArray shops = new JSONArray(order.getJsonGoodsItems());
		assertEquals(1, shops.length());
		assertEquals("s1", shops.getJSONObject(0).optString("shopId"));
		assertEquals(2, shops.getJSONObject(0).getJSONArray("goods").getJSONObject(0).getJSONArray("sku").getJSONObject(0).optInt("amount"));
	}

	@Test
	public void cartScreenTakesEveryChangedPriceOfAShop() throws Exception {
		loginAsBuyer(this);
		putInCart(store(), "g1", "g1k1", 2);
		putInCart(store(), "g2", "g2k1", 1);
		// both goods of the shop changed their price
		store().find("goods", "goodId", "g1").put("price", 69);
		store().find("goods", "goodId", "g2").put("price", 99);
		DPShoppingcartActivity cart = Robolectric.buildActivity(DPShoppingcartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DPShoppingcartActivity.class)).setup().get();
		final ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.list);
		// The wait is the same as openCartTab's: the list fills only after the server checks
		// reply.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
		ArrayList<View> goods = rows(list, "normal");
		assertEquals(2, goods.size());
		assertEquals("69.0", text(goods.get(0), R.id.scart_goods_price));
		assertEquals("99.0", text(goods.get(1), R.id.scart_goods_price));
		// 2 x 69 + 99
		assertEquals("合计：￥237.00", text(cart.getWindow().getDecorView(), R.id.scart_account_total));
	}
}
