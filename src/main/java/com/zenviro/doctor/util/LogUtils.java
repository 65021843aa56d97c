/*
 * Thin pass-throughs to android.util.Log at debug, info, verbose and error levels. The
 * one-argument forms log under the fixed tag LogUtils.
 */
package com.zenviro.doctor.util;

import android.util.Log;

/**
 * android.util.Log 的封装
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String msg) {
		Log.v(TAG, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
