package com.taldatec.account.usercenter;

import com.taldatec.account.BaseFragment;

public class AntiFragment extends BaseFragment {

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
