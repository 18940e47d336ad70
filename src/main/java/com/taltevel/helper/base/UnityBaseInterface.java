/*
 * Unity counterpart of BaseInterface: the game passes the name of a Unity GameObject, and each
 * helper sends its result to the method named after that helper. The state goes by enum name, so
 * SUCCESS with data "ok" is sent as {"state":"SUCCESS","data":"ok"}.
 */
package com.taltevel.helper.base;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 接入的统一入口：每个结果以一条JSON消息 {"state","data"} 发给 Unity 对象上的同名方法
 */
public abstract class UnityBaseInterface {

	public enum State {
		SUCCESS, FAILED, CANCEL
	}

	public abstract void onInit(String gameObj, String params);

	public abstract void TALTEVELLogin(String gameObj, String params);

	public abstract void TALTEVELLogout(String gameObj, String params);

	public abstract void TALTEVELPay(String gameObj, String amount, String customInfo, String productName,
			String productId, String ext);

	public abstract void TALTEVELExit(String gameObj);

	private void send(String gameObj, String method, State state, Object data) {
		try {
			// With null data, JSONObject.put removes the key, so the message carries only "state".
			// A JSONException is printed and nothing is sent.
			UnityPlayer.UnitySendMessage(gameObj, method, new JSONObject().put("state", state.name()).put("data", data).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onInitFinish(State state, String gameObj, String data) {
		send(gameObj, "onInitFinish", state, data);
	}

	/**
	 * Taking Object lets login and account-switch results pass a JSONObject, which is nested as an
	 * object rather than as a quoted string.
	 */
	protected void onLoginFinish(State state, String gameObj, Object data) {
		send(gameObj, "onLoginFinish", state, data);
	}

	protected void onLogoutFinish(State state, String gameObj, String data) {
		send(gameObj, "onLogoutFinish", state, data);
	}

	protected void onSwitchAccountFinish(State state, String gameObj, Object data) {
		send(gameObj, "onSwitchAccountFinish", state, data);
	}

	protected void onPayFinish(State state, String gameObj, String data) {
		send(gameObj, "onPayFinish", state, data);
	}

	protected void onExitFinish(State state, String gameObj, String data) {
		send(gameObj, "onExitFinish", state, data);
	}
}
