/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served; see README, stubs/).
 * Nothing is rendered: it keeps the view it was made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
