/*
 * A thin wrapper over the app's private SharedPreferences file named wosafe. make builds a new
 * helper on each call. Getters return the stored value or the given default. Each setter writes
 * one key and commits before returning, so a read through any helper afterwards sees the new
 * value.
 */
package com.belredor.wosafe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @desc SharedPreferences存取
 */
public class SPHelper {
	private static final String SP_NAME = "wosafe";
	private SharedPreferences sp;

	private SPHelper(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static SPHelper make(Context context) {
		return new SPHelper(context);
	}

	public String getStringData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringData(String key, String value) {
		// commit writes synchronously, so a value set here can be read back at once.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBooleanData(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanData(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public float getFloatData(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void setFloatData(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}
}
