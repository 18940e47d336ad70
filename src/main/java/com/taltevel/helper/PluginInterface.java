/*
 * This native-Android implementation of BaseInterface forwards each channel operation to the
 * shared PlatformState instance, passing the activity and listener through. For the lifecycle and
 * activity-result overrides, the base class handles each event before PlatformState sees it.
 * Because PlatformState is a singleton, any number of PluginInterface objects all drive the same
 * stored activity and init listener.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;

public class PluginInterface extends BaseInterface {
	public PluginInterface() {
	}

	@Override
	protected void onInit(Activity context, String params,
			final Listener.InitListener listener) {
		PlatformState.getInstance().init(context, listener);
	}

	@Override
	public void TALTEVELLogin(final Activity activity, String params,
			final Listener.LoginListener listener) {
		PlatformState.getInstance().login(activity, listener);
	}
	
	@Override
	public void TALTEVELLogout(final Activity activity, String params,
			final Listener.LogoutListener listener) {
		PlatformState.getInstance().logout(activity, listener);
	}

	@Override
	public void TALTEVELExit(final Activity activity, final Listener.ExitListener listener) {
		PlatformState.getInstance().exit(activity, listener);
	}

	@Override
	public void TALTEVELPay(final Activity activity, final String amount,
			final String customInfo, final String productName,
			final String productId, final String ext, final Listener.PayListener listener) {
		// PlatformState.pay takes productName before customInfo, the reverse of this method's
		// order, so the swap here keeps each value in its matching slot.
		PlatformState.getInstance().pay(activity, amount, productName,
				customInfo, ext, listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Base handling runs first, and only then does the platform receive the result.
		super.onActivityResult(requestCode, resultCode, data);	
		PlatformState.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	public void onResume() {
		super.onResume();
		PlatformState.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();		
		PlatformState.getInstance().onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		PlatformState.getInstance().onDestroy();
	}
}
