package com.taldatec.account.usercenter;

import com.taldatec.account.BaseFragment;

public class BindPhoneFragment extends BaseFragment {

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
