/*
 * Floating in-game button for one Activity. create returns at once and posts build to the main
 * thread, which inflates the button and its menu. show, hide and the lifecycle methods only set
 * flags and call update. Once built, update keeps the view attached just when it is shown, not
 * paused and not destroyed.
 */
package com.taldatec.account.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.platform.LKPlatform;

/**
 * 游戏界面上的悬浮按钮，经游戏Activity的WindowManager加入；点击展开菜单：用户中心、论坛
 */
public class NewLKFloatingBar implements View.OnClickListener {
	private final Activity mActivity;
	private final WindowManager.LayoutParams mParams;
	private View mView, mMenu;
	/** mShow：show 或 onResume 之后、hide 之前；mPaused：游戏暂停中；mAdded：已加入窗口 */
	private boolean mShow, mPaused, mAdded, mDestroyed;

	private NewLKFloatingBar(Context context, int position) {
		// The context must be an Activity; any other type throws ClassCastException here.
		mActivity = (Activity) context;
		// TYPE_APPLICATION is added through the Activity's own WindowManager in update.
		// FLAG_NOT_FOCUSABLE leaves key input with the game.
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// position 是按钮的起始位置（Gravity 值）：3 即 Gravity.LEFT，贴屏幕左边、上下居中
		mParams.gravity = position | Gravity.CENTER_VERTICAL;
	}

	/** 可在任何线程调用：界面在主线程建立 */
	public static NewLKFloatingBar create(Context context, int position) {
		final NewLKFloatingBar bar = new NewLKFloatingBar(context, position);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Calls to show or hide before this runs only set flags, because update returns
				// early while mView is null. build's final update then applies them.
				bar.build();
			}
		});
		return bar;
	}

	private void build() {
		mView = LayoutInflater.from(mActivity).inflate(RTools.getLayout(mActivity, "lksdk_float_bar"), null);
		mMenu = mView.findViewWithTag("lksdk_float_menu");
		mView.findViewWithTag("lksdk_float_button").setOnClickListener(this);
		mView.findViewWithTag("lksdk_float_ucenter").setOnClickListener(this);
		View forum = mView.findViewWithTag("lksdk_float_forum");
		forum.setOnClickListener(this);
		forum.setVisibility(AppEnvironment.getConfig().isShowForum() ? View.VISIBLE : View.GONE);
		update();
	}

	@Override
	public void onClick(View v) {
		if ("lksdk_float_button".equals(v.getTag())) {
			// The main button only toggles the menu and opens nothing.
			mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		mMenu.setVisibility(View.GONE);
		if ("lksdk_float_ucenter".equals(v.getTag())) {
			LKPlatform.LKUserCenter(mActivity);
		} else {
			LKPlatform.LKForum();
		}
	}

	/** 主线程：按状态加入或移除悬浮窗 */
	private void update() {
		// After onPause, mPaused makes visible false, so an attached bar is removed, and onResume
		// re-adds it. mDestroyed is never cleared, so after onDestroy the bar stays removed.
		boolean visible = mShow && !mPaused && !mDestroyed;
		// Checking against mAdded avoids adding the view twice or removing one that is not
		// attached, both of which WindowManager rejects with an exception.
		if (mView == null || visible == mAdded) {
			return;
		}
		if (visible) {
			mActivity.getWindowManager().addView(mView, mParams);
		} else {
			// The menu is closed before removal, so the bar reappears collapsed.
			mMenu.setVisibility(View.GONE);
			mActivity.getWindowManager().removeView(mView);
		}
		mAdded = visible;
	}

	public void show() {
		mShow = true;
		update();
	}

	public void hide() {
		mShow = false;
		update();
	}

	/**
	 * Reports whether the view is attached, not whether show was requested; it stays false until
	 * build has run.
	 */
	public boolean isShowing() {
		return mAdded;
	}

	/** 回到游戏时显示悬浮窗（含注销后再次登录的情形） */
	public void onResume() {
		// Also sets mShow, so a bar hidden by hide reappears on resume.
		mShow = true;
		mPaused = false;
		update();
	}

	public void onPause() {
		mPaused = true;
		update();
	}

	public void onDestroy() {
		mDestroyed = true;
		update();
	}
}
