/*
 * Tests LogoActivity's start-up: the first start sends a registration request and shows a six-page
 * pager, a paid start goes straight to MainActivity, a missing SIM shows a toast and sends
 * nothing, and the last page can pay.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import com.belredor.wosafe.payment.AlipayUtil;
import com.belredor.wosafe.ui.LogoActivity;
import com.belredor.wosafe.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LogoActivityTest extends AppTest {

	/**
	 * Notes how many registrations the server has seen, then waits for a new one and drains the
	 * looper, so the server's answer is handled before the test checks state.
	 */
	private LogoActivity start() throws Exception {
		int asked = server.getRegistrations().size();
		LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
		waitFor(() -> server.getRegistrations().size() > asked);
		idle();
		return logo;
	}

	@Test
	public void firstStartAsksTheServerAndStaysOnThePager() throws Exception {
		LogoActivity logo = start();
		assertEquals("2015-01-30", sp().getStringData("date", null));
		String query = server.getRegistrations().get(server.getRegistrations().size() - 1);
		// The first-start query has code=1, num=1, the subscriber id as imei, and type=2. Payment
		// later sends type=1.
		assertEquals("code=1&num=1&imei=" + IMSI + "&type=2", query);
		assertFalse(logo.isFinishing());
		assertEquals(6, ((ViewPager) logo.findViewById(R.id.login_vp_img)).getAdapter().getCount());
		assertFalse(sp().getBooleanData("isPay", false));
	}

	@Test
	public void paidStartOpensMain() {
		sp().setBooleanData("isPay", true);
		LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void noSimAsksForOne() {
		// With a null subscriber id, LogoActivity shows its SIM toast and sends no registration.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(null);
		int asked = server.getRegistrations().size();
		Robolectric.setupActivity(LogoActivity.class);
		assertEquals("请先插入手机sim卡 ", toast());
		assertEquals(asked, server.getRegistrations().size());
	}

	@Test
	public void lastPagePays() throws Exception {
		LogoActivity logo = start();
		((ViewPager) logo.findViewById(R.id.login_vp_img)).setCurrentItem(5);
		idle();
		// Page 5 is the last of the six pages, and there the logo click starts payment.
		logo.findViewById(R.id.logo).performClick();
		idle();
		// AlipayUtil reports failure until setPaidForTest(true), so this first click fails and
		// isPay stays false.
		assertEquals("支付失败", toast());
		assertFalse(sp().getBooleanData("isPay", false));

		// From now on payment succeeds: isPay is stored, a type=1 registration follows, and the
		// server's answer ends in the 未注册 toast.
		AlipayUtil.setPaidForTest(true);
		int asked = server.getRegistrations().size();
		logo.findViewById(R.id.logo).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("支付成功"));
		assertTrue(sp().getBooleanData("isPay", false));
		waitFor(() -> server.getRegistrations().size() > asked);
		assertTrue(server.getRegistrations().get(asked).endsWith("type=1"));
		waitFor(() -> "未注册".equals(toast()));
	}
}
