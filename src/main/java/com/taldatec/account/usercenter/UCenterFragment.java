/*
 * Main user-center page for the signed-in account. It shows the name, shows bind-account only for
 * guests (type 0) and the forum only when the config enables it. Each button opens a new sub-page
 * through the host's replaceFragment. Switch-account lists this device's other regular accounts in
 * a dialog and logs into the chosen one on a worker thread with its stored password. It then sends
 * handler message 1 with isSwitchAccount set. Logout clears the login through LKPlatform.LKLogout
 * and sends handler message 3.
 */
package com.taldatec.account.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.AccountAdapter;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.LocalUserInfoUtil;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;
import com.taldatec.platform.LKPlatform;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户中心：当前账号、修改密码、绑定手机、绑定账号（游客）、实名认证、论坛、切换账号、注销
 */
public class UCenterFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * One instance for the whole process, so accountsDialog is shared across every showAccounts
	 * call.
	 */
	private static final UCenterFragment INSTANCE = new UCenterFragment();

	public static UCenterFragment getInstance() {
		return INSTANCE;
	}

	/**
	 * Kept in a field so the list's item listener can dismiss the dialog that contains it.
	 */
	private Dialog accountsDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_ucenter_fragment"), null);
		view.findViewWithTag("layout_ucenter_panel").setLayoutParams(
				new LinearLayout.LayoutParams(AppEnvironment.mUIWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The format string is looked up by name through RTools and filled with the current user
		// name.
		UserInfo userInfo = AppEnvironment.getInstance().getUserInfo();
		((TextView) view.findViewWithTag("tv_ucenter_account")).setText(getString(
				RTools.getString(ownerActivity, "lksdk_ucenter_account"), userInfo.getUserName()));
		// 绑定账号只对游客显示，论坛按配置显示
		view.findViewWithTag("btn_bind_account").setVisibility(userInfo.getUserType() == 0 ? View.VISIBLE : View.GONE);
		view.findViewWithTag("btn_forum").setVisibility(AppEnvironment.getConfig().isShowForum() ? View.VISIBLE : View.GONE);
		// Every tag here must exist in the layout, because findViewWithTag would return null and
		// the listener call would throw. Hidden buttons are still wired.
		String[] tags = { "btn_close", "btn_modify_pwd", "btn_bind_phone", "btn_bind_account", "btn_anti", "btn_forum",
				"btn_switch_account", "btn_logout" };
		for (String tag : tags) {
			view.findViewWithTag(tag).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if ("btn_close".equals(tag)) {
			ownerActivity.finish();
		} else if ("btn_modify_pwd".equals(tag)) {
			// Each sub-page is a new instance, so it starts with empty fields.
			mBackHandledInterface.replaceFragment(this, new ModifyPwdFragment());
		} else if ("btn_bind_phone".equals(tag)) {
			mBackHandledInterface.replaceFragment(this, new BindPhoneFragment());
		} else if ("btn_bind_account".equals(tag)) {
			mBackHandledInterface.replaceFragment(this,
					new BindAccountFragment(BindAccountFragment.FROM_FRAGMENT.USER_CENTER));
		} else if ("btn_anti".equals(tag)) {
			mBackHandledInterface.replaceFragment(this, new AntiFragment());
		} else if ("btn_forum".equals(tag)) {
			mBackHandledInterface.replaceFragment(this, new ForumFragment());
		} else if ("btn_switch_account".equals(tag)) {
			showAccounts();
		} else if ("btn_logout".equals(tag)) {
			// 与LKPlatform.LKLogout相同地清除登录信息，结果3交给游戏的onLogoutFinish
			LKPlatform.LKLogout(ownerActivity, null);
			ownerActivity.handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 列出本设备登录过的其他账号
	 */
	private void showAccounts() {
		// Only type 1 (regular) accounts, newest first; guest rows are never listed.
		final List<UserInfo> accounts = new DBManager(ownerActivity).queryAllLKUserHistory();
		String current = AppEnvironment.getInstance().getUserInfo().getUserName();
		// Walks backwards so removing an item does not shift the indices not yet visited. For
		// example, removing index 2 from [a, b, c] leaves 0 and 1 unchanged.
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).getUserName().equals(current)) {
				accounts.remove(i);
			}
		}
		// If the only stored account is the current one, a toast is shown and no dialog opens.
		if (accounts.isEmpty()) {
			HintHelper.showToast(ownerActivity, "lksdk_device_without_history_account");
			return;
		}
		// This EditText holds the current name for AccountAdapter; it is never added to a layout.
		EditText currentEdt = new EditText(ownerActivity);
		currentEdt.setText(current);
		View view = ownerActivity.getLayoutInflater().inflate(
				RTools.getLayout(ownerActivity, "lksdk_account_login_accounts_list"), null);
		ListView listView = (ListView) view.findViewWithTag("lv_accounts_list");
		listView.setAdapter(new AccountAdapter(ownerActivity, accounts, currentEdt));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				accountsDialog.dismiss();
				switchAccount(accounts.get(position));
			}
		});
		// Each call builds a new dialog and replaces the field, so the listener dismisses the
		// newest one.
		accountsDialog = new Dialog(ownerActivity);
		accountsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		accountsDialog.setContentView(view);
		accountsDialog.show();
	}

	/**
	 * 用数据库中保存的密码登录所选账号，成功后以切换账号的形式通知游戏
	 */
	private void switchAccount(final UserInfo account) {
		if (!Utils.isNetworkAvailable(ownerActivity)) {
			HintHelper.showToast(ownerActivity, "lksdk_please_keep_network_invisible");
			return;
		}
		// Stored rows hold Base64 passwords (see DBManager), so the plain password is restored
		// before login.
		final String password = new String(Base64.decode(account.getPassword(), Base64.DEFAULT));
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if the request or parse throws, which leads to the generic login-failed
				// message.
				int code = 0;
				try {
					JSONObject json = new JSONObject(LKAccountManager.getInstance().userLogin(ownerActivity,
							account.getUserName(), password, "1"));
					code = json.getInt("resultCode");
					if (code == 1) {
						// Saves the plain password, keeps the stored bind state and sets the time
						// to now, so this account lists first next time.
						UserInfo userInfo = new UserInfo(account.getUserName(), password, 1, account.getBindState(),
								Utils.getNowTime());
						LocalUserInfoUtil.getInstance().saveUserToLocalAndDB(ownerActivity, userInfo, true,
								json.getString("token"));
						PreferenceHelper.setPreference(ownerActivity, "autoLogin", "true");
						Message msg = ownerActivity.handler.obtainMessage(1);
						Bundle data = new Bundle();
						// Same message 1 that RegisterFragment sends, but the flag marks this
						// login as an account switch.
						data.putBoolean("isSwitchAccount", true);
						msg.setData(data);
						msg.sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// -1406 picks the account-not-found message and -1402 the wrong-password message;
				// every other code, including 0, gives login-failed.
				if (code == -1406) {
					HintHelper.showToast(ownerActivity, "lksdk_account_not_exist");
				} else if (code == -1402) {
					HintHelper.showToast(ownerActivity, "lksdk_password_error_please_input_again");
				} else {
					HintHelper.showToast(ownerActivity, "lksdk_login_failed");
				}
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
