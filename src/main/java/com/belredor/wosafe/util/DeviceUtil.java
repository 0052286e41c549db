/*
 * Reads the SIM's subscriber id from TelephonyManager. ActiveActivity passes it to
 * AlipayUtil.doPay.
 */
package com.belredor.wosafe.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * @desc 设备信息
 */
public class DeviceUtil {

	/**
	 * @return SIM卡的IMSI，无卡时为空
	 */
	public String getSimCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
}
