/*
 * Turns the current guest account into a regular account with the entered name and password. After
 * local checks, the bind request runs on a worker thread. On success the guest's local row is
 * deleted and the new account is saved with the returned token. Then either the whole activity
 * finishes or the page goes back, depending on where it was opened from.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.taldatec.account.BaseFragment;
import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.LocalUserInfoUtil;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;

import org.json.JSONObject;

/**
 * 游客绑定账号：游客账号转为所选的账号和密码
 */
public class BindAccountFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Records which screen opened this page; it decides what happens after a successful bind.
	 */
	public enum FROM_FRAGMENT {
		BIND_ACCOUNT_DIALOG, USER_CENTER
	}

	public FROM_FRAGMENT mFromFragment;
	private EditText accountEdt;
	private EditText passwordEdt;

	/**
	 * There is no no-argument constructor; callers must say where the page was opened from.
	 */
	public BindAccountFragment(FROM_FRAGMENT from) {
		mFromFragment = from;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_bind_account_fragment"), null);
		accountEdt = (EditText) view.findViewWithTag("edt_account");
		passwordEdt = (EditText) view.findViewWithTag("edt_pwd");
		view.findViewWithTag("btn_bind").setOnClickListener(this);
		view.findViewWithTag("btn_back").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if ("btn_back".equals(v.getTag())) {
			ownerActivity.onBackPressed();
			return;
		}
		final String name = accountEdt.getText().toString();
		final String password = passwordEdt.getText().toString();
		// The password is checked only when the name passes, so only one message is shown.
		String errMsg = Utils.isPassportName(ownerActivity, name);
		if (TextUtils.isEmpty(errMsg)) {
			errMsg = Utils.isPwd(ownerActivity, password);
		}
		if (!TextUtils.isEmpty(errMsg)) {
			Toast.makeText(ownerActivity, errMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// Read on the UI thread; this is the guest name whose row is removed after a successful
		// bind.
		final String guest = AppEnvironment.getInstance().getUserInfo().getUserName();
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(LKAccountManager.getInstance().bindAccount(guest, name, password));
					int code = json.getInt("resultCode");
					if (code != 1) {
						// -1401 picks the name-taken message; any other failure code picks the
						// generic one.
						HintHelper.showToast(ownerActivity, code == -1401 ? "lksdk_bindaccount_exist" : "lksdk_bindaccount_failed");
						return;
					}
					// 游客记录换成新账号
					new DBManager(ownerActivity).delete(guest);
					// The four-argument constructor gives type 1 (regular) and bind state 2
					// (unbound).
					LocalUserInfoUtil.getInstance().saveUserToLocalAndDB(ownerActivity,
							new UserInfo(name, password, 1, Utils.getNowTime()), true, json.getString("token"));
					HintHelper.showToast(ownerActivity, "lksdk_bindaccount_success");
					// Opened from the bind-account dialog, it closes the whole activity; opened
					// from the user center, it returns one page.
					if (mFromFragment == FROM_FRAGMENT.BIND_ACCOUNT_DIALOG) {
						ownerActivity.finish();
					} else {
						BindPhoneFragment.back(ownerActivity);
					}
				} catch (Exception e) {
					// A network, parse or missing-token error lands here and shows the generic
					// failure.
					e.printStackTrace();
					HintHelper.showToast(ownerActivity, "lksdk_bindaccount_failed");
				}
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
