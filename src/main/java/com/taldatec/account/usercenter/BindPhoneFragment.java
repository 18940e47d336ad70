/*
 * Binds a phone number to the current account in two worker-thread steps: send a code to the
 * entered number, then bind with the number and that code. A successful bind sets bind state 1 on
 * the current UserInfo, saves it through Utils.saveAccount, then returns. The class also holds two
 * static helpers that other user-center pages use. resultCode reads a reply's code; back pops a
 * page or closes the activity on the UI thread.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;

import org.json.JSONObject;

/**
 * 绑定手机：输入手机号，获取服务器发送的验证码，然后绑定
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
	private EditText phoneEdt;
	private EditText codeEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_bind_phone_fragment"), null);
		phoneEdt = (EditText) view.findViewWithTag("edt_phone");
		codeEdt = (EditText) view.findViewWithTag("edt_code");
		view.findViewWithTag("btn_get_code").setOnClickListener(this);
		view.findViewWithTag("btn_bind").setOnClickListener(this);
		view.findViewWithTag("btn_back").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		final String tag = (String) v.getTag();
		if ("btn_back".equals(tag)) {
			ownerActivity.onBackPressed();
			return;
		}
		// Account, phone and code are all read on the UI thread, whichever button was pressed.
		final String passport = AppEnvironment.getInstance().getUserInfo().getUserName();
		final String phone = phoneEdt.getText().toString();
		final String code = codeEdt.getText().toString();
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				if ("btn_get_code".equals(tag)) {
					int result = resultCode(LKAccountManager.getInstance().sendBindPhoneCode(passport, phone));
					// 1 means the code was sent, -1305 picks the bad-phone message, and anything
					// else (including -200) picks send-failed.
					HintHelper.showToast(ownerActivity, result == 1 ? "lksdk_bindphone_code_sent"
							: result == -1305 ? "lksdk_bindphone_phone_error" : "lksdk_bindphone_send_failed");
					return;
				}
				int result = resultCode(LKAccountManager.getInstance().bindPhone(passport, phone, code));
				if (result == 1) {
					// 本地的绑定状态随之改变
					AppEnvironment.getInstance().getUserInfo().setBindState(1);
					// Saved after the bind state changes, so the stored account also records the
					// phone as bound.
					Utils.saveAccount(ownerActivity);
					HintHelper.showToast(ownerActivity, "lksdk_bindphone_success");
					back(ownerActivity);
				} else {
					// -1403 picks the wrong-code message; other codes give the generic bind
					// failure.
					HintHelper.showToast(ownerActivity, result == -1403 ? "lksdk_bindphone_code_error" : "lksdk_bindphone_failed");
				}
			}
		});
	}

	/** 服务器应答中的resultCode，无法解析时为-200 */
	static int resultCode(String json) {
		// For example, a null reply, broken JSON or a missing resultCode key each return -200.
		try {
			return new JSONObject(json).getInt("resultCode");
		} catch (Exception e) {
			return -200;
		}
	}

	/** 回到上一页；只剩这一页时关闭界面 */
	static void back(final LKAccountActivity activity) {
		// Callers run on worker threads, so the back-stack change is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A single back-stack entry means there is no earlier page to return to, so the
				// activity finishes instead of popping.
				if (activity.manager.getBackStackEntryCount() == 1) {
					activity.finish();
				} else {
					activity.manager.popBackStack();
				}
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
