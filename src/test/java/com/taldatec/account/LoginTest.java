package com.taldatec.account;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.sdk.test.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private MainActivity host;

	@Before
	public void setUp() throws Exception {
		servers();
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String hostLog() {
		return ShadowLog.getLogsForTag("LK_Platform").toString();
	}

	@Test
	public void newGuestLogsIn() throws Exception {
		PreferenceHelper.setPreference(host, AppEnvironment.KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG, "false");
		click(host.getWindow().getDecorView(), "loginButton");
		final LKAccountActivity screen = started(host);
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		waitFor(() -> screen.isFinishing());
		returnResult(host, screen);
		assertTrue(hostLog(), hostLog().contains("\"token\":\"" + AppEnvironment.getInstance().getToken() + "\""));
	}
}
