package com.taldatec.account.usercenter;

import com.taldatec.account.BaseFragment;

public class NewAntiFragment extends BaseFragment {
	private static final NewAntiFragment INSTANCE = new NewAntiFragment();

	public static NewAntiFragment getInstance() {
		return INSTANCE;
	}
	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
