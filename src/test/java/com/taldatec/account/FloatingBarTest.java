/*
 * Robolectric tests of the floating bar on the sample host. The bar appears after login, hides and
 * is removed while the host is paused, opens the user center, disappears on logout and can be
 * turned off by server config. Each test logs in as a guest, hands the account screen's result
 * back by hand, and finds the bar among the views that Robolectric's window manager holds.
 */
package com.taldatec.account;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.platform.LKPlatform;
import com.taldatec.sdk.test.MainActivity;
import com.taldatec.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingBarTest {
	private ActivityController<MainActivity> controller;
	private MainActivity host;

	@Before
	public void setUp() throws Exception {
		servers();
		// These static fields outlive a single test, so each test starts with no bar and the
		// first-init flag cleared.
		LKPlatform.newLKFloatingBar = null;
		LKPlatform.mIsFirstInitFloatBtn = false;
	}

	/** Starts the sample host, waits for init's bar, logs in as a new guest */
	private void login() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		host = controller.get();
		// Init creates the bar after setup returns, so the test waits for it.
		waitFor(() -> LKPlatform.newLKFloatingBar != null);
		// Suppresses the guest bind dialog so that a guest login closes the account screen without
		// extra taps.
		PreferenceHelper.setPreference(host, AppEnvironment.KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG, "false");
		loginAgain();
	}

	/** Logs in as a new guest; the host is paused while the account screen is open, as on Android */
	private void loginAgain() throws Exception {
		click(host.getWindow().getDecorView(), "loginButton");
		// The host gets the same pause and resume pair around the account screen that it would get
		// on a device.
		controller.pause();
		final LKAccountActivity screen = started(host);
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		waitFor(() -> screen.isFinishing());
		returnResult(host, screen);
		controller.resume();
	}

	/**
	 * Returns the attached window view that contains the float button, or null when no such window
	 * is attached.
	 */
	private View bar() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
			if (v.findViewWithTag("lksdk_float_button") != null) return v;
		}
		return null;
	}

	@Test
	public void showsAfterLoginFollowsPauseAndOpensUserCenter() throws Exception {
		login();
		assertTrue(LKPlatform.isShowing());
		controller.pause();
		assertFalse(LKPlatform.isShowing());
		assertNull(bar());
		controller.resume();
		assertTrue(LKPlatform.isShowing());
		// The float button is tapped before its user-center entry; the result is an account
		// activity started with the UCenterFragment action.
		click(bar(), "lksdk_float_button");
		click(bar(), "lksdk_float_ucenter");
		assertEquals("UCenterFragment", shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("action"));
	}

	@Test
	public void logoutHidesItAndLoginAgainShowsIt() throws Exception {
		login();
		click(host.getWindow().getDecorView(), "logoutButton");
		assertFalse(LKPlatform.isShowing());
		assertNull(bar());
		loginAgain();
		assertTrue(LKPlatform.isShowing());
		assertNotNull(bar());
	}

	@Test
	public void serverConfigCanTurnItOff() throws Exception {
		// With the bar disabled by config, login must still succeed while the bar stays hidden.
		AccountServer.config.put("floating.bar.enable", "false");
		login();
		assertTrue(AppEnvironment.getInstance().isLogin());
		assertFalse(LKPlatform.isShowing());
	}
}
