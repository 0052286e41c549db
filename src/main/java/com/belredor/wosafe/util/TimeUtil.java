/*
 * Static helpers that turn epoch milliseconds into date strings in the device's default time zone.
 * Three give yyyy-MM-dd and formatMillisToDateTime adds hours and minutes.
 */
package com.belredor.wosafe.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc 系统时间处理
 */
public class TimeUtil {
	public static final String FORMAT_YEAR_MONTH_DAY = "yyyy-MM-dd";

	@SuppressLint("SimpleDateFormat")
	public static String getFormatTime(long millSeconds) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(FORMAT_YEAR_MONTH_DAY);
		return sdf.format(new Date(millSeconds));
	}
	
	public static String getFormatDate(long millSeconds) {
		// %tF is the ISO date pattern yyyy-MM-dd, so this returns the same text as getFormatTime.
		return String.format("%tF", millSeconds);
	}
	
	/**
     * @return 返回日期
     */
    public static String getNowDate() {
        // FileUtil.overDate relies on this zero-padded form for its string comparison.
        return String.format("%tF", System.currentTimeMillis());
    }

	@SuppressLint("SimpleDateFormat")
	public static String formatMillisToDateTime(long millisTime) {
		Date d = new Date(millisTime);
		SimpleDateFormat sdf = new SimpleDateFormat(dateTimeString);
		return sdf.format(d);
	}
	
	/**
	 * Static fields are set when the class is initialized, before any method runs, so
	 * formatMillisToDateTime sees this value despite the later declaration.
	 */
	private static String dateTimeString = "yyyy-MM-dd HH:mm";
}
