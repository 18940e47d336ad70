/*
 * Changes the current account's password. Both fields are checked locally and the network is
 * checked before the change runs on a worker thread. On success the new password goes into the
 * current UserInfo, is saved through Utils.saveAccount, and the page is popped on the UI thread.
 * -1402 picks the wrong-old-password message.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdFragment extends BaseFragment implements View.OnClickListener {
	private EditText oldPwdEdt;
	private EditText newPwdEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_modifypwd_fragment"), null);
		view.findViewWithTag("layout_modifypwd_panel").setLayoutParams(
				new LinearLayout.LayoutParams(AppEnvironment.mUIWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		oldPwdEdt = (EditText) view.findViewWithTag("edt_old_pwd");
		newPwdEdt = (EditText) view.findViewWithTag("edt_new_pwd");
		view.findViewWithTag("btn_back").setOnClickListener(this);
		view.findViewWithTag("btn_modify_pwd_sure").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if ("btn_back".equals(v.getTag())) {
			ownerActivity.onBackPressed();
			return;
		}
		final String oldPwd = oldPwdEdt.getText().toString();
		final String newPwd = newPwdEdt.getText().toString();
		// Checks the old password, then the new one, and stops at the first error, so only one
		// toast appears.
		for (String pwd : new String[] { oldPwd, newPwd }) {
			String errMsg = Utils.isPwd(ownerActivity, pwd);
			if (!TextUtils.isEmpty(errMsg)) {
				Toast.makeText(ownerActivity, errMsg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (!Utils.isNetworkAvailable(ownerActivity)) {
			HintHelper.showToast(ownerActivity, "lksdk_please_keep_network_invisible");
			return;
		}
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when the request or parse throws, which leads to the generic failure
				// message.
				int code = 0;
				try {
					// The current account is read on the worker thread; the same object is updated
					// on success.
					UserInfo userInfo = AppEnvironment.getInstance().getUserInfo();
					String result = LKAccountManager.getInstance().modifyPwd(userInfo.getUserName(), oldPwd, newPwd);
					code = new JSONObject(result).getInt("resultCode");
					if (code == 1) {
						// 保存的密码随之更新
						userInfo.setPassword(newPwd);
						Utils.saveAccount(ownerActivity);
						HintHelper.showToast(ownerActivity, "lksdk_modifypwd_success");
						ownerActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A plain pop: unlike BindPhoneFragment.back, it does not finish
								// the activity when this is the only entry.
								ownerActivity.manager.popBackStack();
							}
						});
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached for any non-1 code or an exception; only -1402 gets its own message.
				HintHelper.showToast(ownerActivity, code == -1402 ? "lksdk_modifypwd_old_error" : "lksdk_modifypwd_failed");
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
