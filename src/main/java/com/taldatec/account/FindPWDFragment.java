/*
 * Lets the current account request a verification code and then check it, with each request made
 * on the shared executor, before moving on to password reset. The account name comes from
 * AppEnvironment's current UserInfo. A code the server accepts is left in
 * AppEnvironment.validCode, which ResetPWDFragment reads, so this step must come before the reset
 * page.
 */
package com.taldatec.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.ThreadPoolManager;

import org.json.JSONObject;

/**
 * 找回密码Fragment：向账号绑定的手机发送验证码，验证通过后进入重置密码
 */
public class FindPWDFragment extends BaseFragment implements View.OnClickListener {
	private EditText codeEdt;
	private String passportName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_findpwd_fragment"), null);
		view.findViewWithTag("layout_findpwd_panel").setLayoutParams(
				new LinearLayout.LayoutParams(AppEnvironment.mUIWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		passportName = AppEnvironment.getInstance().getUserInfo().getUserName();
		((TextView) view.findViewWithTag("tv_findpwd_account")).setText(passportName);
		codeEdt = (EditText) view.findViewWithTag("edt_findpwd_code");
		view.findViewWithTag("btn_get_code").setOnClickListener(this);
		view.findViewWithTag("btn_next").setOnClickListener(this);
		view.findViewWithTag("btn_back").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		final Object tag = v.getTag();
		if ("btn_back".equals(tag)) {
			ownerActivity.onBackPressed();
			return;
		}
		// Read on the UI thread before the worker starts, so the background task never touches the
		// EditText.
		final String code = codeEdt.getText().toString();
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if the request or the JSON parse throws, which leads to the system-error
				// toast.
				int resultCode = 0;
				try {
					// The tag picks the request: btn_get_code sends a code, and any other tag
					// (btn_next) checks the entered code.
					String result = "btn_get_code".equals(tag) ? LKAccountManager.getInstance().sendFindPwdCode(passportName)
							: LKAccountManager.getInstance().checkFindPwdCode(passportName, code);
					resultCode = new JSONObject(result).getInt("resultCode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (resultCode == 1 && "btn_get_code".equals(tag)) {
					HintHelper.showToast(ownerActivity, "lksdk_findpwd_code_sent");
				} else if (resultCode == 1) {
					// 验证码正确，记下供重置密码使用
					AppEnvironment.validCode = code;
					// Fragment replacement is posted to the UI thread because this runs on the
					// worker.
					ownerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBackHandledInterface.replaceFragment(FindPWDFragment.this, new ResetPWDFragment());
						}
					});
				} else {
					// -1403 picks the wrong-code message; any other failure, including 0 after an
					// exception, picks the system error.
					HintHelper.showToast(ownerActivity, resultCode == -1403 ? "lksdk_findpwd_code_error" : "lksdk_system_error");
				}
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
