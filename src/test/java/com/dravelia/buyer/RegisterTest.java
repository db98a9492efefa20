/*
 * Drives registration, the forgotten-password reset and the password change through the login
 * screens against the API at server.base(). The verification code comes from the "codes" list in
 * store(), matched by mobile and purpose, the way a user would read it from the SMS. Every flow
 * ends on the set-password screen, which is built from the intent the previous screen started. The
 * tests then check the stored buyer, the saved token and the result codes that close the earlier
 * screens.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;

import com.dravelia.buyer.activity.login.DPForgetActivity;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.login.DPRegeditActivity;
import com.dravelia.buyer.activity.login.DPSetPasswordActivity;
import com.dravelia.buyer.activity.mycenter.DPOldPasswordActivity;
import com.dravelia.buyer.util.DPSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.dravelia.buyer.LoginTest.dialogMessage;
import static com.dravelia.buyer.LoginTest.toastText;
import static com.dravelia.buyer.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and password reset with the SMS codes the API stand-in keeps (and logs). */
public class RegisterTest extends AppTest {

	/**
	 * Not a registered buyer; the refusal test asserts no buyer with this number exists after a
	 * failed registration.
	 */
	private static final String NEW_MOBILE = "13912345678";

	private DPLoginActivity loginScreen() {
		return Robolectric.buildActivity(DPLoginActivity.class).setup().get();
	}

	/** Opens the screen the login screen starts when the given text is tapped. */
	private <T extends Activity> T openFromLogin(DPLoginActivity login, int id, Class<T> type) {
		login.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each tap is read once; the class check
		// fails fast if the tap opened another screen.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent so any extras the login screen put in carry
		// over.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The code the stand-in made for the number, as the user reads it from the SMS (the log). */
	private JSONObject smsCode(final String mobile, final String purpose) {
		// One-element array because the lambda can only assign into an effectively final holder.
		final JSONObject[] found = new JSONObject[1];
		waitFor(() -> {
			// Locks store() while walking "codes", as the server side may add a code at the same
			// time.
			synchronized (store()) {
				for (JSONObject code : store().list("codes")) {
					if (mobile.equals(code.optString("mobile")) && purpose.equals(code.optString("purpose"))) {
						// No break: the last matching code wins, so a resent code replaces an
						// earlier one.
						found[0] = code;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for the screen to start the password screen and opens it. */
	private DPSetPasswordActivity passwordScreen(Activity from) {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait; a second
		// getNextStartedActivity call would return the next one.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(DPSetPasswordActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(DPSetPasswordActivity.class, next[0]).setup().get();
	}

	private void setPassword(DPSetPasswordActivity screen, String password) {
		type(screen, R.id.set_password_new, password);
		// Both fields get the same password; passwordChangeGoesThroughTheSetPasswordScreen covers
		// the mismatch case.
		type(screen, R.id.set_password_twice, password);
		screen.findViewById(R.id.set_password_summit).performClick();
	}

	@Test
	public void newUserRegistersAndLandsLoggedIn() {
		DPLoginActivity login = loginScreen();
		DPRegeditActivity regedit = openFromLogin(login, R.id.login_regedit_btn, DPRegeditActivity.class);
		type(regedit, R.id.regedit_name_edittext, NEW_MOBILE);
		regedit.findViewById(R.id.regedit_sent_verifycode).performClick();
		// The code must be sent for the same number and the "register" purpose, or smsCode keeps
		// waiting.
		type(regedit, R.id.regedit_verifycode_edittext, smsCode(NEW_MOBILE, "register").optString("code"));
		regedit.findViewById(R.id.regedit_submit).performClick();

		DPSetPasswordActivity setPassword = passwordScreen(regedit);
		setPassword(setPassword, "abc123");
		// The set-password screen finishes only after the server accepted the password.
		waitFor(setPassword::isFinishing);

		JSONObject buyer = store().find("buyers", "mobile", NEW_MOBILE);
		// The server stores the password exactly as typed.
		assertEquals("abc123", buyer.optString("password"));
		DPSharedPreferences preferences = DPSharedPreferences.getInstance(login);
		// Registration logs the buyer in: the saved token and owner match the new buyer record.
		assertEquals(buyer.optString("token"), preferences.getStringDefaultValue("token"));
		assertEquals(buyer.optString("buyerId"), preferences.getStringDefaultValue("owner"));
		assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
		// the result closes registration and the login screen
		shadowOf(regedit).receiveResult(setPassword.getIntent(), Activity.RESULT_OK, null);
		assertTrue(regedit.isFinishing());
		shadowOf(login).receiveResult(regedit.getIntent(), Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
		DPLoginActivity login = loginScreen();
		DPForgetActivity forget = openFromLogin(login, R.id.login_forget_password_hint, DPForgetActivity.class);
		// MOBILE is the registered number, so a "reset" code is issued for it.
		type(forget, R.id.name_edittext, MOBILE);
		forget.findViewById(R.id.sent_verifycode).performClick();
		type(forget, R.id.verifycode_edittext, smsCode(MOBILE, "reset").optString("code"));
		forget.findViewById(R.id.submit).performClick();

		DPSetPasswordActivity setPassword = passwordScreen(forget);
		setPassword(setPassword, "new456");
		waitFor(setPassword::isFinishing);

		JSONObject buyer = store().find("buyers", "mobile", MOBILE);
		assertEquals("new456", buyer.optString("password"));
		// A reset also logs the buyer in with the stored token.
		assertEquals(buyer.optString("token"), DPSharedPreferences.getInstance(login).getStringDefaultValue("token"));
		assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
	}

	@Test
	public void passwordChangeGoesThroughTheSetPasswordScreen() throws Exception {
		loggedIn();
		// The old-password screen checks against the saved username, so it is set to MOBILE first.
		DPSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).putStringValue("username", MOBILE);
		DPOldPasswordActivity old = Robolectric.buildActivity(DPOldPasswordActivity.class).setup().get();
		type(old, R.id.password_edit, PASSWORD);
		old.findViewById(R.id.password_summit).performClick();

		DPSetPasswordActivity setPassword = passwordScreen(old);
		type(setPassword, R.id.set_password_new, "chg789");
		// The second field differs by one digit, so the screen refuses with a toast and stays
		// open.
		type(setPassword, R.id.set_password_twice, "chg780");
		setPassword.findViewById(R.id.set_password_summit).performClick();
		assertEquals(setPassword.getString(R.string.please_input_same_password), toastText());

		setPassword(setPassword, "chg789");
		waitFor(setPassword::isFinishing);
		assertEquals("chg789", store().find("buyers", "mobile", MOBILE).optString("password"));
		assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
		// The new password is also handed back in the result intent under "password".
		assertEquals("chg789", shadowOf(setPassword).getResultIntent().getStringExtra("password"));
	}

	@Test
	public void registeredNumberAndWrongCodeAreRefused() throws Exception {
		DPLoginActivity login = loginScreen();
		DPRegeditActivity regedit = openFromLogin(login, R.id.login_regedit_btn, DPRegeditActivity.class);

		// a registered number gets no code (-14) and the screen offers to log in
		type(regedit, R.id.regedit_name_edittext, MOBILE);
		regedit.findViewById(R.id.regedit_sent_verifycode).performClick();
		waitFor(() -> regedit.getString(R.string.mobile_already_title).equals(dialogMessage()));
		// Still only the one registered buyer; refusing the code creates no record.
		assertEquals(1, store().list("buyers").size());

		// a wrong code (-19) is refused and shown as a toast
		DPRegeditActivity second = openFromLogin(login, R.id.login_regedit_btn, DPRegeditActivity.class);
		type(second, R.id.regedit_name_edittext, NEW_MOBILE);
		second.findViewById(R.id.regedit_sent_verifycode).performClick();
		JSONObject code = smsCode(NEW_MOBILE, "register");
		// Picks whichever of two six-digit codes differs from the real one, e.g. a real "000000"
		// gives "111111", so the typed code is always wrong.
		String wrong = code.optString("code").equals("000000") ? "111111" : "000000";
		type(second, R.id.regedit_verifycode_edittext, wrong);
		second.findViewById(R.id.regedit_submit).performClick();
		waitFor(() -> "请输入正确的验证码".equals(toastText()));
		// No password screen is started after a wrong code.
		assertNull(shadowOf(second).getNextStartedActivity());
		assertNull(store().find("buyers", "mobile", NEW_MOBILE));

		// a reset code for an unregistered number is refused (-17)
		DPForgetActivity forget = openFromLogin(login, R.id.login_forget_password_hint, DPForgetActivity.class);
		type(forget, R.id.name_edittext, NEW_MOBILE);
		forget.findViewById(R.id.sent_verifycode).performClick();
		waitFor(() -> forget.getString(R.string.mobile_norigister_registe_title).equals(dialogMessage()));
		// The refusal is only a dialog; the reset screen stays open.
		assertFalse(forget.isFinishing());
	}
}
