/*
 * Stand-in for the Baidu map SDK's PoiOverlay (not served; see README, stubs/).
 * A marker per place of its result; a click on one of them reaches onPoiClick with its index.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private final List<Marker> markers = new ArrayList<Marker>();
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	public void addToMap() {
		for (PoiInfo poi : poiResult.getAllPoi()) {
			markers.add(baiduMap.addMarker(poi.location));
		}
	}

	/**
	 * Centres the map on the markers.
	 */
	public void zoomToSpan() {
		if (markers.isEmpty()) {
			return;
		}
		double lat = 0, lon = 0;
		for (Marker marker : markers) {
			lat += marker.getPosition().latitude;
			lon += marker.getPosition().longitude;
		}
		// Moves only the centre, to the mean of the markers' positions, and keeps the zoom; the
		// SDK's zoomToSpan fits the zoom to their bounds.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / markers.size(), lon / markers.size())));
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
