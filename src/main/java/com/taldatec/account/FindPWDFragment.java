package com.taldatec.account;


public class FindPWDFragment extends BaseFragment {

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
