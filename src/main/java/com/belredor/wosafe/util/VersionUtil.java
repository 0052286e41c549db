/*
 * Reads the versionCode or versionName of an installed package through PackageManager. If the
 * package is not found, -1 or an empty string is returned instead of an exception.
 */
package com.belredor.wosafe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * @desc app版本信息
 */
public class VersionUtil {

	/**
	 * 获取app当前版本号versionCode
	 * @param strPackage  包名
	 * @return
	 */
	public static int getCurrentVersionCode(String strPackage, Context ctx) {
		// -1 is returned when the package name is not installed.
		int versionCode = -1;
		try {
			PackageManager manager = ctx.getPackageManager();
			// Flag 0 requests only the basic package info, which includes both version fields.
			PackageInfo packageInfo = manager.getPackageInfo(strPackage,0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * 获取app当前版本名versionName
	 * @param strPackage  包名
	 * @param ctx
	 * @return
	 */
	public static String getCurrentVersionName(String strPackage, Context ctx) {
		// An empty string is returned when the package is not found.
		String versionName = "";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(strPackage, 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		}

		return versionName;
	}

}
