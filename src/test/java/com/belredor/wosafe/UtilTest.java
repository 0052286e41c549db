/*
 * Tests of the util classes: FileUtil keeping pay data and recording files, TimeUtil formats in a
 * fixed zone and VersionUtil reading the manifest. MMSManager is checked for telling carriers
 * apart by SIM operator code and number prefix, and for reading the MMSC and proxy from the APN.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.telephony.TelephonyManager;

import com.belredor.wosafe.common.Config;
import com.belredor.wosafe.util.FileUtil;
import com.belredor.wosafe.util.MMSManager;
import com.belredor.wosafe.util.TimeUtil;
import com.belredor.wosafe.util.VersionUtil;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

public class UtilTest extends AppTest {

	@Test
	public void fileUtilKeepsPayDataAndVoiceFiles() throws Exception {
		FileUtil fu = new FileUtil();
		fu.savePayData("count_a_data.txt", "3");
		assertEquals("3", fu.readPayData("count_a_data.txt"));
		// A file never saved reads back as null.
		assertEquals(null, fu.readPayData("missing.txt"));
		fu.createPath();
		File root = new File(Environment.getExternalStorageDirectory(), "wosafe");
		assertTrue(new File(root, "vioce").isDirectory() && new File(root, "sound_recorder").isDirectory());

		new File(Config.save_path).mkdirs();
		new File(Config.save_path, "mama.3gpp").createNewFile();
		new File(Config.save_path, "tmp.3gpp").createNewFile();
		// Two built-in names come first, then the found file without its extension; tmp.3gpp is
		// not listed.
		assertEquals(Arrays.asList("来自女人的电话", "来自男人的电话", "mama"), fu.getFiles(".3gpp"));
		assertTrue(fu.renameFile("mama.3gpp", "papa.3gpp"));
		assertTrue(fu.fileExist("papa.3gpp"));
		assertFalse(fu.fileExist("mama.3gpp"));
		assertTrue(fu.overDate());
	}

	@Test
	public void timeUtilFormatsDates() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is fixed to GMT+8 so the formats give Beijing time, and it is restored
		// in finally so other tests keep their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			long millis = 1422581400000L; // 2015-01-30 09:30 in Beijing
			assertEquals("2015-01-30", TimeUtil.getFormatTime(millis));
			assertEquals("2015-01-30", TimeUtil.getFormatDate(millis));
			assertEquals("2015-01-30 09:30", TimeUtil.formatMillisToDateTime(millis));
			assertEquals(TimeUtil.getFormatDate(System.currentTimeMillis()), TimeUtil.getNowDate());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void versionUtilReadsTheManifest() {
		assertEquals(1, VersionUtil.getCurrentVersionCode("com.belredor.wosafe", app));
		assertEquals("1.0", VersionUtil.getCurrentVersionName("com.belredor.wosafe", app));
		// An unknown package gives -1.
		assertEquals(-1, VersionUtil.getCurrentVersionCode("no.such.app", app));
	}

	@Test
	public void carrierCodesOfSimAndNumbers() {
		String[][] sims = { { "46000", "46002", "46007" }, { "46001", "46006" }, { "46003", "46005", "46011" }, { "31026" } };
		// Carrier codes by group: the first group of SIM codes gives 1, the next gives 2, the
		// third gives 3 and any other code gives 0.
		int[] carriers = { 1, 2, 3, 0 };
		for (int c = 0; c < sims.length; c++) {
			for (String sim : sims[c]) {
				shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(sim);
				assertEquals(sim, carriers[c], MMSManager.getSimOperators(app));
			}
		}
		// The +86 prefix is ignored, so +8614712345678 counts as 147; the last group, which
		// includes a landline and a short number, gives 0.
		String[][] numbers = { { "13412345678", "+8614712345678", "15912345678", "17812345678", "18812345678" },
				{ "13012345678", "+8614512345678", "15612345678", "17612345678", "18612345678" },
				{ "13312345678", "+8615312345678", "17712345678", "18012345678", "18912345678" },
				{ "14012345678", "01065292218", "12" } };
		for (int c = 0; c < numbers.length; c++) {
			for (String number : numbers[c]) {
				assertEquals(number, carriers[c], MMSManager.getNumberOperators(number));
			}
		}
	}

	@Test
	public void mmscAndProxyComeFromTheApnSetting() {
		// With no APN set, both values are null.
		assertArrayEquals(new String[2], MMSManager.getMmscAndProxy(app).toArray());
		setApn("cmwap", false);
		// A cmwap APN yields the MMSC URL and the proxy host.
		assertEquals(Arrays.asList("http://127.0.0.1/mms", "127.0.0.1"), MMSManager.getMmscAndProxy(app));
	}
}
