/*
 * This process-wide adapter sits between the plugin's listener interfaces and the LKPlatform SDK,
 * and is reached through one eagerly created instance. init stores the calling activity and init
 * listener, then initializes LKPlatform on the UI thread with an app id read from meta-data. The
 * other methods reuse that stored activity, so init must run before login, pay, exit or logout.
 * SDK callbacks are translated: login and account-switch JSON is reduced to uid and token wrapped
 * in Result.Login, payment and exit events pass straight through, and lifecycle calls are
 * forwarded unchanged.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;

import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;
import com.reyun.sdk.ReYunTrack;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {

	private static final PlatformState _instance = new PlatformState();

	/**
	 * This field is set only by init. login, pay and exit post their work to its UI thread, and
	 * LKLogin and LKLogout receive it instead of the activity they are given.
	 */
	private Activity mActivity;
	/**
	 * init replaces this field on each call. The anonymous LKInitListener reads it when a callback
	 * fires, so a later init redirects callbacks from an earlier SDK registration as well.
	 */
	private Listener.InitListener mInitListener;

	public static PlatformState getInstance() {
		return _instance;
	}

	public void init(Activity context, final Listener.InitListener listener) {
		Logger.i("lk_sdk_init");
		this.mActivity = context;
		this.mInitListener = listener;

		// The SDK init is posted to the stored activity's UI thread, so when init is called from
		// another thread it returns before LKInit has run.
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
			
				// The platform app id is read from the TALDATEC_APPID meta-data key through
				// Helper.
				String appId = Helper.getMeteDataByKey(mActivity,
						"TALDATEC_APPID");
				Logger.i("lk app id:" + appId);
				LKPlatform.LKInit(mActivity, appId, new LKListener.LKInitListener() {
					
					@Override
					public void onLogoutFinish() {
						PlatformState.this.mInitListener.onLogoutSuccess();
					}
					
					@Override
					public void onInitFinish() {
						// Success is reported first, and only then does the ReYun tracker start,
						// using the reyun_appkey meta-data value and an empty channel id.
						PlatformState.this.mInitListener.onInitSuccess(new Result.Init(false, true).toString());
						String appkey = Helper.getMeteDataByKey(
								mActivity, "reyun_appkey");
						ReYunTrack.initWithKeyAndChannelId(mActivity, appkey, "");
					}
					
					@Override
					public void onInitFailed() {
						PlatformState.this.mInitListener.onInitFailed();
					}
					
					@Override
					public void onSwitchAccountSuccess(String data) {
						try {
							JSONObject json = new JSONObject(data);
							// optString yields an empty string when a key is absent, so a reply
							// without uid or token still reports success with empty fields. Text
							// that is not a JSON object only prints a stack trace, and no listener
							// is called.
							String uid = json.optString("uid");
							String token = json.optString("token");
							if (PlatformState.this.mInitListener != null) {
								PlatformState.this.mInitListener
										.onSwitchAccountSuccess(new Result.Login(uid,
												token).toString());
							} else {
								Logger.d("mInitListener is null !");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onSwitchAccountFailed(int resultCode) {
						PlatformState.this.mInitListener.onSwitchAccountFailed(resultCode);
					}
				});
			}
		});
	}

	public void login(final Activity context, final Listener.LoginListener listener) {
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				// The network check uses the passed context, while the SDK login uses the stored
				// activity. With no network, the listener gets -1, the same code as a platform
				// login failure.
				if (Helper.isNetworkAvailable(context)) {
					LKPlatform.LKLogin(mActivity,
							new LKListener.LKLoginListener() {
								
								@Override
								public void onLoginSuccess(String msg) {
									try {
										JSONObject json = new JSONObject(msg);
										String uid = json.optString("uid");
										String token = json.optString("token");
										if (listener != null) {
											listener.onLoginSuccess(new Result.Login(
															uid, token)
															.toString());
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void onLoginFailed() {
									listener.onloginFailed(-1);
								}
								
								@Override
								public void onLoginCancel() {
									listener.onLoginCancel();
								}
							});
				} else {
					listener.onloginFailed(-1);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKPlatform.handleActivityResult(requestCode, resultCode, data);
	}

	public void pay(final Activity activity, final String amount,
			final String productName, final String customInfo,
			final String ext, final Listener.PayListener listener) {
		Logger.d("amount=" + amount + ", productName=" + productName
				+ ", customInfo=" + customInfo + ", ext=" + ext + ", listener="
				+ listener);
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				// productSb stays null when ext is not a JSON object, and LKPayment then receives
				// that null. For example, ext {"goodsNum":"10"} with productName P gives "10P",
				// and a missing goodsNum gives just P.
				String productSb = null;
				try {
					JSONObject json = new JSONObject(ext);
					String goodsNum = json.optString("goodsNum");
					productSb = goodsNum + productName;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Integer.valueOf turns "1" into 1 but throws NumberFormatException inside this
				// runnable for text such as "1.5". The server id comes from the static
				// User.serverId, not from the arguments.
				LKPlatform.LKPayment(activity, Integer.valueOf(amount),productSb, User.serverId, customInfo, new LKListener.LKPayListener() {
					
					@Override
					public void onPaySuccess(String msg) {
						if (listener != null) {
							listener.onPaySuccess(msg);
						}
					}
					
					@Override
					public void onPayFailed() {
						if (listener != null) {
							listener.onPayFailed();
						}
					}
					
					@Override
					public void onPayCancel() {
						if (listener != null) {
							listener.onPayCancel();
						}
					}
				});
			}
		});
	}

	public void logout(Activity activity, final Listener.LogoutListener listener) {
		// Unlike the other calls, logout is not posted to the UI thread. It calls LKLogout on the
		// stored activity rather than on its argument.
		LKPlatform.LKLogout(mActivity, new LKListener.LKLogoutListener() {
			
			@Override
			public void onLogout() {
				if (listener != null) {
					listener.onLogoutSuccess();
				}
			}
		});
	}

	public void exit(final Activity activity, final Listener.ExitListener listener) {
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				// LKQuit receives the passed activity, while the runnable itself is posted to the
				// stored one.
				LKPlatform.LKQuit(activity,new LKListener.LKQuitListener() {
					
					@Override
					public void onQuit() {
						if (listener != null) {
							listener.onExitSuccess();
					}}
					@Override
					public void onCancel() {
						if (listener != null) {
						listener.onExitCancel();
					}}
				});
			}
		});
	}

	/**
	 * The pause, resume and destroy hooks forward directly to LKPlatform's static lifecycle
	 * methods.
	 */
	public void onPause() {
		LKPlatform.onPause();
	}

	public void onResume() {
		LKPlatform.onResume();
	}

	public void onDestroy() {
		LKPlatform.onDestroy();
	}

}
