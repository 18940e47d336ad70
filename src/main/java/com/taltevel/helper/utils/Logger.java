/*
 * Sends debug and info lines to the Android log under one fixed tag, printing a null message as
 * "null".
 */
package com.taltevel.helper.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "TALTEVEL";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
