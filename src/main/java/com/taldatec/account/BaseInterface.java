/*
 * Host contract that lets account fragments report the visible fragment and swap one for another.
 */
package com.taldatec.account;

/**
 * 承载账号Fragment的Activity需要实现的接口
 */
public interface BaseInterface {
	void setSelectedFragment(BaseFragment selectedFragment);

	void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment);
}
