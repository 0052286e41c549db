/*
 * Stand-in for the app's payment (a billing service; see README, stubs/). No payment service
 * runs here, so every payment answers unpaid: message 3 to the handler. Only a test's own call to
 * setPaidForTest makes it answer paid (message 2).
 */
package com.belredor.wosafe.payment;

import android.app.Activity;
import android.os.Handler;

public class AlipayUtil {
	private static boolean paidForTest;

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void doPay(String imsi, Activity activity, Handler handler) {
		handler.sendEmptyMessage(paidForTest ? 2 : 3);
	}
}
