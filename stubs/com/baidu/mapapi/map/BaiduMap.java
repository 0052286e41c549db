/*
 * Stand-in for the Baidu map SDK's BaiduMap (not served; see README, stubs/).
 * It draws nothing: it keeps what it is given (status, my-location data, the info window shown,
 * the markers, the listeners) so that the callers' calls take effect and can be read back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapStatus mapStatus = new MapStatus(12, null);
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMyLocationClickListener myLocationClickListener;
	private OnMarkerClickListener markerClickListener;

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The status changes at once here, while the SDK animates toward it.
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Nothing is drawn, so the location layer has nothing to show or hide.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/**
	 * @return the info window shown, null when hidden
	 */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(LatLng position) {
		Marker marker = new Marker(position);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * What a tap on the marker does.
	 */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/**
	 * Removes the markers and the info window.
	 */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}
}
