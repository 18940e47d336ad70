/*
 * Handles only the "getAccountByMac" action, on the IntentService worker thread. It fetches this
 * device's accounts from the account server and, on resultCode 1, decrypts each password with the
 * RSA public key and saves each account through DBManager. Any parse, network or decrypt error is
 * printed and ends the run, and accounts saved before the error stay saved.
 */
package com.taldatec.account.utils;

import android.app.IntentService;
import android.content.Intent;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "getAccountByMac"：向服务器取回本设备登录过的账号，存入数据库供登录界面使用
 */
public class AccountIntentService extends IntentService {

	public AccountIntentService() {
		super("AccountIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !"getAccountByMac".equals(intent.getAction())) {
			return;
		}
		try {
			// The HTTP call blocks, which is allowed here because onHandleIntent runs off the main
			// thread.
			JSONObject json = new JSONObject(LKAccountManager.getInstance().getAccountByMac(this));
			if (json.getInt("resultCode") != 1) {
				return;
			}
			JSONArray accounts = json.getJSONArray("accounts");
			DBManager dbManager = new DBManager(this);
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				dbManager.save(new UserInfo(account.getString("passport"), RSAUtils.decryptWithRSA(account.getString("password")),
						account.getInt("userType"), account.getInt("bindState"), account.getLong("time")));
			}
			Logger.i("Accounts of this device: " + accounts.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
