package com.lk.sdk;

import android.content.Context;

public class Utils {
	public static byte[] orderToken(Context context, String appId, String time) {
		return new byte[0];
	}
}
