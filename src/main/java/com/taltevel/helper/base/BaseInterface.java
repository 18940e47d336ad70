/*
 * Channel bridge: the game calls the TALTEVEL methods, each subclass implements them, and results
 * come back through Listener callbacks. TALTEVELInit only forwards to onInit. TALTEVELEnterGame
 * stores the server id in User.serverId for later payments. The lifecycle hooks do nothing unless
 * a subclass overrides them.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道接入的统一入口，子类实现具体渠道
 */
public abstract class BaseInterface {

	public void TALTEVELInit(Activity activity, String params, Listener.InitListener listener) {
		onInit(activity, params, listener);
	}

	protected abstract void onInit(Activity activity, String params, Listener.InitListener listener);

	public abstract void TALTEVELLogin(Activity activity, String params, Listener.LoginListener listener);

	public abstract void TALTEVELLogout(Activity activity, String params, Listener.LogoutListener listener);

	public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

	public abstract void TALTEVELPay(Activity activity, String amount, String customInfo, String productName,
			String productId, String ext, Listener.PayListener listener);

	/** 进入游戏：记下游戏传来的区服，之后的支付使用它 */
	public void TALTEVELEnterGame(String json) {
		try {
			// optString gives "" when serverId is absent, replacing any earlier value. Malformed
			// JSON leaves the old value and only prints the error.
			User.serverId = new JSONObject(json).optString("serverId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These hooks are empty; the game must forward its Activity callbacks here for subclass
	 * overrides to run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
