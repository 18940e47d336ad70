/*
 * Builds the JSON text handed back to the game. Each nested result class keeps its values and
 * renders them in toString through one shared key/value helper.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回给游戏的结果，toString 为JSON
 */
public class Result {

	/**
	 * Arguments alternate key then value. A JSONException is printed and the object built so far
	 * is still returned. org.json drops a key whose value is null, so Login("u1", null) gives
	 * {"uid":"u1"}.
	 */
	private static String json(Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static class Init {
		private final boolean isLogin;
		private final boolean isInit;

		public Init(boolean isLogin, boolean isInit) {
			this.isLogin = isLogin;
			this.isInit = isInit;
		}

		@Override
		public String toString() {
			return json("isLogin", isLogin, "isInit", isInit);
		}
	}

	public static class Login {
		private final String uid;
		private final String token;

		public Login(String uid, String token) {
			this.uid = uid;
			this.token = token;
		}

		@Override
		public String toString() {
			return json("uid", uid, "token", token);
		}
	}
}
