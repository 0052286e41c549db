/*
 * Stand-in for the Baidu map SDK's InfoWindow (not served; see README, stubs/).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmapDescriptor;

	/**
	 * Ignores position, yOffset and listener, which the SDK's InfoWindow uses.
	 */
	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescriptor;
	}
}
