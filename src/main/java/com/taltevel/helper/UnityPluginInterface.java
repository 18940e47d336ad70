/*
 * This Unity-facing implementation of UnityBaseInterface drives the same PlatformState singleton,
 * always passing UnityPlayer.currentActivity as the activity. Each call wraps PlatformState's
 * callbacks in a listener that reports the outcome through the base class's on...Finish methods.
 * Each report is tagged with a State value and the gameObj string captured from the call. Payloads
 * are passed through when a callback supplies one, and callbacks without data send an empty
 * string.
 */
package com.taltevel.helper;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.UnityBaseInterface;
import com.unity3d.player.UnityPlayer;

public class UnityPluginInterface extends UnityBaseInterface {

	@Override
	public void onInit(final String gameObj, String params) {
		// This listener becomes PlatformState's stored init listener. Account-switch and logout
		// events the platform raises later are therefore also reported to this gameObj.
		PlatformState.getInstance().init(UnityPlayer.currentActivity,
				new Listener.InitListener() {
					@Override
					public void onSwitchAccountSuccess(String result) {
						onSwitchAccountFinish(State.SUCCESS, gameObj, result);
					}

					@Override
					public void onSwitchAccountFailed(int result) {
						// The failure code is passed on as the int it arrives as, unlike the
						// string payloads of the success paths.
						onSwitchAccountFinish(State.FAILED, gameObj, result);
					}

					@Override
					public void onLogoutSuccess() { 
						onLogoutFinish(State.SUCCESS, gameObj, "");
					}

					@Override
					public void onInitSuccess(String data) {
						onInitFinish(State.SUCCESS, gameObj, data);						
					}

					@Override
					public void onInitFailed() {
						onInitFinish(State.FAILED, gameObj, "");
					}
				});
	}

	@Override
	public void TALTEVELLogin(final String gameObj, String params) {
		PlatformState.getInstance().login(UnityPlayer.currentActivity,
				new Listener.LoginListener() {
					@Override
					public void onloginFailed(int result) {
						// Failure from the platform and the no-network case both arrive here with
						// -1.
						onLoginFinish(State.FAILED, gameObj, result);
					}

					@Override
					public void onLoginSuccess(String data) {				
						onLoginFinish(State.SUCCESS, gameObj, data);
					}

					@Override
					public void onLoginCancel() {
						onLoginFinish(State.CANCEL, gameObj, "");
					}
				});
	}
	
	@Override
	public void TALTEVELLogout(final String gameObj, String params) {
		// Logout success goes through onLogoutFinish, the same path as a platform-raised logout
		// from the init listener, so Unity sees both alike.
		PlatformState.getInstance().logout(UnityPlayer.currentActivity,
				new Listener.LogoutListener() {
					
					@Override
					public void onLogoutSuccess() {
						onLogoutFinish(State.SUCCESS , gameObj, "");
					}
				});
	}

	@Override
	public void TALTEVELPay(final String gameObj, String amount,
			String coustomInfo, String productName, String productId,
			String ext) {
		// productName is passed before coustomInfo to match PlatformState.pay's parameter order.
		PlatformState.getInstance().pay(UnityPlayer.currentActivity, amount,
				productName, coustomInfo, ext, new Listener.PayListener() {

					@Override
					public void onPaySuccess(String result) {
						onPayFinish(State.SUCCESS, gameObj, result);
					}

					@Override
					public void onPayFailed() {
						onPayFinish(State.FAILED, gameObj, "");
					}

					@Override
					public void onPayCancel() {
						onPayFinish(State.CANCEL, gameObj, "");
					}
				});
	}

	@Override
	public void TALTEVELExit(final String gameObj) {
		// This exit path only reports the outcome to Unity and does not end the process itself.
		PlatformState.getInstance().exit(UnityPlayer.currentActivity,
				new Listener.ExitListener() {
					@Override
					public void onExitSuccess() {
						onExitFinish(State.SUCCESS, gameObj, "");
					}

					@Override
					public void onExitCancel() {
						onExitFinish(State.CANCEL, gameObj, "");
					}
				});
	}
}
