/*
 * All fields are static, so one trade is held at a time and each new trade overwrites the last.
 */
package com.taldatec.pay.bean;

import com.taldatec.platform.LKListener;

/**
 * 当前交易：LKPlatform 填入，支付界面读取
 */
public class TradeInfo {
	public static int mAmount;
	public static String mProductName;
	public static String mServerId;
	public static String mCustomInfo;
	public static LKListener.LKPayListener mPayListener;
	public static String mGameId;
	public static String mUserName;
}
