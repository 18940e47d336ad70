/*
 * Base dialog fragment for the account screens: on creation it binds to the hosting
 * LKAccountActivity, and on start it reports itself as the selected fragment so the activity
 * tracks the visible screen.
 */
package com.taldatec.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class BaseFragment extends DialogFragment {
	protected LKAccountActivity ownerActivity; // 所属的activity
	/** 处理回退按钮的接口 */
	protected BaseInterface mBackHandledInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast runs before the instanceof check, so any other host fails at the cast; a null
		// activity fails the check and throws.
		ownerActivity = (LKAccountActivity) getActivity();
		if (ownerActivity instanceof BaseInterface)
			mBackHandledInterface = ownerActivity;
		else
			throw new ClassCastException(
					"Hosting Activity must implement BaseInterface");
	}

	@Override
	public void onStart() {
		// 将当前的Fragment设置为选中的Fragment
		super.onStart();
		mBackHandledInterface.setSelectedFragment(this);
	}

	protected abstract boolean onBackPressed();

}
