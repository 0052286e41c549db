/*
 * Robolectric tests of the two map screens. Each test writes a temporary place list, names it in
 * the baidu.poi.file property and may set baidu.location for the LocationClient stub to deliver.
 * It then starts the screen, runs the main looper and reads the popup, markers and tap toasts back
 * from the BaiduMap stub. Stored preferences decide whether a saved fix or a fresh one is shown.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.belredor.wosafe.ui.Map1Activity;
import com.belredor.wosafe.ui.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class MapActivityTest extends AppTest {
	private static final String FIX = "39.9|116.4|北京市东城区";

	@Before
	public void places() throws Exception {
		File places = File.createTempFile("poi", ".txt");
		places.deleteOnExit();
		// From 39.9,116.4 the 城关 station lies about 0.14 km off and the 西城 one about 1.4 km, the
		// hospital is no police station and 远郊 is far beyond 2 km, so two markers are expected, 城关
		// first.
		Files.write(places.toPath(), Arrays.asList("西城派出所|西大街9号|39.91|116.41", "人民医院|东大街2号|39.9001|116.4001",
				"城关派出所|东大街1号|39.901|116.401", "远郊派出所|北大街3号|40.5|117.0"), StandardCharsets.UTF_8);
		System.setProperty("baidu.poi.file", places.getPath());
	}

	private static BaiduMap map(Activity activity) {
		// The stub posts fixes to the main looper, so they arrive only once the looper runs.
		idle();
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	/** The popup shows the place, and the police stations within 2 km are marked nearest first; a tap names one. */
	private static void assertShowsStationsNear(BaiduMap map, String address) {
		String popup = ((TextView) map.getInfoWindow().getBitmapDescriptor().getView()).getText().toString();
		assertTrue(popup, popup.startsWith("[我的位置]\n" + address + "\n北纬:39.9"));
		assertEquals(2, map.getMarkers().size());
		assertEquals(39.901, map.getMarkers().get(0).getPosition().latitude, 0);
		assertTrue(map.clickMarker(map.getMarkers().get(1)));
		assertEquals("西城派出所:西大街9号", toast());
	}

	@Test
	public void storedFixIsUsedAndFreshOneStored() {
		sp().setStringData("address", "北京市西城区");
		sp().setFloatData("latitude", 39.9f);
		sp().setFloatData("longitude", 116.4f);
		assertShowsStationsNear(map(Robolectric.setupActivity(MapActivity.class)), "北京市西城区");

		// With the stored address emptied, the screen takes the fresh fix and saves its address.
		sp().setStringData("address", "");
		System.setProperty("baidu.location", FIX);
		assertShowsStationsNear(map(Robolectric.setupActivity(MapActivity.class)), "北京市东城区");
		assertEquals("北京市东城区", sp().getStringData("address", null));
	}

	@Test
	public void noStationFoundSaysSo() {
		// Without a place list nothing is found.
		System.clearProperty("baidu.poi.file");
		System.setProperty("baidu.location", FIX);
		BaiduMap map = map(Robolectric.setupActivity(MapActivity.class));
		assertEquals("未找到结果", toast());
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void map1LocatesWithoutStorage() {
		System.setProperty("baidu.location", FIX);
		assertShowsStationsNear(map(Robolectric.setupActivity(Map1Activity.class)), "北京市东城区");
		// Map1Activity shows the fix but stores no address.
		assertNull(sp().getStringData("address", null));
	}
}
