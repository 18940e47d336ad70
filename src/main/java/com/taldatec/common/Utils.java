/*
 * Static helpers shared by the account and pay code. They cover dp-to-pixel conversion, a stable
 * device id, the first IPv4 address, a network check and saving the current user. They also check
 * account and password formats, returning a localized error text or null.
 */
package com.taldatec.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.utils.RTools;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class Utils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
		// gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 设备标识：ANDROID_ID，取不到时用保存过的随机标识 */
	public static String id(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without ANDROID_ID, a random UUID with dashes removed (32 hex characters) is made once
		// and stored, so later calls return the same value while the preferences file exists.
		if (TextUtils.isEmpty(id)) {
			id = PreferenceHelper.getPreference(context, "lksdk_device_id");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				PreferenceHelper.setPreference(context, "lksdk_device_id", id);
			}
		}
		return id;
	}

	public static String getPhoneIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	public static long getNowTime() {
		return System.currentTimeMillis();
	}

	/** 保存当前登录的账号到数据库 */
	public static void saveAccount(Context context) {
		new DBManager(context).save(AppEnvironment.getInstance().getUserInfo());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 检查账号格式，返回错误提示，正确时返回null */
	public static String isPassportName(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return context.getString(RTools.getString(context, "lksdk_account_empty"));
		}
		// Allows 4 to 32 letters, digits, _, @ or .; "ab_1" passes, while "abc" is too short and
		// "a b c d" has spaces.
		if (!name.matches("[A-Za-z0-9_@.]{4,32}")) {
			return context.getString(RTools.getString(context, "lksdk_account_format_error"));
		}
		return null;
	}

	/** 检查密码格式，返回错误提示，正确时返回null */
	public static String isPwd(Context context, String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			return context.getString(RTools.getString(context, "lksdk_password_empty"));
		}
		// Allows 6 to 16 letters, digits or _ only, so "pass_12" passes and "pass-12" fails.
		if (!pwd.matches("[A-Za-z0-9_]{6,16}")) {
			return context.getString(RTools.getString(context, "lksdk_password_format_error"));
		}
		return null;
	}
}
