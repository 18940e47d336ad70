package com.taldatec.account.usercenter;

import com.taldatec.account.BaseFragment;

public class ForumFragment extends BaseFragment {

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
