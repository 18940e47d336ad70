/*
 * Shared-instance AntiFragment whose successful verification finishes the whole activity instead
 * of going back one page.
 */
package com.taldatec.account.usercenter;

/**
 * 登录后服务器要求实名时弹出；认证成功或关闭都结束账号界面（登录结果已设置）
 */
public class NewAntiFragment extends AntiFragment {
	private static final NewAntiFragment INSTANCE = new NewAntiFragment();

	public static NewAntiFragment getInstance() {
		return INSTANCE;
	}

	@Override
	protected void onSuccess() {
		ownerActivity.finish();
	}
}
