/*
 * Wraps each account-server endpoint as one synchronous POST. post() turns alternating key/value
 * arguments into a form map, sends it to the base account URL plus the endpoint name and returns
 * the raw response text. Passwords go through RSAUtils.encryptWithRSA first, so the public key
 * must be loaded before login, register, resetPwd, modifyPwd or bindAccount, and those methods
 * pass any encryption exception to the caller. Every call blocks, so callers run it on a worker
 * thread, as AccountIntentService does.
 */
package com.taldatec.account.utils;

import android.content.Context;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Utils;
import com.taldatec.pay.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号服务器接口。每个调用返回服务器的JSON，含 "resultCode"；发送的密码用RSA公钥加密。
 */
public class LKAccountManager {
	/**
	 * Eager singleton that holds no state of its own.
	 */
	private static final LKAccountManager INSTANCE = new LKAccountManager();

	public static LKAccountManager getInstance() {
		return INSTANCE;
	}

	private String post(String call, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return HttpUtil.postClient(AppEnvironment.getBaseAccountUrl() + call, params);
	}

	public String getServerConfig(Context context, String appId) {
		// context is not used; only the app id is sent, under "gameId".
		return post("getServerConfig", "gameId", appId);
	}

	/** 本设备登录过的账号 */
	public String getAccountByMac(Context context) {
		// The device id from Utils.id is sent under the key "mac".
		return post("getAccountByMac", "mac", Utils.id(context));
	}

	/**
	 * All four values, key included, are sent as plain parameters; nothing here is encrypted.
	 */
	public String getGuestAccount(String gameId, String deviceId, String deviceIp, String key) {
		return post("guest", "gameId", gameId, "deviceId", deviceId, "ip", deviceIp, "key", key);
	}

	public String userLogin(Context context, String passport, String password, String userType) throws Exception {
		// Login and register both add the app's game id and the device id to the passport and
		// encrypted password.
		return post("login", "passport", passport, "password", RSAUtils.encryptWithRSA(password), "userType", userType,
				"gameId", AppEnvironment.getInstance().getAppId(), "deviceId", Utils.id(context));
	}

	public String register(Context context, String passport, String password) throws Exception {
		return post("register", "passport", passport, "password", RSAUtils.encryptWithRSA(password),
				"gameId", AppEnvironment.getInstance().getAppId(), "deviceId", Utils.id(context));
	}

	/** 1：未实名，-1417：已实名 */
	public String isModifyIDInfos(String passport) {
		return post("isModifyIDInfos", "passport", passport);
	}

	public String modifyIDInfos(String passport, String realName, String idNumber) {
		return post("modifyIDInfos", "passport", passport, "realName", realName, "idNumber", idNumber);
	}

	/** -1304：已绑定手机，-1307：未绑定 */
	public String isBindPhoneNum(String passport) {
		return post("isBindPhoneNum", "passport", passport);
	}

	/** 向账号绑定的手机发送找回密码的验证码 */
	public String sendFindPwdCode(String passport) {
		return post("sendFindPwdCode", "passport", passport);
	}

	public String checkFindPwdCode(String passport, String code) {
		return post("checkFindPwdCode", "passport", passport, "code", code);
	}

	public String resetPwd(String passport, String code, String password) throws Exception {
		return post("resetPwd", "passport", passport, "code", code, "password", RSAUtils.encryptWithRSA(password));
	}

	public String modifyPwd(String passport, String oldPassword, String password) throws Exception {
		// The old and new passwords are encrypted in separate RSA calls, so each must fit in one
		// PKCS#1 block.
		return post("modifyPwd", "passport", passport, "oldPassword", RSAUtils.encryptWithRSA(oldPassword),
				"password", RSAUtils.encryptWithRSA(password));
	}

	public String sendBindPhoneCode(String passport, String phone) {
		return post("sendBindPhoneCode", "passport", passport, "phone", phone);
	}

	public String bindPhone(String passport, String phone, String code) {
		return post("bindPhone", "passport", passport, "phone", phone, "code", code);
	}

	/** 游客账号转为正式账号 */
	public String bindAccount(String guestPassport, String newPassport, String password) throws Exception {
		// The guest passport goes under "passport" and the new name under "newPassport".
		return post("bindAccount", "passport", guestPassport, "newPassport", newPassport,
				"password", RSAUtils.encryptWithRSA(password));
	}
}
