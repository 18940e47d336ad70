/*
 * Hosts the account flow in one full-screen activity, swapping fragments into a single tagged
 * container. onCreate picks the first screen: an explicit action extra, then credentials from the
 * previous SDK's quick login, then the last database account when auto-login is on, else a login
 * page. Logins run on a thread pool and report back through the main-thread handler, whose
 * messages set the activity result and start follow-up steps such as the guest bind prompt or the
 * checkIsShowAnitDialog query. Back presses are routed by the tagged fragment's class name.
 */
package com.taldatec.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.usercenter.AntiFragment;
import com.taldatec.account.usercenter.BindAccountFragment;
import com.taldatec.account.usercenter.BindPhoneFragment;
import com.taldatec.account.usercenter.ForumFragment;
import com.taldatec.account.usercenter.ModifyPwdFragment;
import com.taldatec.account.usercenter.NewAntiFragment;
import com.taldatec.account.usercenter.UCenterFragment;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RSAUtils;
import com.taldatec.account.utils.RTools;
import com.taldatec.account.widget.BindAccountDialog;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.MD5;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;
import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class LKAccountActivity extends FragmentActivity implements BaseInterface {
	/**
	 * 底层的 ViewLayout
	 */
	private View view;

	/**
	 * 管理器
	 */
	public FragmentManager manager;

	/**
	 * Built in the constructor on the main looper so thread-pool work can post results; message 1
	 * means success, 2 failure, 3 logout, plus toUserLoginPager and OPEN_ANTI_DIALOG.
	 */
	public Handler handler;
	private final static int toUserLoginPager = 10;
	/**
	 * The fragment treated as on screen; updated by replaceFragment and by setSelectedFragment
	 * when a fragment starts, and used to forward configuration changes.
	 */
	private BaseFragment currentFragment;
	/**
	 * Every replaced fragment is added under this tag, which is how onBackPressed finds the
	 * visible one.
	 */
	private String TAG_FRAGMENT = "TAG_FRAGMENT";
	/**
	 * Action extra from the launching intent; when non-empty, onBackPressed routes by fragment
	 * name even if the fragment did not claim the back key.
	 */
	private String action;
	boolean isShowAnitDialog = false;
	private static final String QUICK_LOGIN_USERNAME = "lk_quick_login_username";
	private static final String QUICK_LOGIN_PASSWORD = "lk_quick_login_password";
	/**
	 * Set when onCreate logs in with the previous SDK's stored credentials, so doLogin clears
	 * those preferences after the first success.
	 */
	private boolean isHaveLastVersionAccount = false;
	private final int OPEN_ANTI_DIALOG = 0x110;

	/**
	 * True only for user type 0, the type guest logins store, while the preference is absent or
	 * holds anything other than exactly "false"; the bind dialog's onDisplayType writes that
	 * preference.
	 */
	private boolean checkIsShowBindAccountDialog() {
		if (AppEnvironment.getInstance().getUserInfo().getUserType() == 0) {
			String isDisplay = PreferenceHelper.getPreference(this,
					"com.taldatec.guest.show_dialog");
			if (isDisplay == null || !isDisplay.equals("false")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Guests finish right away. For other users a thread-pool query on the current user name
	 * decides: result -1417 finishes the activity, 1 posts OPEN_ANTI_DIALOG so NewAntiFragment is
	 * shown on the main thread, and any other code goes to parseCode; a failed request or
	 * unparsable reply is only printed and the activity stays open.
	 */
	private void checkIsShowAnitDialog() {
		if (AppEnvironment.getInstance().getUserInfo().getUserType() != 0) {
			ThreadPoolManager.EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {
					try {
						String userInfo = LKAccountManager.getInstance().isModifyIDInfos(
								AppEnvironment.getInstance().getUserInfo().getUserName());
						JSONObject jsonObject = new JSONObject(userInfo);
						int code = Integer.parseInt(jsonObject.getString("resultCode"));
						if (code != -1417){
							Logger.d("code != -1417code != -1417");
							if (code == 1){
								Logger.d("open NewAnit");
								handler.sendEmptyMessage(OPEN_ANTI_DIALOG);
							}else {
								parseCode(code);
							}
						}else {
							Logger.d("code===========1417 is Anited");
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 隐藏标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置全屏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/** 设置自定义的Layout为显示的布局 */
		view = View.inflate(LKAccountActivity.this,
				RTools.getLayout(LKAccountActivity.this, "lksdk_account_activity"), null);
		setContentView(view);
		/** 设置界面整体的宽度 */
		AppEnvironment.mUIWidth = Utils.dip2px(this, 343);
		/** Fragment管理的Manager */
		manager = getSupportFragmentManager();
		/** 接受另一个Activity传递过来的Action */
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getStringExtra("action");
			// An action naming one of three fragments opens only that screen and skips auto-login;
			// a non-empty action that matches none still returns, with no fragment added.
			if (!TextUtils.isEmpty(action)) {
				if (action.equalsIgnoreCase(UCenterFragment.getInstance().getClass().getSimpleName())) {
					currentFragment = UCenterFragment.getInstance();
					replaceFragment(currentFragment, currentFragment);
					return;
				} else if (action.equalsIgnoreCase(ForumFragment.class.getSimpleName())) {
					currentFragment = new ForumFragment();
					replaceFragment(currentFragment, currentFragment);
				} else if (action.equalsIgnoreCase(BindPhoneFragment.class.getSimpleName())) {
					currentFragment = new BindPhoneFragment();
					replaceFragment(currentFragment, currentFragment);
				}
				return;
			}
		}
		// 自动登录过程：上一版本SDK的快速登录
		String mLastVersionUserId = PreferenceHelper.getPreference(this, QUICK_LOGIN_USERNAME);
		String mLastVersionUserPwd = PreferenceHelper.getPreference(this, QUICK_LOGIN_PASSWORD);
		if (!TextUtils.isEmpty(mLastVersionUserId) && !TextUtils.isEmpty(mLastVersionUserPwd)) {
			Logger.i("Detected last version SDK quickLoginAcocount !");
			Logger.i("last version SDK quickLoginAcocount： UserName :" + mLastVersionUserId);
			isHaveLastVersionAccount = true;
			UserInfo mUserInfo = new UserInfo(mLastVersionUserId, mLastVersionUserPwd, 1);
			mUserInfo.setBindState(1);
			login(mUserInfo, 1);
			return;
		}

		Logger.i("Detected last version SDK quickLoginAcocount is null");

		// 自动登录过程：使用数据库中最近一次登录的账号
		String value = PreferenceHelper.getPreference(this, "autoLogin");
		// Auto-login runs when the preference was never set or parses as true; Boolean.valueOf
		// yields true only for "true" ignoring case, so "false" or any other text skips it.
		if (value == null || (value != null && Boolean.valueOf(value))) {
			DBManager dbManager = new DBManager(getApplicationContext());
			UserInfo dbUserInfo = dbManager.queryLastTimeUser();
			if (dbUserInfo != null) {
				// Stored passwords are Base64-encoded; decoding gives the plain text sent to the
				// server, and an empty result falls through to the login pages.
				String plain_password = new String(Base64.decode(dbUserInfo.getPassword(), Base64.DEFAULT));
				if (!TextUtils.isEmpty(plain_password)) {
					int userType = dbUserInfo.getUserType();
					UserInfo autoLoginInfo = new UserInfo(dbUserInfo.getUserName(), plain_password, userType);
					// Only type 1 accounts carry over the stored bind state; other types keep the
					// constructor's default.
					if (userType == 1) {
						autoLoginInfo.setBindState(dbUserInfo.getBindState());
					}
					HintHelper.showToast(this, "lkskd_auto_logining");
					login(autoLoginInfo, userType);
					return;
				}
			}
		}

		// With any saved account history the user-login page is shown through the handler, so it
		// runs after onCreate returns; a user with no history gets the main login page.
		if (new DBManager(this).queryAllLKUserHistory().size() > 0) {
			handler.sendEmptyMessage(toUserLoginPager);
		} else {
			currentFragment = LoginMainFragment.getInstance();
			replaceFragment(null, currentFragment);
		}
	}

	public LKAccountActivity() {
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Success calls LKPlatform.showFloat, sets a result that tells an account
					// switch (isSwitchAccount in the message data, default false) from a plain
					// login, then either prompts a guest to bind or runs checkIsShowAnitDialog.
					case 1:
						LKPlatform.showFloat();
						HintHelper.showToast(getApplicationContext(), "lksdk_login_successed");
						boolean isSwitchAccount = msg.getData().getBoolean("isSwitchAccount", false);
						setResult(isSwitchAccount ? LKListener.LKInitListener.SWITCH_ACCOUNT : LKListener.LKLoginListener.LOGIN_SUCCESS);		//返回GameUser中SwitchAccouont形式的登录成功或者SDK内部的登录成功
						if (checkIsShowBindAccountDialog()) {
							showBindAccountDialog();
						} else {
							checkIsShowAnitDialog();
						}
						break;
					// Failure only sets the result; login sends the page switch as a separate
					// message.
					case 2:
						setResult(LKListener.LKLoginListener.LOGIN_FAILED);
						break;
					case 3:
						LKPlatform.hideFloat();
						setResult(LKListener.LKInitListener.LOGOUT);
						finish();
						break;
					case toUserLoginPager:
						replaceFragment(null, UserLoginFrgament.getInstance());	//跳转到用户登入界面
						break;
					case OPEN_ANTI_DIALOG:
						NewAntiFragment newAntiFragment = NewAntiFragment.getInstance();
						currentFragment = newAntiFragment;
						replaceFragment(null, currentFragment);
						break;

				}
			}
		};

	}

	/**
	 * The dialog is not cancelable, so the user must confirm, which opens BindAccountFragment
	 * marked as coming from this dialog, or cancel, which closes the activity; the display choice
	 * is saved to the preference checkIsShowBindAccountDialog reads.
	 */
	private void showBindAccountDialog() {
		// show not bind dialog;
		BindAccountDialog dialog = new BindAccountDialog(this,
				new BindAccountDialog.onLeaveListener() {

					@Override
					public void onConfirm() {
						replaceFragment(null,
							new BindAccountFragment(BindAccountFragment.FROM_FRAGMENT.BIND_ACCOUNT_DIALOG));
					}

					@Override
					public void onCancel() {
						finish();

					}

					@Override
					public void onDisplayType(boolean isDiaplay) {
						PreferenceHelper.setPreference(LKAccountActivity.this, "com.taldatec.guest.show_dialog",
								isDiaplay ? "true" : "false");
					}
				});
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the tracked fragment receives the change; it is null until a fragment has been
		// shown.
		if (currentFragment != null) {
			currentFragment.onConfigurationChanged(newConfig);
		}

	}

	/**
	 * Called from BaseFragment.onStart so currentFragment also follows fragments that return
	 * through the back stack, not just those passed to replaceFragment.
	 */
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		currentFragment = selectedFragment;
	}

	public interface BackKeyListener {

		public boolean onBackKey();
	}

	/**
	 * The tagged fragment is consulted first: when its onBackPressed returns true, or an action
	 * extra was given, the choice is made by its class name, with back_key confirm dialogs for
	 * several screens; otherwise the back stack is popped, and the activity finishes when only one
	 * entry is left.
	 */
	@Override
	public void onBackPressed() {
		BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(TAG_FRAGMENT);
		if ((fragment != null && fragment.onBackPressed()) || !TextUtils.isEmpty(action)) {
			// With a null fragment the name is empty, which matches no case and finishes the
			// activity.
			String frgamentName = fragment == null ? "" : fragment.getClass().getSimpleName();
			// 特殊处理，直接为返回键，需要提示
			if (frgamentName.equals(ModifyPwdFragment.class.getSimpleName())) {
				String tips = getResources().getString(RTools.getString(LKAccountActivity.this,
						"lksdk_sure_cancel_modify_pwd"));
				HintHelper.showSureDialog(this, "back_key", tips);
			} else if (frgamentName.equals(UserLoginFrgament.class.getSimpleName())) {
				// Back from the user login page shows the main login page instead of popping.
				replaceFragment(UserLoginFrgament.getInstance(), LoginMainFragment.getInstance());
			} else if (frgamentName.equals(RegisterFragment.class.getSimpleName())) {
				String tips = getResources().getString(RTools.getString(LKAccountActivity.this,
						"lksdk_sure_cancel_regist"));
				HintHelper.showSureDialog(this, "back_key", tips);
			} else if (frgamentName.equals(FindPWDFragment.class.getSimpleName())) {
				String tips = getResources().getString(RTools.getString(LKAccountActivity.this,
						"lksdk_sure_cancel_find_pwd"));
				HintHelper.showSureDialog(this, "back_key", tips);
			} else if (frgamentName.equals(ResetPWDFragment.class.getSimpleName())) {
				String tips = getResources().getString(RTools.getString(LKAccountActivity.this,
						"lksdk_sure_cancel_resetpwd"));
				HintHelper.showSureDialog(this, "back_key", tips);
			} else if (frgamentName.equals(BindPhoneFragment.class.getSimpleName())) {
				String tips = getResources().getString(RTools.getString(LKAccountActivity.this,
						"lksdk_sure_cancel_bind_phone"));
				HintHelper.showSureDialog(this, "back_key", tips);
			} else if (frgamentName.equals(BindAccountFragment.class.getSimpleName())) {
				String tips = getResources().getString(RTools.getString(LKAccountActivity.this,
						"lksdk_sure_cancel_bind_account"));
				// A bind screen opened from the guest bind prompt closes the activity, just as
				// that prompt's cancel does.
				if (((BindAccountFragment) fragment).mFromFragment == BindAccountFragment.FROM_FRAGMENT.BIND_ACCOUNT_DIALOG) {
					finish();
				} else {
					HintHelper.showSureDialog(this, "back_key", tips);
				}
			} else if (frgamentName.equals(AntiFragment.class.getSimpleName())) {
				String tips = getResources().getString(
						RTools.getString(LKAccountActivity.this, "lksdk_sure_cancel_anit"));
				HintHelper.showSureDialog(this, "back_key", tips);
			} else {
				Logger.i("Pressed keyback finish LKAccountActivity !");
				finish();
			}

		} else {
			// 如果back栈中只剩下一个fragment则finsh掉整个界面
			if (manager.getBackStackEntryCount() == 1) {
				Logger.i("Pressed KeyBack finish LKAccountActivity !");
				finish();
			} else {
				Logger.i("Pressed KeyBack popBackStack !");
				manager.popBackStack();
			}

		}
	}

	/**
	 * fragment跳转逻辑
	 * @param oldFragment
	 * @param newFragment
	 */
	@Override
	public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
		/** 开启事务 */
		FragmentTransaction beginTransaction = manager.beginTransaction();
		currentFragment = newFragment;
		// The container is found by the view tag fragment_container in the inflated layout; the
		// fixed tag lets onBackPressed look the fragment up, and the back stack entry lets
		// popBackStack return to the previous screen.
		beginTransaction.replace(view.findViewWithTag("fragment_container").getId(), newFragment, TAG_FRAGMENT);
		beginTransaction.addToBackStack(null);
		beginTransaction.commit();
	}

	/**
	 * Without a network the user-login page is shown at once. Otherwise the request runs on the
	 * thread pool: a name and password together mean an account login, while a missing one
	 * requests a guest account. On failure the code goes to parseCode, a login page is queued,
	 * then message 2 reports failure; on success message 1 runs the follow-up steps.
	 */
	private void login(final UserInfo mUserInfo, final int userType) {
		if (!Utils.isNetworkAvailable(this)) {
			/** 当网络不可用的时候提示 */
			HintHelper.showToast(LKAccountActivity.this, "lksdk_please_keep_network_invisible");
			replaceFragment(null, UserLoginFrgament.getInstance());
			return;
		}
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(mUserInfo.getUserName()) && !TextUtils.isEmpty(mUserInfo.getPassword())) {
					// 使用非游客的方式登陆
					int code = doLogin(LKAccountActivity.this, mUserInfo.getUserName(), mUserInfo.getPassword(),
							mUserInfo.getBindState(), userType);
					if (code != 1) {
						parseCode(code);
						// Queued before message 2, so the page switch is handled first on the main
						// thread.
						handler.sendEmptyMessage(toUserLoginPager);
						// 无论如何也要通知SDK已经退出
						handler.obtainMessage(2).sendToTarget();
					} else {
						handler.obtainMessage(1).sendToTarget();
					}
				} else {
					// 游客登陆
					int code = getGuestAccount();
					if (code != 1) {
						parseCode(code);
						handler.post(new Runnable() {

							@Override
							public void run() {
								replaceFragment(null, LoginMainFragment.getInstance());
							}
						});
						// 无论如何也要通知SDK已经退出
						handler.obtainMessage(2).sendToTarget();
					} else {
						handler.obtainMessage(1).sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * Returns the server's resultCode, or 0 when the request throws or the reply is not JSON: the
	 * empty string left in userLogin makes the JSONObject constructor throw, and 0 reaches
	 * parseCode's default toast. Only code 1 stores the login in AppEnvironment, enables
	 * auto-login and saves the account.
	 */
	private int doLogin(Context context, String account, String password, int bindState, int userType) {
		String userLogin = "";
		try {
			userLogin = LKAccountManager.getInstance().userLogin(context, account, password, String.valueOf(userType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int resultCode = 0;
		try {
			JSONObject json = new JSONObject(userLogin);
			resultCode = Integer.parseInt(json.getString("resultCode"));
			if (1 == resultCode) {
				AppEnvironment.getInstance().setLogin(true);
				AppEnvironment.getInstance().setToken(json.getString("token"));
				AppEnvironment.getInstance().setUserInfo(
						new UserInfo(account, password, userType, bindState, Utils.getNowTime()));
				// 只有登录成功才存数据库
				PreferenceHelper.setPreference(this, "autoLogin", "true");
				Utils.saveAccount(this);
				// 当上一版本的快速登陆成功后需要把快速登陆信息清理掉
				if (isHaveLastVersionAccount) {
					PreferenceHelper.setPreference(this, QUICK_LOGIN_USERNAME, "");
					PreferenceHelper.setPreference(this, QUICK_LOGIN_PASSWORD, "");
					isHaveLastVersionAccount = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;

	}

	/**
	 * Codes 1, -1406 and -1402 are handled alone; -1202, -1308 and -1010 have no break, so -1202
	 * logs all three messages, -1308 the last two, and each then shows the generic failure toast
	 * like any unlisted code.
	 */
	private void parseCode(int code) {
		switch (code) {
			case 1:
				break;
			case -1406:
				HintHelper.showToast(LKAccountActivity.this,
						"lksdk_account_not_exist");
				break;
			case -1402:
				HintHelper.showToast(LKAccountActivity.this,
						"lksdk_password_error_please_input_again");
				break;
			case -1202:
				Logger.e("Account is invalid !");
			case -1308:
				Logger.e("Password base64 error !");
			case -1010:
				Logger.e("Server decrypt failed !");
			default:
				HintHelper.showToast(LKAccountActivity.this, "lksdk_login_failed");
				break;
		}
	}

	/**
	 * Returns -1 when the reply has no resultCode or any step throws. The request key is the MD5
	 * of the device IP joined to a fixed suffix; on code 1 the RSA-encrypted password is decrypted
	 * and the guest is stored as user type 0 before auto-login is enabled and the account saved.
	 */
	private int getGuestAccount() {
		int resultCode = -1;
		try {
			String gameId = AppEnvironment.getInstance().getAppId();
			String deviceId = Utils.id(LKAccountActivity.this);
			String diviceIP = Utils.getPhoneIp(getApplicationContext());
			String key = MD5.getMD5(diviceIP + "linekongkong");
			String guest = LKAccountManager.getInstance().getGuestAccount(gameId,
					deviceId, diviceIP, key);
			JSONObject jsonObject = new JSONObject(guest);
			if (jsonObject.has("resultCode")) {
				resultCode = jsonObject.getInt("resultCode");
			}
			if (resultCode == 1) {
				String username = jsonObject.getString("passport");
				String cipher = jsonObject.getString("password");
				String plain = RSAUtils.decryptWithRSA(cipher);
				// 登陆游客
				AppEnvironment.getInstance().setLogin(true);
				AppEnvironment.getInstance().setToken(jsonObject.getString("token"));
				AppEnvironment.getInstance().setUserInfo(
						new UserInfo(username, plain, 0, Utils.getNowTime()));
				// 只有游客登录成功才存数据库
				PreferenceHelper.setPreference(this, "autoLogin", "true");
				Utils.saveAccount(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -1;
		}
		return resultCode;
	}
}
