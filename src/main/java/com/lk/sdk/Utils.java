/*
 * Builds a recharge-record query token: the bytes of time, a colon, then MD5 of appId followed by
 * time.
 */
package com.lk.sdk;

import android.content.Context;

import com.taldatec.common.MD5;

public class Utils {
	/**
	 * 充值记录查询的密钥：time + ":" + MD5(appId + time)，服务器取出时间后同样计算校验
	 */
	public static byte[] orderToken(Context context, String appId, String time) {
		return (time + ":" + MD5.getMD5(appId + time)).getBytes();
	}
}
