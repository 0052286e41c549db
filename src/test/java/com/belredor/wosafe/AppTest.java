/*
 * The Robolectric base class for the app's tests. Before each test it grants every permission the
 * manifest requests, gives the phone a SIM with a fixed subscriber id, runs AsyncTasks inline and
 * resets payment, recording and location state. The first test also starts a shared StubServer on
 * port 80 that writes into a temporary directory. The helpers drive the main looper, read toasts
 * and started intents, and register content providers for the preferred APN and the contacts.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.belredor.wosafe.common.Config;
import com.belredor.wosafe.payment.AlipayUtil;
import com.belredor.wosafe.util.SPHelper;
import com.belredor.wosafe.util.recorder.ContactsListActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The phone every test runs on: the manifest's permissions granted, a SIM, unpaid, the stand-in
 * server on port 80, and providers for the APN setting and the contacts that Robolectric lacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The fixed subscriber id. Registration queries are expected to carry it as the imei
	 * parameter.
	 */
	protected static final String IMSI = "460001234567890";
	/**
	 * Static, so the server and its directory outlive a single test; the server is created on the
	 * first test and reused afterwards.
	 */
	protected static StubServer server;
	protected static File mmsDir;
	protected Application app;

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Grants whatever the package info lists as requestedPermissions, so the grant follows the
		// manifest.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
		// AsyncTask work then runs on the calling thread and is done before execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Static flags and system properties persist between tests, so each test resets them to
		// unpaid, not recording and no preset location.
		AlipayUtil.setPaidForTest(false);
		Config.isStart = false;
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.poi.file");
		// Only the first test starts the server, so later tests do not try to bind port 80 again.
		if (server == null) {
			mmsDir = Files.createTempDirectory("mmsc").toFile();
			server = StubServer.start(80, mmsDir);
		}
	}

	protected SPHelper sp() {
		return SPHelper.make(app);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, for answers that come from other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times with a 25 ms sleep each time, about 10 seconds in all. After each
		// sleep it drains the main looper so callbacks posted from other threads get to run.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		// The final assertion makes a timeout fail the test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Intent nextStarted() {
		// Takes the next started activity intent off the recorded queue, so each call sees a
		// different one, or null when none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The phone's current APN, with the stand-in MMSC and proxy, and wifi on or off. */
	protected void setApn(String apn, boolean wifiOn) {
		// ApnProvider.query reads this static field, so the next preferred-APN query returns this
		// apn.
		ApnProvider.apn = apn;
		// "telephony" is the authority of the preferred-APN URI that MMSManager queries.
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		app.getSystemService(WifiManager.class).setWifiEnabled(wifiOn);
	}

	/** The phone's contacts, one a number, named 联系人0, 联系人1, ... */
	protected static void setContacts(String... numbers) {
		ContactsProvider.numbers = numbers;
		// Row i gets the id i, the name 联系人i and the number numbers[i].
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	/** Taps the rows of a contact list, then its 确定. */
	protected static void pick(ContactsListActivity list, int... rows) {
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		for (int row : rows) {
			lv.performItemClick(null, row, row);
		}
		// Confirming comes after all the row taps, so the picker submits the selection they left.
		list.findViewById(R.id.bt_ok).performClick();
	}

	/**
	 * A ContentProvider that only answers queries: inserts return null, and deletes and updates
	 * report 0 rows.
	 */
	public abstract static class QueryProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static class ApnProvider extends QueryProvider {
		/**
		 * proxy is static and shared, so a test that changes it must restore it, as
		 * EmergencyMmsTest does in its finally block.
		 */
		static String apn, proxy = "127.0.0.1";

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row with all three columns whatever its projection, so
			// getColumnIndex finds apn, mmsc and mmsproxy.
			MatrixCursor c = new MatrixCursor(new String[] { "apn", "mmsc", "mmsproxy" });
			c.addRow(new Object[] { apn, "http://127.0.0.1/mms", proxy });
			return c;
		}
	}

	public static class ContactsProvider extends QueryProvider {
		static String[] numbers;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A path starting with /contacts lists one row per number, each with has_phone_number
			// 1. Any other path is answered as a phone lookup.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				for (int i = 0; i < numbers.length; i++) {
					c.addRow(new Object[] { i, "联系人" + i, 1 });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			// The contact index is taken from the selection: every non-digit is removed and the
			// rest is parsed. For example, a selection of "contact_id = 1" returns numbers[1].
			c.addRow(new Object[] { numbers[Integer.parseInt(selection.replaceAll("\\D", ""))] });
			return c;
		}
	}
}
