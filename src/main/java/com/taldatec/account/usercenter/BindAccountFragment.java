package com.taldatec.account.usercenter;

import com.taldatec.account.BaseFragment;

public class BindAccountFragment extends BaseFragment {
	public enum FROM_FRAGMENT {
		BIND_ACCOUNT_DIALOG, USER_CENTER
	}

	public FROM_FRAGMENT mFromFragment;

	public BindAccountFragment(FROM_FRAGMENT from) {
		mFromFragment = from;
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
