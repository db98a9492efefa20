/*
 * Tests the contact view on the main screen's message tab under Robolectric. contactView opens
 * that view and stores the main activity in chief, which sortList and rows read, so each test
 * calls it first. friend writes seller and friendship rows into the store before the view loads.
 * rows renders every adapter row to a string, so one assertion checks both list order and which
 * letter headers show. Other screens (add contact, search result, detail) are built from the
 * intents the main activity or each other start. toast and confirmDialog read and tap the app's
 * custom toast and dialog views.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.message.DPAddContactActivity;
import com.dravelia.buyer.activity.message.DPContactDetailActivity;
import com.dravelia.buyer.activity.message.DPContactSeachResultActivity;
import com.dravelia.buyer.fragment.DPMessageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.MessageCmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab's contact view: finding and adding sellers, the pinyin-sorted list, its search box. */
public class ContactTest extends AppTest {

	/**
	 * Set by contactView and null before it runs.
	 */
	private DPChiefActivity chief;

	/** Opens the message tab of the main screen and its "联系人" view, as the user taps them. */
	private DPMessageFragment contactView() {
		chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		// 先等首页的数据到了再切到消息页(首页被切走后才收到回复时会出错)
		View guess = chief.findViewById(R.id.fragment_index_guess_like_xlv);
		// The guess list counts as loaded once it has at least one child view.
		waitFor(() -> ((android.view.ViewGroup) guess).getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_message_layout).performClick();
		// Switching tabs replaces the current fragment. The test waits until the new fragment has
		// a view before using the action bar button.
		waitFor(() -> chief.getCurrentFragment() != null && chief.getCurrentFragment().getView() != null);
		// The right tab in the action bar's custom view switches the message fragment to its
		// contact view.
		chief.getSupportActionBar().getCustomView().findViewById(R.id.show_app_right_tab).performClick();
		return (DPMessageFragment) chief.getCurrentFragment();
	}

	private ListView sortList() {
		return (ListView) chief.findViewById(R.id.country_lvcountry);
	}

	/** Names and shown letter headers ("" when hidden) of the contact list's rows. */
	private List<String> rows() {
		ListView list = sortList();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// The null check runs on every pass, so a list without an adapter yields an empty list;
		// the size-based waits rely on this.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view each time.
			View row = adapter.getView(i, null, list);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			// A row whose letter header is visible gives "C:name". A later row under the same
			// letter gives just the name.
			rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
					+ ((TextView) row.findViewById(R.id.client_listview_name)).getText());
		}
		return rows;
	}

	/** Text of the latest toast (the app's toasts carry their own view). */
	static String toast() {
		// Returns null when no toast has been shown.
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// Toasts with a custom view are read from its toastText view; otherwise the plain toast
		// text is used.
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the OK button of the app's latest dialog. */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.OKBtn).performClick();
	}

	/**
	 * The seller row is added only if its userId is absent, so reusing an existing seller does not
	 * duplicate it. A friend row for buyer "1" is always added.
	 */
	private void friend(String sellerId, String name, String remarkName) throws Exception {
		if (store().find("sellers", "userId", sellerId) == null) {
			store().list("sellers").add(new JSONObject().put("userId", sellerId).put("userName", name).put("tel", "")
					.put("icon", ""));
		}
		store().list("contacts").add(new JSONObject().put("buyerId", "1").put("sellerId", sellerId)
				.put("status", "friend").put("remarkName", remarkName));
	}

	/**
	 * Searches a seller by phone, applies, has the seller accept, checks the pinyin list, then
	 * deletes the contact from its detail screen.
	 */
	@Test
	public void findApplyAcceptedSellerShowsUnderItsLetter() throws Exception {
		loggedIn();
		DPMessageFragment fragment = contactView();
		waitFor(() -> rows().size() == 1);

		// 菜单"搜索" -> 添加供应商
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.search_contact));
		Intent add = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPAddContactActivity.class.getName(), add.getComponent().getClassName());
		DPAddContactActivity addActivity = Robolectric.buildActivity(DPAddContactActivity.class, add).setup().get();
		((EditText) addActivity.findViewById(R.id.add_contact_content)).setText("13800000003");
		addActivity.findViewById(R.id.add_contact_searchbtn).performClick();
		Intent[] found = new Intent[1];
		// A lambda cannot assign a local, so the started intent is captured in a one-slot array.
		waitFor(() -> (found[0] = shadowOf(addActivity).getNextStartedActivity()) != null);
		assertEquals(DPContactSeachResultActivity.class.getName(), found[0].getComponent().getClassName());
		// The phone number resolves to seller "sel3", passed on as the "id" extra.
		assertEquals("sel3", found[0].getStringExtra("id"));

		DPContactSeachResultActivity result = Robolectric.buildActivity(DPContactSeachResultActivity.class, found[0])
				.setup().get();
		TextView name = (TextView) result.findViewById(R.id.contact_items_success_name);
		waitFor(() -> "陈步".contentEquals(name.getText()));
		assertEquals("步履鞋包", ((TextView) result.findViewById(R.id.contact_items_success_describe)).getText().toString());
		result.findViewById(R.id.contact_items_success_btn).performClick();
		waitFor(result::isFinishing);
		assertEquals("申请成功", toast());
		assertEquals("applied", store().find("contacts", "sellerId", "sel3").optString("status"));

		// 卖家通过申请后，联系人列表里陈步在C下(已有的联系人林晴备注为"晴川林姐"，在Q下)
		assertTrue(MessageCmds.sellerAccept(store(), "sel3", "1"));
		chief.getSupportActionBar().getCustomView().findViewById(R.id.show_app_right_tab).performClick();
		waitFor(() -> rows().size() == 2);
		assertEquals("[C:陈步, Q:晴川林姐]", rows().toString());

		// 点开联系人 -> 供应商详情，删除
		sortList().performItemClick(null, 0, 0);
		Intent detail = shadowOf(chief).getNextStartedActivity();
		assertEquals(DPContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		DPContactDetailActivity detailActivity = Robolectric.buildActivity(DPContactDetailActivity.class, detail).setup().get();
		TextView shop = (TextView) detailActivity.findViewById(R.id.supplier_detail_layout_shop_name_tv);
		waitFor(() -> "步履鞋包".contentEquals(shop.getText()));
		detailActivity.findViewById(R.id.supplier_detail_layout_delete_btn).performClick();
		confirmDialog();
		waitFor(detailActivity::isFinishing);
		// Deleting removes the contact row from the store entirely, not just its status.
		assertEquals(null, store().find("contacts", "sellerId", "sel3"));
	}

	@Test
	public void sellersSortByPinyinLetterWithOthersUnderHashAndTheSearchBoxFilters() throws Exception {
		loggedIn();
		friend("sel10", "林芳", "八哥");
		friend("sel3", "陈步", "");
		friend("sel9", "123批发", "");
		friend("sel8", "李四", "");
		friend("sel11", "刘洋", "");
		friend("sel7", "Amy", "");
		contactView();
		// 7 rows: the six friends added plus the one the store already holds.
		waitFor(() -> rows().size() == 7);
		// 备注名优先；同一字母只有第一行显示字母；非字母开头的在最后的#下
		assertEquals("[A:Amy, B:八哥, C:陈步, L:李四, 刘洋, Q:晴川林姐, #:123批发]", rows().toString());

		EditText search = (EditText) chief.findViewById(R.id.filter_edit);
		// A Latin letter filters by pinyin initial, keeping both L rows; a Chinese character
		// matches the name itself.
		search.setText("l");
		assertEquals("[L:李四, 刘洋]", rows().toString());
		search.setText("陈");
		assertEquals("[C:陈步]", rows().toString());
		search.setText("zz");
		// With no match, the empty view shows and the list container is gone.
		assertEquals(View.VISIBLE, chief.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, chief.findViewById(R.id.show_contact_list_all).getVisibility());
		search.setText("");
		// Clearing the filter brings back all 7 rows.
		assertEquals(7, rows().size());
	}

	@Test
	public void aFilteredContactOpensAfterReturningFromAnotherScreen() throws Exception {
		loggedIn();
		friend("sel3", "陈步", "");
		contactView();
		waitFor(() -> rows().size() == 2);
		sortList().performItemClick(null, 0, 0); // 陈步's detail, then back
		// The detail screen is started and returned from with RESULT_CANCELED and no data, as a
		// back press would.
		shadowOf(chief).receiveResult(shadowOf(chief).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
		waitFor(() -> rows().size() == 2);
		((EditText) chief.findViewById(R.id.filter_edit)).setText("晴");
		assertEquals("[Q:晴川林姐]", rows().toString());
		sortList().performItemClick(null, 0, 0);
		// Position 0 of the filtered list must open seller "sel1", not the first row of the
		// unfiltered list.
		assertEquals("sel1", shadowOf(chief).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void addContactSearchErrors() throws Exception {
		loggedIn();
		// Built without an intent, as the search needs no extras.
		DPAddContactActivity add = Robolectric.buildActivity(DPAddContactActivity.class).setup().get();
		EditText number = (EditText) add.findViewById(R.id.add_contact_content);
		View search = add.findViewById(R.id.add_contact_searchbtn);

		// 空的输入：提示号码不对，不发请求
		search.performClick();
		assertEquals(add.getString(R.string.add_error_contact_phone), toast());
		// A rejected input starts no result screen.
		assertEquals(null, shadowOf(add).getNextStartedActivity());

		// 没有这个卖家：服务器的提示
		number.setText("13900000009");
		search.performClick();
		waitFor(() -> "无法找到该联系，请检查您填写的账户是否正确".equals(toast()));

		// 已经是联系人：提示框
		number.setText("13800000001");
		search.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}
}
