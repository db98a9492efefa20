package com.dravelia.buyer;

import android.os.Looper;

import com.dravelia.buyer.util.DPSharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apistub.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh API stand-in on 127.0.0.1 for each test, the app pointed at it,
 * and waiting for replies that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The seeded buyer of stubs/server/account.json. */
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// The app's dialog helper is a process-wide singleton: a dialog of the last test's screens must not leak in.
		java.lang.reflect.Field dialogs = com.dravelia.buyer.util.DPUIUtils.class.getDeclaredField("mUiUtils");
		dialogs.setAccessible(true);
		dialogs.set(null, null);
		server = ApiServer.start(0);
		// each test has its own stand-in, often on a port an earlier one had: no kept-alive connections
		System.setProperty("http.keepAlive", "false");
		System.setProperty("dravelia.api", server.base());
	}

	@After
	public void stopServer() {
		System.clearProperty("dravelia.api");
		server.stop();
	}

	protected Store store() {
		return server.store();
	}

	/** Logs the seeded buyer in as a finished login leaves the app: token and ids kept in the preferences. */
	protected JSONObject loggedIn() throws Exception {
		JSONObject buyer = store().find("buyers", "mobile", MOBILE);
		buyer.put("token", "test-token");
		DPSharedPreferences preferences = DPSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		preferences.putStringValue("token", "test-token");
		preferences.putStringValue("owner", buyer.optString("buyerId"));
		preferences.putStringValue("userAccount", buyer.optString("buyerId"));
		return buyer;
	}

	/**
	 * Runs the main looper until the condition holds (replies come from a background thread). A view the
	 * condition reads that is not filled yet (a null adapter) counts as not yet.
	 */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (holds(condition)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (NullPointerException notYet) {
			return false;
		}
	}
}
