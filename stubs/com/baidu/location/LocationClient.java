/*
 * Stand-in for the Baidu location SDK's LocationClient (not served; see README, stubs/).
 * No GPS or location service runs here: each fix is read from the system property
 * baidu.location, "latitude|longitude|address" (without the address part the fix has none);
 * unset, the listeners get null. start() delivers a fix at once and, with a scan span above 0,
 * another every span until stop(); requestLocation() delivers one more after POSITIONING_MS
 * while started (one request pending at most). Listeners are called on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final long POSITIONING_MS = 1000;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (option.scanSpan > 0) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	/**
	 * The context is ignored here, unlike the SDK, which uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		main.post(scan);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(scan);
		main.removeCallbacks(once);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		main.removeCallbacks(once);
		main.postDelayed(once, POSITIONING_MS);
		return 0;
	}

	private void deliver() {
		BDLocation location = currentFix();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation currentFix() {
		String fix = System.getProperty("baidu.location");
		if (fix == null || fix.isEmpty()) {
			return null;
		}
		String[] parts = fix.split("\\|", 3);
		return new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
				parts.length > 2 ? parts[2] : null);
	}
}
