package com.quadelix.utils;

import android.util.Log;

import com.quadelix.kaixinfanli.BuildConfig;

/**
 * Debug log under a tag that each screen sets when it starts.
 */
public class L {
	public static String TAG = "kaixinfanli";

	public static void d(String message) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(message));
		}
	}
}
