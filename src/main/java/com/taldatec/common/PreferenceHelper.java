/*
 * Reads and writes strings in one private preferences file. A missing key reads as null, and
 * commit writes synchronously before setPreference returns.
 */
package com.taldatec.common;

import android.content.Context;

public class PreferenceHelper {
	private static final String NAME = "lksdk_preferences";

	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setPreference(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
