/*
 * Grants every permission the manifest requests, gives the phone a subscriber id, and runs
 * StubServer on port 80 from target/mmsc around the launch, stopping it in finally. The launcher
 * activity is found through the package manager's launch intent and built with Robolectric. The
 * looper then runs for about two seconds, after which the visible view tree and every toast are
 * printed.
 */
package com.belredor.wosafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command (see README): opens the launcher activity of the merged manifest on a phone
 * with a SIM, the manifest's permissions granted as an install grants them and the stand-in
 * server running, lets the main looper run, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		StubServer server = StubServer.start(80, new File("target/mmsc"));
		try {
			Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// 40 rounds of idling plus 50 ms sleeps take about 2 s: each idle runs what is queued
			// on the main looper, and each sleep gives other threads time to post more.
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("== screen: " + activity.getLocalClassName());
			print(activity.getWindow().getDecorView(), "");
			for (Toast toast : shadowOf(app).getShownToasts()) {
				System.out.println("== toast: " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Prints the tree depth first, two spaces deeper per level, skipping views that are not shown
	 * along with their children. Text views add their text, and images add their resource entry
	 * name when made from a resource.
	 */
	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			line += res > 0 ? " " + view.getResources().getResourceEntryName(res) : "";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
