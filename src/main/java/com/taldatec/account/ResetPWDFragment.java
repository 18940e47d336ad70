/*
 * Sets a new password for the current account, using the code that FindPWDFragment stored in
 * AppEnvironment.validCode. The password is checked locally first. It is then sent on a worker
 * thread with the account name and that code. On success the code is cleared, the new password
 * goes into the current UserInfo, and UserLoginFrgament's shared instance replaces this page.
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

import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;

import org.json.JSONObject;

/**
 * 重置密码Fragment：用找回密码时验证过的验证码设置新密码，成功后回到账号登录界面
 */
public class ResetPWDFragment extends BaseFragment implements View.OnClickListener {
	private EditText passwordEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_resetpwd_fragment"), null);
		view.findViewWithTag("layout_resetpwd_panel").setLayoutParams(
				new LinearLayout.LayoutParams(AppEnvironment.mUIWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		passwordEdt = (EditText) view.findViewWithTag("edt_new_pwd");
		view.findViewWithTag("btn_reset").setOnClickListener(this);
		view.findViewWithTag("btn_back").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if ("btn_back".equals(v.getTag())) {
			ownerActivity.onBackPressed();
			return;
		}
		final String password = passwordEdt.getText().toString();
		// Same local password rule as registration; an empty result means the password is valid.
		String errMsg = Utils.isPwd(ownerActivity, password);
		if (!TextUtils.isEmpty(errMsg)) {
			Toast.makeText(ownerActivity, errMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when the request or parse throws, and the generic reset-failed message
				// follows.
				int code = 0;
				try {
					code = new JSONObject(LKAccountManager.getInstance().resetPwd(
							AppEnvironment.getInstance().getUserInfo().getUserName(), AppEnvironment.validCode, password)).getInt("resultCode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (code != 1) {
					// -1403 picks the wrong-code message, matching the code check in
					// FindPWDFragment.
					HintHelper.showToast(ownerActivity, code == -1403 ? "lksdk_findpwd_code_error" : "lksdk_resetpwd_failed");
					return;
				}
				HintHelper.showToast(ownerActivity, "lksdk_resetpwd_success");
				// Cleared only after success, so a failed attempt can be retried with the same
				// code.
				AppEnvironment.validCode = null;
				// 账号登录界面会填入账号和新密码
				AppEnvironment.getInstance().getUserInfo().setPassword(password);
				ownerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted to the UI thread because the worker cannot run fragment
						// transactions.
						mBackHandledInterface.replaceFragment(ResetPWDFragment.this, UserLoginFrgament.getInstance());
					}
				});
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
