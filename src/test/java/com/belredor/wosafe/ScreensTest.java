/*
 * Robolectric checks of five screens, each started on its own and driven by clicking its buttons
 * by id. Effects are read through shadows: alarm volume and played tones, the vibrator, WiFi
 * state, started intents, toasts and whether the activity is finishing.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belredor.wosafe.ui.APNActivity;
import com.belredor.wosafe.ui.ActiveActivity;
import com.belredor.wosafe.ui.AlarmActivity;
import com.belredor.wosafe.ui.FlageCallActivity;
import com.belredor.wosafe.ui.FunctionActivity;
import com.belredor.wosafe.ui.MyBookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

public class ScreensTest extends AppTest {

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void sirenSoundsLoudUntilClosed() {
		AlarmActivity alarm = Robolectric.setupActivity(AlarmActivity.class);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Starting the alarm raises the alarm stream to its maximum volume.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// The first tone played is the emergency ringback.
		assertEquals(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, ShadowToneGenerator.getPlayedTones().get(0).type());
		alarm.findViewById(R.id.bt_close_alarm).performClick();
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void fakeCallRingsUntilAnsweredAndHangsUp() {
		FlageCallActivity call = Robolectric.setupActivity(FlageCallActivity.class);
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// The fake call vibrates until it is answered; answering keeps the screen open and only
		// hanging up closes it.
		assertTrue(shadowOf(vibrator).isVibrating());
		call.findViewById(R.id.bt_answer).performClick();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(text(call.findViewById(R.id.tv_call_state)).startsWith("通话中"));
		assertFalse(call.isFinishing());
		call.findViewById(R.id.bt_hangup).performClick();
		assertTrue(call.isFinishing());
	}

	@Test
	public void safetyBookHas33PagesAndFunctionsAreExplained() {
		MyBookActivity book = Robolectric.setupActivity(MyBookActivity.class);
		assertEquals(33, ((ViewPager) book.findViewById(R.id.login_vp_img)).getAdapter().getCount());
		ViewGroup content = (ViewGroup) Robolectric.setupActivity(FunctionActivity.class).findViewById(android.R.id.content);
		// The explanation text is the first child of a ScrollView, which is itself the first child
		// of the content view.
		View page = ((ScrollView) content.getChildAt(0)).getChildAt(0);
		assertTrue(text(page).startsWith("功能说明") && text(page).contains("紧急启动"));
	}

	@Test
	public void apnScreenTellsWhatIsMissingAndClosesWhenSet() {
		setApn("cmnet", true);
		// A controller is used rather than setupActivity so the screen can later be paused and
		// resumed.
		ActivityController<APNActivity> controller = Robolectric.buildActivity(APNActivity.class).setup();
		APNActivity apn = controller.get();
		assertEquals("wap接入点：未开启，请选择wap接入点\nWiFi：已开启，请关闭", text(apn.findViewById(R.id.tv_apn_state)));
		// Pressing set turns WiFi off and opens the system APN settings.
		apn.findViewById(R.id.bt_apn_set).performClick();
		assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
		assertEquals(Settings.ACTION_APN_SETTINGS, nextStarted().getAction());
		setApn("cmwap", false);
		// Once the wap APN is chosen and WiFi is off, coming back to the screen rechecks the state
		// and closes it.
		controller.pause().resume();
		assertTrue(apn.isFinishing());
	}

	@Test
	public void activationShowsPaidStateOrFailsToPay() {
		sp().setStringData("no", "A0001");
		ActiveActivity paid = Robolectric.buildActivity(ActiveActivity.class,
				new Intent(app, ActiveActivity.class).putExtra("isPay", true)).setup().get();
		assertEquals("沃安全已激活\n注册号：A0001", text(paid.findViewById(R.id.tv_active_state)));
		assertEquals(View.GONE, paid.findViewById(R.id.bt_active_pay).getVisibility());

		ActiveActivity unpaid = Robolectric.setupActivity(ActiveActivity.class);
		unpaid.findViewById(R.id.bt_active_pay).performClick();
		// Running the looper lets the payment attempt end; it fails here, so the screen stays open
		// and isPay stays false.
		idle();
		assertEquals("支付失败", toast());
		assertFalse(unpaid.isFinishing());
		assertFalse(sp().getBooleanData("isPay", false));
	}
}
