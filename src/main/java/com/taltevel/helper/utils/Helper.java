/*
 * Reads one application meta-data entry from the manifest as text, and passes network checks
 * through to the common Utils class.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taldatec.common.Utils;

public class Helper {

	/** 读取 AndroidManifest 中 application 的 meta-data，数字值也以字符串返回 */
	public static String getMeteDataByKey(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// A manifest without meta-data leaves the bundle null, and both that and an absent key
			// give null. A numeric value such as 100 comes back as "100".
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return Utils.isNetworkAvailable(context);
	}
}
