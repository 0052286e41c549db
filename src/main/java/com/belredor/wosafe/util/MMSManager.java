/*
 * Carrier and APN lookups used for MMS. A carrier is coded 1, 2 or 3 for the mobile, unicom and
 * telecom tables, and 0 when none match. The SIM is matched by its five-digit operator code, and a
 * phone number by its first three digits after an optional +86. APN values come from a single
 * query of the preferred-APN row, read column by column.
 */
package com.belredor.wosafe.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @desc 彩信所需的运营商和接入点信息。运营商：1移动，2联通，3电信，0未知
 */
public class MMSManager {
	/**
	 * The telephony provider's preferred-APN row, the only row readPreferApn queries.
	 */
	private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Five-digit operator codes, matched whole against TelephonyManager.getSimOperator.
	 */
	private static final List<String> MOBILE_SIM = Arrays.asList("46000", "46002", "46007");
	private static final List<String> UNICOM_SIM = Arrays.asList("46001", "46006");
	private static final List<String> TELECOM_SIM = Arrays.asList("46003", "46005", "46011");
	/**
	 * Three-digit number prefixes, compared with the start of a phone number after +86 is removed.
	 */
	private static final List<String> MOBILE_NUM = Arrays.asList("134", "135", "136", "137", "138",
			"139", "147", "150", "151", "152", "157", "158", "159", "178", "182", "183", "184", "187", "188");
	private static final List<String> UNICOM_NUM = Arrays.asList("130", "131", "132", "145", "155",
			"156", "176", "185", "186");
	private static final List<String> TELECOM_NUM = Arrays.asList("133", "153", "177", "180", "181", "189");

	/**
	 * @return 本机SIM卡的运营商（按MCC+MNC）
	 */
	public static int getSimOperators(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return carrier(tm.getSimOperator(), MOBILE_SIM, UNICOM_SIM, TELECOM_SIM);
	}

	/**
	 * @return 手机号码的运营商（按去掉+86后的前三位）
	 */
	public static int getNumberOperators(String number) {
		// Only the exact "+86" prefix is stripped. For example, "+8618912345678" becomes
		// "18912345678", its prefix "189" is in TELECOM_NUM, and the result is 3.
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		// Numbers shorter than three digits after stripping return 0 instead of reaching
		// substring(0, 3).
		if (number.length() < 3) {
			return 0;
		}
		return carrier(number.substring(0, 3), MOBILE_NUM, UNICOM_NUM, TELECOM_NUM);
	}

	/**
	 * @return 1、2、3：code在移动、联通、电信的表中；都不在时0
	 */
	private static int carrier(String code, List<String> mobile, List<String> unicom, List<String> telecom) {
		// The tables are tried in a fixed order and the first match wins. A null or unlisted code
		// matches none and gives 0.
		if (mobile.contains(code)) {
			return 1;
		} else if (unicom.contains(code)) {
			return 2;
		} else if (telecom.contains(code)) {
			return 3;
		}
		return 0;
	}

	/**
	 * @return 两项：彩信中心地址(mmsc)和彩信代理(mmsproxy)，未知时为null
	 */
	public static List<String> getMmscAndProxy(Context context) {
		return readPreferApn(context, "mmsc", "mmsproxy");
	}

	/**
	 * 读当前接入点的各列，每列一项，读不到时为null
	 */
	static List<String> readPreferApn(Context context, String... columns) {
		// The list is filled with nulls, one slot per requested column, so callers can index by
		// column position even when nothing is read.
		List<String> values = new ArrayList<String>(Arrays.asList(new String[columns.length]));
		Cursor cursor = context.getContentResolver().query(PREFER_APN_URI, columns, null, null, null);
		// A null cursor leaves every entry null, and so does a cursor with no first row.
		if (cursor == null) {
			return values;
		}
		if (cursor.moveToFirst()) {
			for (int i = 0; i < columns.length; i++) {
				// Values keep the order of the requested columns. For example, ("mmsc",
				// "mmsproxy") gives [mmsc, proxy].
				values.set(i, cursor.getString(cursor.getColumnIndex(columns[i])));
			}
		}
		cursor.close();
		return values;
	}
}
