package com.taldatec.account;


public class RegisterFragment extends BaseFragment {
	private static final RegisterFragment INSTANCE = new RegisterFragment();

	public static RegisterFragment getInstance() {
		return INSTANCE;
	}
	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
