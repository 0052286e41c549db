/*
 * Network helpers. A static check reports whether the active network is connected. A wap test
 * reads the apn column of the preferred APN through MMSManager.readPreferApn and combines it with
 * the WiFi state.
 */
package com.belredor.wosafe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * @desc 网络和接入点状态
 */
public class APNUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not available.
		return info != null && info.isConnected();
	}

	/**
	 * @return 1：当前接入点是wap（cmwap、uniwap、3gwap、ctwap等）且wifi关闭，紧急彩信可发；否则0
	 */
	public int checkWapOpenAndWifiClose(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (isWapApn(context) && !wifi.isWifiEnabled()) {
			return 1;
		}
		return 0;
	}

	/**
	 * @return 当前接入点的名称是否含wap
	 */
	public boolean isWapApn(Context context) {
		// readPreferApn always returns one entry per requested column, so get(0) exists. It is
		// null when the provider gives no row.
		String apn = MMSManager.readPreferApn(context, "apn").get(0);
		// The substring test ignores case, so both "cmwap" and "UNIWAP" count as wap.
		return apn != null && apn.toLowerCase().contains("wap");
	}
}
