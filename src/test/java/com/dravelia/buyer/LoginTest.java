/*
 * Checks the login screen when it is opened in two ways: from the my-center tab through
 * loginIntentFromMyCenterTab, and directly with the method extra for a token error. A successful
 * login should store the buyer's token and owner id in DPSharedPreferences, move the carts and
 * invalid goods saved before login to the buyer, set the push alias, and finish. toastText and
 * dialogMessage read the text of the app's custom toast and dialog views. The refusal test checks
 * the messages for empty fields and for a wrong password, and that nothing gets stored.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.datamodel.DPScartInvalidGoods;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in (loginNew) from the screens that open the login screen. */
public class LoginTest extends AppTest {

	/** The my-center tab opens the login screen through judgeTokenIsNull when nobody is logged in. */
	private Intent loginIntentFromMyCenterTab() {
		// setup takes the activity through create, start and resume, so the home tab sends its
		// request.
		final DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		// the home tab's reply first: a tab left before its reply can't take it
		waitFor(() -> ((android.view.ViewGroup) chief.findViewById(R.id.fragment_index_guess_like_xlv)).getChildCount() > 0);
		chief.findViewById(R.id.app_bottom_mycenter_layout).performClick();
		// Idles so the tab switch and its login check run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent login = shadowOf(chief).getNextStartedActivity();
		// Skips any other intents started earlier, such as ones from the home tab, until it
		// reaches the login screen's intent. Returns null if there is none.
		while (login != null && !DPLoginActivity.class.getName().equals(login.getComponent().getClassName())) {
			login = shadowOf(chief).getNextStartedActivity();
		}
		return login;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Text of the latest toast; the app's toasts carry their text in a custom view. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast was shown. It falls back to the plain toast text when there
		// is no custom view or no toastText in it.
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			TextView text = (TextView) toast.getView().findViewById(R.id.toastText);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or it has no messageText view.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.messageText);
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void loginFromMyCenterStoresTokenSetsAliasAndReturns() throws Exception {
		// Clears the static alias, so the later wait only passes on a value set by this login.
		JPushInterface.alias = null;
		// a cart kept before logging in (user '1caaaaa1') passes to the buyer who logs in
		FinalDb db = DPDatabase.getInstance(RuntimeEnvironment.getApplication());
		DPScartModel cart = new DPScartModel();
		cart.setUserId("1caaaaa1");
		cart.setShopId("s1");
		cart.setScartInfos("[]");
		db.save(cart);
		DPScartInvalidGoods invalid = new DPScartInvalidGoods();
		invalid.setUserId("1caaaaa1");
		invalid.setSkuId("sku1");
		db.save(invalid);
		Intent intent = loginIntentFromMyCenterTab();
		// The tab marks the intent with method needLoginActivity, and after login the screen hands
		// control back to the caller.
		assertEquals("needLoginActivity", intent.getStringExtra("method"));
		DPLoginActivity login = Robolectric.buildActivity(DPLoginActivity.class, intent).setup().get();
		type(login, R.id.login_name_edittext, MOBILE);
		type(login, R.id.login_password_edittext, PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		// Polls until the login reply has been handled and the screen finishes.
		waitFor(login::isFinishing);

		String token = store().find("buyers", "mobile", MOBILE).optString("token");
		DPSharedPreferences preferences = DPSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(token.length() > 0);
		assertEquals(token, preferences.getStringDefaultValue("token"));
		// owner 1 is the buyer's id. The cart saved under the earlier user now carries userId 1
		// and the new token.
		assertEquals("1", preferences.getStringDefaultValue("owner"));
		List<DPScartModel> carts = db.findAllByWhere(DPScartModel.class, "userId = '1'");
		assertEquals(1, carts.size());
		assertEquals("[]", carts.get(0).getScartInfos());
		assertEquals(1, db.findAllByWhere(DPScartModel.class, "shopId = 's1' and token = '" + token + "'").size());
		assertEquals(1, db.findAllByWhere(DPScartInvalidGoods.class, "userId = '1'").size());
		// The alias is set after the reply, so the test polls. It is dp_ followed by the buyer id.
		waitFor(() -> "dp_1".equals(JPushInterface.alias));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// RESULT_OK with no new activity started means the caller gets control back.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginAfterTokenErrorOpensTheMainScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPLoginActivity.class);
		intent.putExtra("method", "needLoginActivityForTokenError");
		DPLoginActivity login = Robolectric.buildActivity(DPLoginActivity.class, intent).setup().get();
		type(login, R.id.login_name_edittext, MOBILE);
		type(login, R.id.login_password_edittext, PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(DPChiefActivity.class.getName(), next.getComponent().getClassName());
		// With needLoginActivityForTokenError the screen opens DPChiefActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, so screens above it are cleared.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		DPLoginActivity login = Robolectric.buildActivity(DPLoginActivity.class, loginIntentFromMyCenterTab()).setup().get();
		View button = login.findViewById(R.id.login_login_btn);

		// With both fields empty, the phone message comes first. The password message appears only
		// once a phone number is typed.
		button.performClick();
		assertEquals(login.getString(R.string.login_forget_edit_phone), dialogMessage());

		type(login, R.id.login_name_edittext, MOBILE);
		button.performClick();
		assertEquals(login.getString(R.string.login_password_empty), dialogMessage());

		type(login, R.id.login_password_edittext, "wrong1");
		button.performClick();
		// A wrong password is refused by the server, and the answer arrives as a toast, so the
		// test polls.
		waitFor(() -> login.getString(R.string.HTTP_USERORPASSWORD_ERROR).equals(toastText()));
		assertFalse(login.isFinishing());
		// The token keeps its empty default, and store() never gains a token for the buyer.
		assertEquals("", DPSharedPreferences.getInstance(login).getStringDefaultValue("token"));
		assertFalse(store().find("buyers", "mobile", MOBILE).has("token"));
	}
}
