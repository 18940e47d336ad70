/*
 * Shows the configured forum address in a full-size WebView with JavaScript enabled; the view is
 * built in code rather than from a layout.
 */
package com.taldatec.account.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.account.BaseFragment;
import com.taldatec.common.AppEnvironment;

/**
 * 论坛：在WebView中打开配置的论坛地址
 */
public class ForumFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(ownerActivity);
		webView.setTag("wv_forum");
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		// 论坛内的链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		// Loading starts as soon as the view is created, using the forum address from the config.
		webView.loadUrl(AppEnvironment.getConfig().getForumUrl());
		return webView;
	}

	@Override
	protected boolean onBackPressed() {
		return true;
	}
}
