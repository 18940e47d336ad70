/*
 * Robolectric tests of the login screen. They cover guest login and its reuse, account login
 * followed by automatic login until logout, the password history popup, input and server errors,
 * the close confirmation, and the host's handling of raw result codes. Tests open the account
 * screen from the host's login button and drive views by tag. They then hand the finished screen's
 * result back and read the host's LK_Platform log to see what the game was told.
 */
package com.taldatec.account;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatec.account.utils.RTools;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private MainActivity host;

	@Before
	public void setUp() throws Exception {
		servers();
		AccountServer.addAccount("player01", "secret01", null, true);
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Turns off the guest bind prompt so that a guest login finishes directly. User info is
		// cleared because AppEnvironment keeps it across tests.
		PreferenceHelper.setPreference(host, AppEnvironment.KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG, "false");
		AppEnvironment.getInstance().setUserInfo(null);
	}

	private String hostLog() {
		return ShadowLog.getLogsForTag("LK_Platform").toString();
	}

	private LKAccountActivity openLogin() throws Exception {
		click(host.getWindow().getDecorView(), "loginButton");
		return started(host);
	}

	/** Waits for the account screen to close, hands its result to the host and checks the game got this login */
	private String loggedIn(LKAccountActivity screen, String uid) throws Exception {
		waitFor(() -> screen.isFinishing());
		returnResult(host, screen);
		uid = uid == null ? AppEnvironment.getInstance().getUserInfo().getUserName() : uid;
		assertTrue(hostLog(), hostLog().contains("onLoginSuccess -> result={\"uid\":\"" + uid + "\",\"token\":\""
				+ AppEnvironment.getInstance().getToken() + "\"}"));
		return uid;
	}

	private View userLoginPage(LKAccountActivity screen, String name, String pwd) {
		// UserLoginFrgament is one shared instance. Its page button is clicked only when the page
		// is not already visible, so repeated calls keep filling the same page.
		if (!UserLoginFrgament.getInstance().isVisible()) {
			click(screen.getWindow().getDecorView(), "btn_user_login");
		}
		View page = UserLoginFrgament.getInstance().getView();
		((EditText) page.findViewWithTag("edt_login_uid")).setText(name);
		((EditText) page.findViewWithTag("edt_login_pwd")).setText(pwd);
		return page;
	}

	@Test
	public void guestLogsInThenAgainFromTheDatabase() throws Exception {
		LKAccountActivity screen = openLogin();
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		String guest = loggedIn(screen, null);
		assertTrue(guest.startsWith("guest"));

		click(host.getWindow().getDecorView(), "logoutButton");
		screen = openLogin();
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		// The second guest login is expected to reuse the same generated name.
		loggedIn(screen, guest);
	}

	@Test
	public void accountLogsInThenAutomaticallyUntilLogout() throws Exception {
		LKAccountActivity screen = openLogin();
		click(userLoginPage(screen, "player01", "secret01"), "btn_login");
		loggedIn(screen, "player01");

		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without a network, reopening the screen must show the user login page instead of logging
		// in by itself.
		shadowOf(cm).setActiveNetworkInfo(null);
		openLogin();
		assertTrue(UserLoginFrgament.getInstance().isVisible());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, opening the screen logs player01 in with no input.
		screen = openLogin();
		loggedIn(screen, "player01");

		click(host.getWindow().getDecorView(), "logoutButton");
		assertFalse(AppEnvironment.getInstance().isLogin());
		assertTrue(hostLog().contains("LKLogout onLogout"));
		screen = openLogin();
		// After logout the screen must stay open with empty fields instead of logging in again.
		View page = userLoginPage(screen, "", "");
		assertFalse(screen.isFinishing());
		click(page, "imgbtn_login_arrow");
		// The arrow shows the saved accounts in a popup; choosing the first entry fills in its
		// saved password.
		ListView history = (ListView) shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(history).performItemClick(0);
		assertEquals("secret01", ((EditText) page.findViewWithTag("edt_login_pwd")).getText().toString());
	}

	@Test
	public void guestReplyWithoutPasswordFails() throws Exception {
		// The server leaves the password out of its guest reply. This must end in the login-failed
		// toast with the screen left open.
		AccountServer.guestPassword = false;
		LKAccountActivity screen = openLogin();
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		String failed = host.getString(RTools.getString(host, "lksdk_login_failed"));
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void userLoginErrors() throws Exception {
		LKAccountActivity screen = openLogin();
		click(userLoginPage(screen, "", "secret01"), "btn_login");
		// An empty account and a short password are checked locally, so the toast is there at
		// once. The two server-checked cases below need a wait.
		assertEquals(host.getString(RTools.getString(host, "lksdk_account_empty")), ShadowToast.getTextOfLatestToast());
		click(userLoginPage(screen, "player01", "12"), "btn_login");
		assertEquals(host.getString(RTools.getString(host, "lksdk_password_format_error")), ShadowToast.getTextOfLatestToast());
		String[][] cases = { { "player01", "wrong01", "lksdk_password_error_please_input_again" },
				{ "nobody01", "secret01", "lksdk_account_not_exist" } };
		for (String[] c : cases) {
			// Clearing toasts first keeps an older toast with the same text from satisfying the
			// wait.
			ShadowToast.reset();
			click(userLoginPage(screen, c[0], c[1]), "btn_login");
			String expected = host.getString(RTools.getString(host, c[2]));
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(AppEnvironment.getInstance().isLogin());
		}
	}

	@Test
	public void closeAsksThenCancelsLogin() throws Exception {
		LKAccountActivity screen = openLogin();
		// Closing asks for confirmation; confirming finishes the screen and tells the game the
		// login was cancelled.
		click(userLoginPage(screen, "player01", "secret01"), "btn_close");
		ShadowDialog.getLatestDialog().findViewById(RTools.getId(host, "bt_ok")).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(hostLog().contains("onLoginCancel"));
	}

	@Test
	public void resultCodesReachTheirListeners() throws Exception {
		openLogin();
		AppEnvironment.getInstance().getUserInfo().setUserName("player01");
		Intent request = new Intent(host, LKAccountActivity.class);
		// Feeds result codes straight to the host. Code 2 is expected to log onLoginFailed, 3 to
		// log onLogoutFinish, and 13 to log onSwitchAccountSuccess with the user name set above.
		// After these the login listener is still registered.
		shadowOf(host).receiveResult(request, 2, null);
		assertTrue(hostLog().contains("onLoginFailed"));
		shadowOf(host).receiveResult(request, 3, null);
		assertTrue(hostLog().contains("LKInitListener onLogoutFinish"));
		shadowOf(host).receiveResult(request, 13, null);
		assertTrue(hostLog().contains("onSwitchAccountSuccess -> result={\"uid\":\"player01\""));
		assertTrue(LKPlatform.loginListener != null);
	}
}
