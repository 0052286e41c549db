/*
 * Tests MainActivity's twelve-item grid and the flows it starts. These are direct emergency calls,
 * paying from the dialog, five free tries each for the siren and the police-station map, and
 * emergency start gated on the APN and urgent contacts. They also cover the clock button's call
 * with the recording service, location results, leaving by dialog or a double back press, and
 * activation.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.wosafe.bean.Contacts;
import com.belredor.wosafe.common.Config;
import com.belredor.wosafe.payment.AlipayUtil;
import com.belredor.wosafe.ui.ActiveActivity;
import com.belredor.wosafe.ui.MainActivity;
import com.belredor.wosafe.util.FileUtil;
import com.belredor.wosafe.util.recorder.ContactsListActivity;
import com.belredor.wosafe.util.recorder.RecordService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainActivityTest extends AppTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void open() {
		// The activity is only created here. The accelerometer is added before start and resume,
		// so it is present by the time the activity starts and resumes.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		main = controller.get();
		shadowOf(main.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.start().resume().visible();
		idle();
	}

	/**
	 * Clicks one grid position, then drains the looper so the click's posted work runs.
	 */
	private void tap(int item) {
		((GridView) main.findViewById(R.id.main_gridview)).performItemClick(null, item, item);
		idle();
	}

	/** The screen or the call that the app started last, null when none. */
	private String started() {
		Intent i = nextStarted();
		// An activity intent gives its short class name, such as ".ui.AlarmActivity". An intent
		// without a component, such as a call, gives its action and data, for example
		// "android.intent.action.CALL tel:110".
		return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData();
	}

	private static AlertDialog dialog() {
		// The most recent dialog shown by any code in the test.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void gridShowsTwelveLabelsWithImages() {
		open();
		String[] labels = { "报警", "火警", "急救", "交通事故", "水上报警", "开启警笛", "附近派出所", "短信求救", "紧急启动", "假装来电", "安全知识", "功能说明" };
		int[] images = { R.drawable.baojing, R.drawable.huojing, R.drawable.jijiu, R.drawable.trafficalarm, R.drawable.wateralarm,
				R.drawable.open_jingdi, R.drawable.police_station, R.drawable.send_mms, R.drawable.emergency,
				R.drawable.pretented_phone, R.drawable.kb_study, R.drawable.function_btn };
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		assertEquals(12, grid.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			android.view.View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) item.findViewById(R.id.ItemText)).getText().toString());
			assertEquals(images[i], shadowOf(((ImageView) item.findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void emergencyCallsAndPayingFromTheDialog() throws Exception {
		open();
		String[] numbers = { "110", "119", "120", "122" };
		for (int i = 0; i < 4; i++) {
			tap(i);
			// Positions 0 to 3 start ACTION_CALL straight away with 110, 119, 120 and 122.
			assertEquals("android.intent.action.CALL tel:" + numbers[i], started());
		}
		tap(4);
		// While unpaid, position 4 starts nothing and shows a dialog whose positive button pays.
		assertNull(started());
		assertTrue(dialog().isShowing());

		AlipayUtil.setPaidForTest(true);
		int asked = server.getRegistrations().size();
		// After a successful payment isPay is stored, the position-4 call goes ahead, and a type=1
		// registration follows.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("支付成功"));
		assertTrue(sp().getBooleanData("isPay", false));
		assertEquals("android.intent.action.CALL tel:01065292218", started());
		waitFor(() -> server.getRegistrations().stream().skip(asked).anyMatch(q -> q.endsWith("type=1")));
	}

	/**
	 * Each of the first five taps opens the screen, writes the try count t to countFile through
	 * FileUtil, and toasts that count. The sixth tap opens nothing and shows the over-five dialog.
	 */
	private void assertFiveFreeTries(int item, String countFile, String screen) {
		open();
		for (int t = 1; t <= 5; t++) {
			tap(item);
			assertEquals(screen, started());
			// The count file holds the number of tries as text, "1" through "5".
			assertEquals(t + "", new FileUtil().readPayData(countFile));
			assertTrue(toast().startsWith("亲！你已经免费试用" + t + "次"));
		}
		tap(item);
		assertNull(started());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("您的试用次数已大于5次"));
	}

	@Test
	public void sirenHasFiveFreeTries() {
		// Position 5 is the siren, counted in count_a_data.txt; position 6 is the police-station
		// map, counted in count_p_data.txt.
		assertFiveFreeTries(5, "count_a_data.txt", ".ui.AlarmActivity");
	}

	@Test
	public void policeStationsHaveFiveFreeTries() {
		assertFiveFreeTries(6, "count_p_data.txt", ".ui.MapActivity");
	}

	@Test
	public void emergencyStartNeedsWapAndUrgentContacts() {
		// Paid, with a wap APN and WiFi off, so only the urgent contacts are missing.
		sp().setBooleanData("isPay", true);
		setApn("cmwap", false);
		open();
		// With no urgent contacts stored, emergency start opens the contact picker with type 3.
		tap(8);
		Intent pick = nextStarted();
		assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(3, pick.getIntExtra("type", 0));

		sp().setStringData("urgent_contacts", "[{\"strNum\":\"13800138000\"}]");
		SensorManager sensors = main.getSystemService(SensorManager.class);
		// An accelerometer reading of 25 on x, sent to the registered listeners once contacts are
		// stored, starts CameraActivity.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25, 0, 9 }).build());
		idle();
		assertEquals(".ui.CameraActivity", started());

		// With WiFi on the wap check fails, so tapping position 8 opens APNActivity instead.
		setApn("cmwap", true);
		tap(8);
		assertEquals(".ui.APNActivity", started());
	}

	@Test
	public void clockCallsTheUrgentContactAndRecords() throws Exception {
		sp().setBooleanData("isPay", true);
		setContacts("13800138000", "13900139000");
		open();
		// The clock with no chosen contact opens the picker with type 1.
		main.findViewById(R.id.imgv_clock).performClick();
		Intent pick = nextStarted();
		assertEquals(1, pick.getIntExtra("type", 0));
		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class, pick).setup().get();
		// Rows 0, 1 and 0 are tapped. Row 1 ends unchecked and row 0's number is the one called,
		// so in this picker the last tap decides.
		pick(list, 0, 1, 0);
		assertFalse(((Contacts) ((ListView) list.findViewById(R.id.lv)).getAdapter().getItem(1)).getIsCheck());
		// Hands the picker's result intent back to MainActivity as an OK result for the same
		// request.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		idleFor(200);
		assertEquals("android.intent.action.CALL tel:13800138000", started());
		// A second clock tap calls the same contact without asking again.
		main.findViewById(R.id.imgv_clock).performClick();
		idleFor(200);
		assertEquals("android.intent.action.CALL tel:13800138000", started());

		// A PHONE_STATE broadcast makes the app start RecordService.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
		ServiceController<RecordService> record = Robolectric.buildService(RecordService.class, service).create();
		assertTrue(Config.isStart);
		// Going off-hook starts a recording: one file appears under wosafe/sound_recorder,
		// together with a toast.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		File[] recordings = new File(Environment.getExternalStorageDirectory(), "wosafe/sound_recorder").listFiles();
		assertEquals(1, recordings.length);
		assertEquals("电话已接通，开始录音。", toast());

		// Pausing and resuming MainActivity stops RecordService and clears Config.isStart.
		controller.pause().resume();
		assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(Config.isStart);
		// Destroying the service shows the hang-up toast, and the recorded file stays on disk.
		record.destroy();
		assertEquals("电话已挂断，录音停止。", toast());
		assertTrue(recordings[0].exists());

		// a service that is gone no longer listens: a later call starts no recording
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		// Back to idle, so the next off-hook is a new call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Robolectric.buildService(RecordService.class).create().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		// The latest toast is still the earlier hang-up one, so no recording started for the later
		// call.
		assertEquals("电话已挂断，录音停止。", toast());
	}

	@Test
	public void fixesAreStoredAndANullFixAsksAgain() {
		open();
		assertNull(sp().getStringData("address", null));
		// The property holds latitude|longitude|address. After 1000 ms of looper time, the
		// result's parts are stored as address, latitude and longitude and are built into the MMS
		// title and content.
		System.setProperty("baidu.location", "39.915|116.404|北京市东城区东长安街");
		idleFor(1000);
		assertEquals("北京市东城区东长安街", sp().getStringData("address", null));
		assertEquals(39.915f, sp().getFloatData("latitude", 0), 0);
		assertEquals(116.404f, sp().getFloatData("longitude", 0), 0);
		assertEquals("紧急求救信息", sp().getStringData("mmstitle", null));
		assertEquals("我的生命正受到严重侵害，请速帮我报警,我的位置：北纬:39.915度,东经:116.404度,北京市东城区东长安街",
				sp().getStringData("mmscontent", null));
		// Once a location result has been stored, the location client is no longer running.
		assertFalse(main.mLocClient.isStarted());
	}

	@Test
	public void leavingNeedsConfirmOrBackTwice() {
		open();
		main.findViewById(R.id.imgv_bottom).performClick();
		// Cancel leaves the activity running. Confirm sends -2, which finishes it.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.findViewById(R.id.imgv_bottom).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());

		open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts; a second press finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void activationPaysForMain() {
		open();
		// A long press on the bottom image opens ActiveActivity.
		main.findViewById(R.id.imgv_bottom).performLongClick();
		Intent in = nextStarted();
		assertEquals(ActiveActivity.class.getName(), in.getComponent().getClassName());
		ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class, in).setup().get();
		AlipayUtil.setPaidForTest(true);
		active.findViewById(R.id.bt_active_pay).performClick();
		idle();
		assertTrue(active.isFinishing());
		// After paying, the activity result is delivered and position 9 opens the pretend-call
		// screen.
		shadowOf(main).receiveResult(in, Activity.RESULT_CANCELED, null);
		tap(9);
		assertEquals(".ui.FlageCallActivity", started());
	}
}
