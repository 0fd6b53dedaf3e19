/*
 * Wraps one private preferences file shared by every caller. Each write is committed
 * synchronously, so the calling thread waits until it is stored.
 */
package com.quadelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's SharedPreferences.
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "kaixinfanli";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A key never written, or removed, reads as null.
		return preferences(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key reads as false.
		return preferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * After removal getString gives null and getBoolean false again.
	 */
	public static void removeData(Context context, String key) {
		preferences(context).edit().remove(key).commit();
	}
}
