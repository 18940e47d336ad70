/*
 * Records a logged-in user in the AppEnvironment singleton, then persists it to the local
 * database.
 */
package com.taldatec.account.utils;

import android.content.Context;

import com.taldatec.account.db.UserInfo;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Utils;

public class LocalUserInfoUtil {
	private static final LocalUserInfoUtil INSTANCE = new LocalUserInfoUtil();

	public static LocalUserInfoUtil getInstance() {
		return INSTANCE;
	}

	/** 记下登录状态、令牌和账号，并存入数据库 */
	public void saveUserToLocalAndDB(Context context, UserInfo userInfo, boolean isLogin, String token) {
		// Order matters: Utils.saveAccount reads the user back from AppEnvironment, so setUserInfo
		// must run before it.
		AppEnvironment.getInstance().setLogin(isLogin);
		AppEnvironment.getInstance().setToken(token);
		AppEnvironment.getInstance().setUserInfo(userInfo);
		Utils.saveAccount(context);
	}
}
