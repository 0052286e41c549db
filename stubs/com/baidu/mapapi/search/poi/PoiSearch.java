/*
 * Stand-in for the Baidu search SDK's PoiSearch (not served; see README, stubs/).
 * No map server runs here: searchNearby answers from a plain text file of places, one
 * "name|address|latitude|longitude" a line, whose path the system property baidu.poi.file
 * gives (unset: no places). The places whose name holds the keyword within the radius in metres
 * of the location, nearest first, at most pageCapacity; the listener gets them on the main thread,
 * unless destroy() came first.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo poi : readPlaces()) {
			// The SDK sends the search to Baidu's server; here a case-sensitive substring test on
			// the name alone decides the match.
			if (poi.name.contains(option.keyword) && poi.location.distanceTo(option.location) <= option.radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(a.location.distanceTo(option.location), b.location.distanceTo(option.location));
			}
		});
		final PoiResult result = new PoiResult(found.subList(0, Math.min(found.size(), option.pageCapacity)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		// The SDK's destroy releases the search; here only the listener goes, so a later
		// searchNearby still runs but delivers nothing.
		listener = null;
	}

	private static List<PoiInfo> readPlaces() {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		String file = System.getProperty("baidu.poi.file");
		if (file == null) {
			return places;
		}
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				String[] parts = line.split("\\|");
				if (parts.length < 4) {
					continue;
				}
				PoiInfo poi = new PoiInfo();
				poi.name = parts[0];
				poi.address = parts[1];
				poi.location = new LatLng(Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
				places.add(poi);
			}
		} catch (IOException e) {
			throw new IllegalStateException("baidu.poi.file: " + file, e);
		}
		return places;
	}
}
