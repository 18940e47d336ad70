package com.taldatec.account;


public class ResetPWDFragment extends BaseFragment {

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
