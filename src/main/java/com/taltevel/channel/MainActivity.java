/*
 * A demo screen wires five buttons to the plugin's login, pay, exit, enter-game and logout calls,
 * and logs every callback under the tag LK_Platform. onCreate builds one PluginInterface and
 * starts its init with a gameId JSON. The lifecycle and activity-result overrides then forward to
 * that same instance, so it must exist before any of them runs. onClick dispatches each click by
 * view id, and results come back only through anonymous listeners, which log and, on a confirmed
 * exit, end the process.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taldatec.dbm.lk.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private Button mLoginButton;
	private Button mPayButton;
	private Button mExitButton;
	private Button mEnterGame;
	private Button mLogout;
	/**
	 * This single plugin instance is created in onCreate, and every lifecycle override and click
	 * branch goes through it.
	 */
	private PluginInterface mPluginInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lksdk_pay_yl_content_large);
		// The view ids looked up here are matched again in onClick, so each id must stay paired
		// with the same branch there.
		mLoginButton = (Button) this.findViewById(R.id.id_appwall_btn_more);
		mPayButton = (Button) findViewById(R.id.id_appwall_app_icon);
		mExitButton = (Button) findViewById(R.id.id_appwall_app_name);
		mEnterGame = (Button) findViewById(R.id.btn_pay);
		mLogout = (Button) findViewById(R.id.id_appwall_check_sr);

		mEnterGame.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		try {
			JSONObject json = new JSONObject();
			json.put("gameId", "130");
			mPluginInterface = new PluginInterface();
			// The params string passed to init is the JSON {"gameId":"130"}, and the callbacks
			// only log.
			mPluginInterface.TALTEVELInit(this, json.toString(),
					new Listener.InitListener() {

						@Override
						public void onSwitchAccountSuccess(String result) {
							Log.i("LK_Platform", "onSwitchAccountSuccess:" + result);
						}

						@Override
						public void onSwitchAccountFailed(int result) {
							Log.i("LK_Platform", "onSwitchAccountFailed:" + result);
						}

						@Override
						public void onLogoutSuccess() {
							Log.i("LK_Platform", "onLogoutSuccess");
						}

						@Override
						public void onInitSuccess(String data) {
							Log.i("LK_Platform", "onInitSuccess:" + data);
						}

						@Override
						public void onInitFailed() {
							Log.i("LK_Platform", "onInitFailed:");
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The platform's lifecycle hooks are reached only through the plugin instance, so each
		// override forwards after calling super.
		mPluginInterface.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPluginInterface.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_appwall_btn_more) {
			// The params string is empty, and the outcome arrives only through the LoginListener.
			mPluginInterface.TALTEVELLogin(this, "",
					new Listener.LoginListener() {

						@Override
						public void onloginFailed(int result) {
							Log.i("LK_Platform", "onloginFailed:" + result);
						}

						@Override
						public void onLoginSuccess(String data) {
							Log.i("LK_Platform", "onLoginSuccess:" + data);
						}

						@Override
						public void onLoginCancel() {
							Log.i("LK_Platform", "onLoginCancel:");
						}

					});
		} else if (v.getId() == R.id.id_appwall_app_icon) {
			try {
				JSONObject json = new JSONObject();
				// The arguments go in the order amount, customInfo, productName, productId, ext,
				// matching PluginInterface.TALTEVELPay. PlatformState.pay later puts goodsNum "10"
				// in front of the product name, and amount "1" must parse as an integer there.
				json.put("productDesc", "10蓝钻");
				json.put("goodsNum", "10");
				mPluginInterface.TALTEVELPay(this, "1", "fsafafs", "蓝钻",
						"2601000002", json.toString(),
						new Listener.PayListener() {

							@Override
							public void onPaySuccess(String data) {
								Log.i("LK_Platform", "onPaySuccess:");
							}

							@Override
							public void onPayFailed() {
								Log.i("LK_Platform", "onPayFailed:");
							}

							@Override
							public void onPayCancel() {
								Log.i("LK_Platform", "onPayCancel:");
							}

						});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.id_appwall_app_name) {
			mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {

				@Override
				public void onExitSuccess() {
					Log.i("LK_Platform", "onExitSuccess:");
					// System.exit(0) ends the whole process once the platform confirms the exit,
					// so no lifecycle code runs after this.
					System.exit(0);
				}

				@Override
				public void onExitCancel() {
					Log.i("LK_Platform", "onExitCancel:");
				}

			});
		} else if (v.getId() == R.id.btn_pay) {
			try {
				// The user name, serverId and vipLevel go to TALTEVELEnterGame as one serialized
				// JSON string.
				JSONObject json = new JSONObject();
				json.put("userName", "user@mail.example");
				json.put("serverId", "593001");
				json.put("vipLevel", "10");
				mPluginInterface.TALTEVELEnterGame(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.id_appwall_check_sr) {
			mPluginInterface.TALTEVELLogout(this, "",
					new Listener.LogoutListener() {

						@Override
						public void onLogoutSuccess() {
							Log.i("LK_Platform", "onLogoutSuccess:");
						}

					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded so that PlatformState can hand it to
		// LKPlatform.handleActivityResult.
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}
}
