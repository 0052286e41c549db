/*
 * Robolectric tests of the SMS help screen. open() seeds the stored address and coordinates that
 * each sent text gets appended. The tests pick contacts, choose a template and send, then advance
 * the looper a second at a time because numbers are texted one per second. Result broadcasts for
 * the recorded sent intents become toasts naming the number.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.belredor.wosafe.ui.MainActivity;
import com.belredor.wosafe.ui.SendSMSActivity;
import com.belredor.wosafe.util.recorder.ContactsListActivity;
import com.belredor.wosafe.util.recorder.SMSSendResultReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class SendSMSActivityTest extends AppTest {
	/**
	 * The appended text, built from the values open() stores: address, then longitude, then
	 * latitude.
	 */
	private static final String LOCATION = "地址：北京市东城区,经度：116.4,纬度：39.9";

	private SendSMSActivity open() {
		sp().setStringData("address", "北京市东城区");
		sp().setFloatData("longitude", 116.4f);
		sp().setFloatData("latitude", 39.9f);
		return Robolectric.setupActivity(SendSMSActivity.class);
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		// Only the last message is kept, so tests read it after each looper step.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sendsTheTextWithLocationToEachPickedContact() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		setContacts("138-0013 8000", "13900139000");
		SendSMSActivity sms = open();
		sms.findViewById(R.id.ibt_contacts).performClick();
		Intent pickIntent = shadowOf(sms).getNextStartedActivityForResult().intent;
		assertEquals(2, pickIntent.getIntExtra("type", 0));
		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class, pickIntent).setup().get();
		pick(list, 0, 1);
		shadowOf(sms).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// Picked numbers come back as typed, each followed by a semicolon.
		assertEquals("138-0013 8000;13900139000;", text(sms, R.id.et_contacts));

		sms.findViewById(R.id.et_content).performClick();
		// Item 2 of the template dialog fills in the lost-person text with the location added.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("我迷路了，速来接我或报警，" + LOCATION, text(sms, R.id.et_content));
		sms.findViewById(R.id.bt_send).performClick();
		idle();
		List<ShadowSmsManager.TextSmsParams> sent = new ArrayList<>();
		sent.add(lastSms());
		// Each further number is texted 1000 ms after the previous one.
		idleFor(1000);
		sent.add(lastSms());
		idleFor(1000);
		assertEquals("短信发送完成", toast());
		for (int i = 0; i < 2; i++) {
			// Dashes and spaces are dropped from the number, e.g. 138-0013 8000 becomes
			// 13800138000, and each text is prefixed with its position.
			assertEquals(new String[] { "13800138000", "13900139000" }[i], sent.get(i).getDestinationAddress());
			assertEquals((i + 1) + "-我迷路了，速来接我或报警，" + LOCATION, sent.get(i).getText());
		}
		reportResult(sent.get(0).getSentIntent(), Activity.RESULT_OK);
		assertEquals("成功发送给：13800138000", toast());
		reportResult(sent.get(1).getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("发送给：13900139000失败", toast());

		assertEquals("138-0013 8000;13900139000;", text(open(), R.id.et_contacts));
	}

	/** What the radio does with a sent intent: an ordered broadcast carrying the result code. */
	private void reportResult(PendingIntent sentIntent, int resultCode) {
		Intent intent = shadowOf(sentIntent).getSavedIntent();
		assertEquals(SMSSendResultReceiver.SENT_SMS_ACTION, intent.getAction());
		// An ordered broadcast with this initial code lets the receiver read it as its result
		// code; idle then delivers it.
		app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
		idle();
	}

	@Test
	public void missingContactsOrTextAreToldAndLongTextSplit() throws Exception {
		// the phone's SMS service, which divideMessage asks for the SMS subscription
		Class<? extends IInterface> iSms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		// The proxy answers every int method with 1, every boolean one with false and all others
		// with null.
		ShadowServiceManager.addBinderService("isms", iSms, (IInterface) Proxy.newProxyInstance(iSms.getClassLoader(),
				new Class<?>[] { iSms }, (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? false : null));
		// This makes TelephonyManager look up the binder just added instead of a cached one.
		TelephonyManager.disableServiceHandleCaching();
		SendSMSActivity sms = open();
		sms.sendSMS("", "救命");
		assertEquals("请填写或选择联系人", toast());
		sms.sendSMS("13800138000", "");
		assertEquals("请填写或选择短信内容", toast());

		String longText = "我在学校东门附近被人跟踪，对方穿黑色外套，请马上给我打电话，如果我没有接听请立即报警并且通知我的家人，谢谢！";
		sms.sendSMS("13800138000", longText);
		idle();
		// The same divider is applied to the prefixed text with location; the screen sends the
		// parts one by one, so the last message equals the last part.
		List<String> parts = SmsManager.getDefault().divideMessage("1-" + longText + LOCATION);
		assertTrue(parts.size() > 1);
		assertEquals(parts.get(parts.size() - 1), lastSms().getText());
		// The sent intent carries the number, which the result toasts name.
		assertEquals("13800138000", shadowOf(lastSms().getSentIntent()).getSavedIntent().getStringExtra(SMSSendResultReceiver.KEY_PHONENUM));
	}

	@Test
	public void locationIsAddedUnlessAllThreeLabelsArePresent() {
		SendSMSActivity sms = open();
		String[] contents = { "救命", "地址：学校,经度：1", LOCATION + "，快来" };
		// Two of the three labels are not enough: only text holding the address, longitude and
		// latitude labels is sent without the location appended.
		String[] sent = { "1-救命" + LOCATION, "1-地址：学校,经度：1" + LOCATION, "1-" + LOCATION + "，快来" };
		for (int i = 0; i < contents.length; i++) {
			sms.sendSMS("13800138000", contents[i]);
			idle();
			assertEquals(sent[i], lastSms().getText());
		}
	}

	@Test
	public void eachNumberOfALongOrGappedListIsSent() {
		SendSMSActivity sms = open();
		// Empty entries and a blank one between semicolons are skipped, and the six numbers go out
		// in order.
		sms.sendSMS(";1;;2; ;3;4;5;6", "救命");
		idle();
		for (int i = 1; i <= 6; i++) {
			assertEquals(i + " " + i + "-救命" + LOCATION, lastSms().getDestinationAddress() + " " + lastSms().getText());
			idleFor(1000);
		}
		assertEquals("短信发送完成", toast());
	}

	@Test
	public void atMostFiveContactsArePicked() {
		setContacts("1", "2", "3", "4", "5", "6");
		Intent intent = new Intent(app, ContactsListActivity.class).putExtra("type", 2);
		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
		pick(list, 0, 1, 2, 3, 4, 5);
		// A sixth pick is refused with a toast, and only five come back.
		assertEquals("最多选择5个", toast());
		@SuppressWarnings("unchecked")
		List<Object> picked = (List<Object>) shadowOf(list).getResultIntent().getSerializableExtra("RESULT_CONTACTS_FOR_SMS");
		assertEquals(5, picked.size());
	}
}
