/*
 * Sends the current account's real name and ID number for real-name verification on a worker
 * thread. Code 1 shows a success toast and calls onSuccess, which subclasses may override; here it
 * goes back through BindPhoneFragment.back. -1418 picks the bad-information message. Any other
 * code, including -200 for an unreadable reply, picks the generic failure.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.ThreadPoolManager;

/**
 * 实名认证（防沉迷）：真实姓名和身份证号
 */
public class AntiFragment extends BaseFragment implements View.OnClickListener {
	private EditText nameEdt;
	private EditText idEdt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_anti_fragment"), null);
		nameEdt = (EditText) view.findViewWithTag("edt_real_name");
		idEdt = (EditText) view.findViewWithTag("edt_id_number");
		view.findViewWithTag("btn_submit").setOnClickListener(this);
		view.findViewWithTag("btn_close").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if ("btn_close".equals(v.getTag())) {
			ownerActivity.onBackPressed();
			return;
		}
		// All three values are read on the UI thread before the worker starts.
		final String passport = AppEnvironment.getInstance().getUserInfo().getUserName();
		final String realName = nameEdt.getText().toString();
		final String idNumber = idEdt.getText().toString();
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// resultCode turns an unparseable reply into -200, so this never throws on bad
				// JSON.
				int code = BindPhoneFragment.resultCode(LKAccountManager.getInstance().modifyIDInfos(passport, realName, idNumber));
				if (code == 1) {
					HintHelper.showToast(ownerActivity, "lksdk_anti_success");
					onSuccess();
				} else {
					HintHelper.showToast(ownerActivity, code == -1418 ? "lksdk_anti_bad_info" : "lksdk_anti_failed");
				}
			}
		});
	}

	/** 认证成功：回到用户中心 */
	protected void onSuccess() {
		BindPhoneFragment.back(ownerActivity);
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
