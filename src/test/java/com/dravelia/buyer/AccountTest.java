/*
 * Robolectric tests of the buyer's account screens, each run against the local API server and
 * store that AppTest starts for every test. Each test logs the seeded buyer in, opens a screen
 * from the my-center tab with AddressTest's helpers and drives it by clicking views. It then pumps
 * the main looper with waitFor until the server's JSON records or the screens show the change.
 * Child screens are opened with next and their results returned with deliver, in that order, the
 * way the system would do it.
 */
package com.dravelia.buyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.login.DPSetPasswordActivity;
import com.dravelia.buyer.activity.mycenter.DPAboutMeActivity;
import com.dravelia.buyer.activity.mycenter.DPFeedbackActivity;
import com.dravelia.buyer.activity.mycenter.DPHelpActivity;
import com.dravelia.buyer.activity.mycenter.DPOldPasswordActivity;
import com.dravelia.buyer.activity.mycenter.DPSetMainActivity;
import com.dravelia.buyer.activity.mycenter.DPUserEditNickActivity;
import com.dravelia.buyer.activity.mycenter.DPUserInfoActivity;
import com.dravelia.buyer.util.DPSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.jpush.android.api.JPushInterface;

import static com.dravelia.buyer.AddressTest.next;
import static com.dravelia.buyer.AddressTest.openFromMyCenter;
import static com.dravelia.buyer.AddressTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account: user info, nick name, head image, password, settings, feedback, log out. */
public class AccountTest extends AppTest {

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Peeks without consuming, so a later next() or getNextStartedActivity still receives the same
	 * intent. Returns false when nothing has been started.
	 */
	private static boolean startedLast(Activity activity, Class<?> type) {
		Intent last = shadowOf(activity).peekNextStartedActivity();
		return last != null && type.getName().equals(last.getComponent().getClassName());
	}

	@Test
	public void userInfoShowsTheBuyerAndChangesTheNick() throws Exception {
		// loggedIn returns the live record held by the server's store, so changing it here changes
		// what the server answers and later shows the server's own writes.
		final JSONObject buyer = loggedIn();
		buyer.put("sex", "男");
		final DPUserInfoActivity info = openFromMyCenter(DPUserInfoActivity.class, R.id.mycenter_user_layout);
		// The info screen fills its fields from an async reply. waitFor treats an exception from a
		// view not yet filled as "not yet".
		waitFor(() -> buyer.optString("name").equals(text(info, R.id.tv_mycenter_userinfo_nick)));
		assertEquals("男", text(info, R.id.tv_mycenter_userinfo_sex));

		info.findViewById(R.id.rl_mycenter_userinfo_nick).performClick();
		final DPUserEditNickActivity nick = next(info, DPUserEditNickActivity.class);
		((EditText) nick.findViewById(R.id.et_mycenter_userdata_input_nick)).setText("小明");
		nick.findViewById(R.id.bt_mycenter_userdata_edit_nick_commit_btn).performClick();
		// The nick screen finishes only after the server's reply, so waiting on isFinishing also
		// waits for the update.
		waitFor(nick::isFinishing);
		assertEquals("小明", buyer.getString("name"));
		// Saving a nick closes the old info screen and starts a fresh one from the nick screen
		// instead of returning a result, which is why the next screen is taken from nick.
		assertTrue(info.isFinishing());
		DPUserInfoActivity again = next(nick, DPUserInfoActivity.class);
		waitFor(() -> "小明".equals(text(again, R.id.tv_mycenter_userinfo_nick)));

		// 空昵称不提交
		again.findViewById(R.id.rl_mycenter_userinfo_nick).performClick();
		DPUserEditNickActivity empty = next(again, DPUserEditNickActivity.class);
		// Submitted with the field left empty. The refusal toast is checked without waitFor
		// because the check happens locally before any request.
		empty.findViewById(R.id.bt_mycenter_userdata_edit_nick_commit_btn).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mycenter_user_nike_is_not_null), toast());
		assertFalse(empty.isFinishing());
		assertEquals("小明", buyer.getString("name"));
	}

	@Test
	public void headImageIsUploadedAndServed() throws Exception {
		final JSONObject buyer = loggedIn();
		DPUserInfoActivity info = openFromMyCenter(DPUserInfoActivity.class, R.id.mycenter_user_layout);
		info.findViewById(R.id.rl_mycenter_userinfo_head).performClick();
		// Consumes the chooser intent so it can be answered below as if the user had picked a
		// file.
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The bytes are arbitrary; the test only checks that the server serves back exactly what
		// was uploaded.
		byte[] picture = new byte[] { 1, 2, 3, 4, 5 };
		File picked = new File(info.getFilesDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(picture);
		out.close();
		shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Waits until the server has stored an icon path for the upload.
		waitFor(() -> buyer.optString("icon").contains("/img/buyer_1_"));
		// The stored icon starts with the literal $BASE, which is replaced by this test's server
		// address before the image is fetched.
		InputStream in = new URL(buyer.getString("icon").replace("$BASE", server.base())).openStream();
		byte[] served = new byte[16];
		// A single read into a 16-byte buffer must return all 5 bytes, so length is expected to be
		// 5.
		int length = in.read(served);
		in.close();
		assertEquals(picture.length, length);
		assertArrayEquals(picture, java.util.Arrays.copyOf(served, length));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		final JSONObject buyer = loggedIn();
		// Sets the username preference that loggedIn does not set, before the old-password screen
		// is opened.
		DPSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).putStringValue("username", MOBILE);
		DPUserInfoActivity info = openFromMyCenter(DPUserInfoActivity.class, R.id.mycenter_user_layout);
		info.findViewById(R.id.rl_mycenter_userinfo_password).performClick();
		final DPOldPasswordActivity old = next(info, DPOldPasswordActivity.class);

		// 原密码错误
		((EditText) old.findViewById(R.id.password_edit)).setText("999999");
		old.findViewById(R.id.password_summit).performClick();
		// Any toast ends the wait; the next line checks that it is the old-password error.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(old.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
		// A wrong old password must not lead on to the new-password screen.
		assertFalse(startedLast(old, DPSetPasswordActivity.class));

		((EditText) old.findViewById(R.id.password_edit)).setText(PASSWORD);
		old.findViewById(R.id.password_summit).performClick();
		waitFor(() -> startedLast(old, DPSetPasswordActivity.class));
		final DPSetPasswordActivity set = next(old, DPSetPasswordActivity.class);
		((EditText) set.findViewById(R.id.set_password_new)).setText("abc789");
		((EditText) set.findViewById(R.id.set_password_twice)).setText("abc789");
		set.findViewById(R.id.set_password_summit).performClick();
		waitFor(set::isFinishing);
		// The server record holds the new password once the set screen has finished.
		assertEquals("abc789", buyer.getString("password"));
		// Returns the set screen's result to the old-password screen, which then finishes and
		// reopens user info.
		AddressTest.deliver(old, set);
		waitFor(old::isFinishing);
		String token = DPSharedPreferences.getInstance(old).getStringDefaultValue("token");
		// After the change, the token in preferences must equal whatever token the server record
		// now holds.
		assertEquals(buyer.getString("token"), token);
		assertEquals(DPUserInfoActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsAboutHelpVersionAndCache() throws Exception {
		loggedIn();
		// The first version record is changed before the settings screen opens, so the version
		// check it runs reads these values.
		store().list("versions").get(0).put("flag", 2).put("lastVersion", "1.1");
		final DPSetMainActivity set = openFromMyCenter(DPSetMainActivity.class, R.id.mycenter_setting);
		waitFor(() -> text(set, R.id.mycenter_setup_version_right).contains("1.1"));

		set.findViewById(R.id.mycenter_setup_about).performClick();
		next(set, DPAboutMeActivity.class);
		set.findViewById(R.id.mycenter_setup_help).performClick();
		next(set, DPHelpActivity.class);

		// An empty file in the cache directory; clearing the cache must delete it.
		File cached = new File(set.getCacheDir(), "image_cache.png");
		new FileOutputStream(cached).close();
		set.findViewById(R.id.mycenter_setup_clear).performClick();
		waitFor(() -> set.getString(R.string.mycenter_clear_cache).equals(toast()));
		assertFalse(cached.exists());
	}

	@Test
	public void feedbackIsSentAndEmptyOneRefused() throws Exception {
		loggedIn();
		DPSetMainActivity set = openFromMyCenter(DPSetMainActivity.class, R.id.mycenter_setting);
		set.findViewById(R.id.mycenter_setup_feedback).performClick();
		final DPFeedbackActivity feedback = next(set, DPFeedbackActivity.class);
		// Submitted empty: the refusal is a local toast, and no feedback record reaches the
		// server.
		feedback.findViewById(R.id.mycenter_feedback_summit).performClick();
		assertEquals(feedback.getString(R.string.myshops_setup_feedback_no_empty), toast());
		assertTrue(store().list("feedbacks").isEmpty());

		((EditText) feedback.findViewById(R.id.mycenter_feedback_edit)).setText("希望多上新款");
		feedback.findViewById(R.id.mycenter_feedback_summit).performClick();
		// The screen closes only after the server has accepted the text.
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.myshops_feedback_success), toast());
		assertEquals("希望多上新款", store().list("feedbacks").get(0).getString("content"));
	}

	@Test
	public void logoutClearsTheSessionAndReturnsToTheMainScreen() throws Exception {
		final JSONObject buyer = loggedIn();
		// Reset so the checks below see the alias written during logout, not one left from
		// earlier.
		JPushInterface.alias = null;
		final DPSetMainActivity set = openFromMyCenter(DPSetMainActivity.class, R.id.mycenter_setting);
		set.findViewById(R.id.mycenter_setup_logout).performClick();
		// Logout removes the token from the server's buyer record and sets the alias to an empty
		// string.
		waitFor(() -> !buyer.has("token"));
		waitFor(() -> "".equals(JPushInterface.alias));
		assertEquals("", DPSharedPreferences.getInstance(set).getStringDefaultValue("token"));
		Intent main = shadowOf(set).getNextStartedActivity();
		assertEquals(DPChiefActivity.class.getName(), main.getComponent().getClassName());
		// the main screen below is brought back, the settings above it are closed
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
