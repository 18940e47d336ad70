package com.taldatec.account.usercenter;

import com.taldatec.account.BaseFragment;

public class UCenterFragment extends BaseFragment {
	private static final UCenterFragment INSTANCE = new UCenterFragment();

	public static UCenterFragment getInstance() {
		return INSTANCE;
	}
	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
