/*
 * Robolectric tests of the receiving-address screens, plus the static navigation helpers that
 * AccountTest imports. Screens are built with Robolectric controllers kept in CONTROLLERS. next
 * starts the activity a caller launched and pauses the caller. deliver hands a finished child's
 * result back and resumes the caller, so a flow several screens deep must deliver in reverse order
 * of opening, as pickRegion does. The tests check the server store's address records after add,
 * edit, default change and delete, and that incomplete input or a missing network stores nothing.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.mycenter.DPAddressActivity;
import com.dravelia.buyer.activity.mycenter.DPAddressAddActivity;
import com.dravelia.buyer.activity.mycenter.DPAddressDetailActivity;
import com.dravelia.buyer.activity.mycenter.DPAddressEditActivity;
import com.dravelia.buyer.activity.mycenter.DPCityListActivity;
import com.dravelia.buyer.activity.mycenter.DPCountListActivity;
import com.dravelia.buyer.activity.mycenter.DPProvenceListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receiving addresses from the my-center tab: region pickers, add, edit, default, delete. */
public class AddressTest extends AppTest {

	/** Opens the my-center tab of the main screen and taps the entry entryId; returns the screen it starts. */
	static <T extends Activity> T openFromMyCenter(Class<T> type, int entryId) {
		// The map is static and outlives each test, so it is emptied before each flow starts from
		// a fresh main screen.
		CONTROLLERS.clear();
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class,
				new Intent().putExtra("method", "myCenter")).setup().get();
		chief.findViewById(entryId).performClick();
		Intent intent = shadowOf(chief).getNextStartedActivity();
		// Skips intents the main screen started during setup or on the click that are not the
		// wanted screen. When none matches, the loop ends on null and that null reaches start.
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(chief).getNextStartedActivity();
		}
		return start(type, intent);
	}

	/**
	 * Keyed by identity so each activity object maps to its own controller, whatever its equals
	 * does.
	 */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<Activity, ActivityController<?>>();

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start and resume, like a screen the user has
		// just opened.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Starts the activity the caller started last, as the system would (the caller pauses). */
	static <T extends Activity> T next(Activity caller, Class<T> type) {
		// Peeked, not consumed: the intent stays queued on the caller until deliver takes it,
		// which is how deliver pairs a result with its request.
		Intent intent = shadowOf(caller).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Callers not built through start, such as the main screen from openFromMyCenter, have no
		// controller here and are not paused.
		if (CONTROLLERS.containsKey(caller)) {
			CONTROLLERS.get(caller).pause();
		}
		return start(type, intent);
	}

	/** Hands the finished child's result back to its caller, which then resumes. */
	static void deliver(Activity caller, Activity child) {
		// Takes the caller's oldest unconsumed start, so the caller must have started nothing
		// since the child, or the result is paired with the wrong intent.
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertTrue(child.isFinishing());
		// Passes the child's own result code and intent, as the system does when a
		// started-for-result child finishes.
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (CONTROLLERS.containsKey(caller)) {
			// Resuming the caller mirrors the system returning to it once the child has closed.
			CONTROLLERS.get(caller).resume();
		}
	}

	static void clickItem(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Builds the row with the adapter's getView (no recycled view) and passes the position as
		// both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps the right-hand button of the action bar (save, edit). */
	static void clickRight(DPParentActivity activity) {
		// The save or edit button sits in the action bar's custom view, not in the activity's
		// content.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.right_but_model).performClick();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the text from the toastText view inside the toast, so it only works for the app's
		// custom toast layout. Returns null when no toast has been shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
	}

	static void clickDialogOk() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().getDecorView().findViewById(R.id.OKBtn).performClick();
	}

	/** Position of the region named name in a picker's list. */
	static int row(Activity picker, int listId, String name) {
		ListView list = (ListView) picker.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each picker row is a map whose "addressname" entry holds the region's name.
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("addressname"))) {
				return i;
			}
		}
		// Fails the test, naming the region, when the picker does not list it.
		throw new AssertionError(name + " is not offered");
	}

	/** Walks the three region pickers the caller has just opened; returns the "province-city-county" text. */
	static String pickRegion(Activity caller, String province, String city, String county) {
		DPProvenceListActivity provinces = next(caller, DPProvenceListActivity.class);
		clickItem(provinces, R.id.lv_provence_list, row(provinces, R.id.lv_provence_list, province));
		DPCityListActivity cities = next(provinces, DPCityListActivity.class);
		clickItem(cities, R.id.lv_city_list, row(cities, R.id.lv_city_list, city));
		DPCountListActivity counties = next(cities, DPCountListActivity.class);
		clickItem(counties, R.id.lv_count_list, row(counties, R.id.lv_count_list, county));
		// Results are delivered from the innermost picker outwards: counties to cities, cities to
		// provinces, provinces to the caller. Each picker finishes only after its child returns.
		deliver(cities, counties);
		deliver(provinces, cities);
		deliver(caller, provinces);
		// For province 北京市, city 市辖区 and county 海淀区, this is the text that addAddress then expects
		// in the region field.
		return shadowOf(provinces).getResultIntent().getStringExtra("address");
	}

	private void addAddress(DPAddressActivity list, String name, String province, String city, String county) {
		list.findViewById(R.id.mycenter_add_new_address).performClick();
		DPAddressAddActivity add = next(list, DPAddressAddActivity.class);
		((EditText) add.findViewById(R.id.mycenter_add_address_name)).setText(name);
		((EditText) add.findViewById(R.id.mycenter_add_address_contactway)).setText("13911112222");
		((EditText) add.findViewById(R.id.mycenter_add_address_detail_address)).setText("文一路88号");
		add.findViewById(R.id.mycenter_add_address_selectcity).performClick();
		String region = pickRegion(add, province, city, county);
		assertEquals(region, ((EditText) add.findViewById(R.id.mycenter_add_address_selectcity)).getText().toString());
		// The count is taken just before saving, so the wait below needs exactly one new record.
		final int before = store().list("addresses").size();
		clickRight(add);
		waitFor(() -> store().list("addresses").size() == before + 1);
		waitFor(add::isFinishing);
		// Returns the add screen's result so the list screen resumes before the next add.
		deliver(list, add);
	}

	private List<JSONObject> addresses() {
		return store().list("addresses");
	}

	@Test
	public void addEditDefaultAndDeleteAddresses() throws Exception {
		loggedIn();
		// 新用户：还没有收货地址
		store().list("addresses").clear();
		final DPAddressActivity list = openFromMyCenter(DPAddressActivity.class, R.id.mycenter_address);
		addAddress(list, "张三", "北京市", "市辖区", "海淀区");
		addAddress(list, "李四", "浙江省", "杭州市", "西湖区");
		final ListView listView = (ListView) list.findViewById(R.id.lv_receiveaddressindex);
		// Waits for the list screen to show both records from the server.
		waitFor(() -> listView.getAdapter().getCount() == 2);
		JSONObject first = addresses().get(0);
		JSONObject second = addresses().get(1);
		assertEquals("北京市", first.getString("province"));
		assertEquals("市辖区", first.getString("city"));
		assertEquals("海淀区", first.getString("district"));
		assertEquals("浙江省", second.getString("province"));
		assertEquals("西湖区", second.getString("district"));
		// The first address a buyer adds becomes the default; the second does not.
		assertTrue(first.getBoolean("defaultAddress"));
		assertFalse(second.getBoolean("defaultAddress"));

		// 编辑第二个地址，再设为默认
		int secondRow = second.getString("addressId").equals(((com.dravelia.buyer.datamodel.DPReceiveAddressModel)
				listView.getAdapter().getItem(0)).getAddressID()) ? 0 : 1;
		clickItem(list, R.id.lv_receiveaddressindex, secondRow);
		DPAddressDetailActivity detail = next(list, DPAddressDetailActivity.class);
		assertEquals("李四", ((TextView) detail.findViewById(R.id.mycenter_edit_address_name)).getText().toString());
		clickRight(detail);
		DPAddressEditActivity edit = next(detail, DPAddressEditActivity.class);
		((EditText) edit.findViewById(R.id.mycenter_edit_address_name)).setText("王五");
		clickRight(edit);
		// Store record 1 carries the new name once the edit screen's save has reached the server.
		waitFor(() -> "王五".equals(addresses().get(1).optString("name")));
		waitFor(edit::isFinishing);
		// After the edit result is delivered, the detail screen must show the new name.
		deliver(detail, edit);
		assertEquals("王五", ((TextView) detail.findViewById(R.id.mycenter_edit_address_name)).getText().toString());
		detail.findViewById(R.id.mycenter_default_address_footview).performClick();
		waitFor(() -> addresses().get(1).optBoolean("defaultAddress"));
		// first is the store's own record, so it reflects the server clearing its default flag.
		assertFalse(first.getBoolean("defaultAddress"));
		// Leaves the detail screen through the home menu item, as the back arrow in the action bar
		// would.
		detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		deliver(list, detail);
		waitFor(() -> listView.getAdapter().getCount() == 2);

		// 长按删除第一个地址
		int firstRow = 1 - secondRow;
		ListView lv = listView;
		// Calls the long-click listener directly with no row view. The delete confirmation dialog
		// it opens is then accepted.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, firstRow, firstRow);
		clickDialogOk();
		waitFor(() -> addresses().size() == 1);
		assertEquals("王五", addresses().get(0).getString("name"));
		// The remaining address is the one that was made default before, and it stays the default.
		assertTrue(addresses().get(0).getBoolean("defaultAddress"));
	}

	@Test
	public void incompleteAddressIsNotSent() throws Exception {
		loggedIn();
		// 新用户：还没有收货地址
		store().list("addresses").clear();
		DPAddressActivity list = openFromMyCenter(DPAddressActivity.class, R.id.mycenter_address);
		list.findViewById(R.id.mycenter_add_new_address).performClick();
		DPAddressAddActivity add = next(list, DPAddressAddActivity.class);
		((EditText) add.findViewById(R.id.mycenter_add_address_name)).setText("张三");
		((EditText) add.findViewById(R.id.mycenter_add_address_contactway)).setText("13911112222");
		((EditText) add.findViewById(R.id.mycenter_add_address_detail_address)).setText("文一路88号");
		// 没有选地区
		clickRight(add);
		// The refusal is local: no request is sent, so nothing is stored and the screen stays
		// open.
		assertEquals("请将收货信息填写完整", toast());
		assertFalse(add.isFinishing());
		assertTrue(addresses().isEmpty());
	}

	@Test
	public void repeatedTapsOnTheAddRowOpenOneAddScreen() throws Exception {
		loggedIn();
		DPAddressActivity list = openFromMyCenter(DPAddressActivity.class, R.id.mycenter_address);
		View addRow = list.findViewById(R.id.mycenter_add_new_address);
		// Three taps before the looper runs; any extra add screens would show up as further
		// started intents.
		addRow.performClick();
		addRow.performClick();
		addRow.performClick();
		int addScreens = 0;
		// Drains every intent the list screen started and counts only add screens.
		for (Intent started = shadowOf(list).getNextStartedActivity(); started != null;
				started = shadowOf(list).getNextStartedActivity()) {
			if (started.getComponent().getClassName().equals(DPAddressAddActivity.class.getName())) {
				addScreens++;
			}
		}
		assertEquals(1, addScreens);
	}

	@Test
	public void withoutNetworkTheLoadingDialogDoesNotStay() throws Exception {
		loggedIn();
		store().list("addresses").clear();
		// 没有网络
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app's network check fails before any request is made.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		DPAddressActivity list = openFromMyCenter(DPAddressActivity.class, R.id.mycenter_address);
		assertEquals(list.getString(R.string.yournethasproblem_pleasecheck_the_net), toast());
		// Neither the failed load nor the refused save may leave a loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		list.findViewById(R.id.mycenter_add_new_address).performClick();
		DPAddressAddActivity add = next(list, DPAddressAddActivity.class);
		((EditText) add.findViewById(R.id.mycenter_add_address_name)).setText("张三");
		((EditText) add.findViewById(R.id.mycenter_add_address_contactway)).setText("13911112222");
		((EditText) add.findViewById(R.id.mycenter_add_address_detail_address)).setText("文一路88号");
		add.findViewById(R.id.mycenter_add_address_selectcity).performClick();
		// Picking a region uses only local screens, so it still works offline.
		pickRegion(add, "北京市", "市辖区", "海淀区");
		clickRight(add);
		// Saving offline is refused with a toast, the screen stays open and nothing reaches the
		// store.
		assertEquals(add.getString(R.string.yournethasproblem_pleasecheck_the_net), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		assertTrue(addresses().isEmpty());
	}
}
