/*
 * Groups the callback interfaces that channel code reports through: init, login, logout, pay and
 * exit. The init listener also carries logout and account-switch results.
 */
package com.taltevel.helper;

/**
 * 渠道框架的回调接口
 */
public class Listener {

	public interface InitListener {
		void onInitSuccess(String data);

		void onInitFailed();

		void onLogoutSuccess();

		void onSwitchAccountSuccess(String result);

		void onSwitchAccountFailed(int result);
	}

	public interface LoginListener {
		void onLoginSuccess(String data);

		/**
		 * Spelled with a lower-case l; implementations must match that spelling exactly to
		 * override it.
		 */
		void onloginFailed(int result);

		void onLoginCancel();
	}

	public interface LogoutListener {
		void onLogoutSuccess();
	}

	public interface PayListener {
		void onPaySuccess(String data);

		void onPayFailed();

		void onPayCancel();
	}

	public interface ExitListener {
		void onExitSuccess();

		void onExitCancel();
	}
}
