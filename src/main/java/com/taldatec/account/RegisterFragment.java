/*
 * Checks a new account name and password, then registers them on a worker thread. On success it
 * logs straight in: it saves the account with the returned token, turns autoLogin on and sends
 * message 1 to the owner activity's handler. getInstance hands out one shared instance.
 */
package com.taldatec.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.LocalUserInfoUtil;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;

import org.json.JSONObject;

/**
 * 注册Fragment：注册成功后直接登录
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * One instance for the whole process; onCreateView rebinds the EditText fields each time the
	 * view is built.
	 */
	private static final RegisterFragment INSTANCE = new RegisterFragment();

	public static RegisterFragment getInstance() {
		return INSTANCE;
	}

	private EditText accountEdt;
	private EditText passwordEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_register_fragment"), null);
		view.findViewWithTag("layout_register_panel").setLayoutParams(
				new LinearLayout.LayoutParams(AppEnvironment.mUIWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		accountEdt = (EditText) view.findViewWithTag("edt_register_uid");
		passwordEdt = (EditText) view.findViewWithTag("edt_register_pwd");
		view.findViewWithTag("btn_register").setOnClickListener(this);
		view.findViewWithTag("btn_back").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if ("btn_register".equals(v.getTag())) {
			startRegister();
		} else {
			ownerActivity.onBackPressed();
		}
	}

	private void startRegister() {
		final String passportName = accountEdt.getText().toString();
		final String password = passwordEdt.getText().toString();
		// The password is checked only when the name passes, so at most one error message is
		// shown; an empty result means the input is valid.
		String errMsg = Utils.isPassportName(ownerActivity, passportName);
		if (TextUtils.isEmpty(errMsg)) {
			errMsg = Utils.isPwd(ownerActivity, password);
		}
		if (!TextUtils.isEmpty(errMsg)) {
			Toast.makeText(ownerActivity, errMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The network is checked only after the input is valid.
		if (!Utils.isNetworkAvailable(ownerActivity)) {
			HintHelper.showToast(ownerActivity, "lksdk_please_keep_network_invisible");
			return;
		}
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when the request or parse throws.
				int code = 0;
				try {
					JSONObject json = new JSONObject(LKAccountManager.getInstance().register(ownerActivity, passportName, password));
					code = json.getInt("resultCode");
					if (code == 1) {
						// 注册成功即登录，新账号未绑定手机
						UserInfo userInfo = new UserInfo(passportName, password, 1, 2, Utils.getNowTime());
						LocalUserInfoUtil.getInstance().saveUserToLocalAndDB(ownerActivity, userInfo, true, json.getString("token"));
						PreferenceHelper.setPreference(ownerActivity, "autoLogin", "true");
						// Message 1 is the same success signal UCenterFragment sends after a
						// switch login; here it has no isSwitchAccount flag.
						ownerActivity.handler.obtainMessage(1).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on any non-1 code or on an exception. If getString("token") throws after
				// code 1, code is still 1, so the generic failure message is shown. -1401 picks
				// the account-exists message.
				HintHelper.showToast(ownerActivity, code == -1401 ? "lksdk_regist_account_exist" : "lksdk_regist_failed");
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
