/*
 * Robolectric tests of the user center. A named account logs in through the login page and the
 * game opens the center. The tests cover logout, switching to another saved account, changing the
 * password, loading the forum, an unknown action and the not-logged-in case. Results reach the
 * host by handing the finished screen's result back, and outcomes are read from the host's log,
 * AppEnvironment, AccountServer and the local database.
 */
package com.taldatec.account;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.common.AppEnvironment;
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
public class UserCenterTest {
	private MainActivity host;
	private LKAccountActivity screen;

	@Before
	public void setUp() throws Exception {
		servers();
		// AppEnvironment's login flag and user info live across tests, so both are cleared before
		// the host is built.
		AppEnvironment.getInstance().setLogin(false);
		AppEnvironment.getInstance().setUserInfo(null);
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String hostLog() {
		return ShadowLog.getLogsForTag("LK_Platform").toString();
	}

	/**
	 * Looks up a string resource by its name in the host package.
	 */
	private String text(String name) {
		return host.getString(host.getResources().getIdentifier(name, "string", host.getPackageName()));
	}

	/** Logs in through the user login page, then opens the user center as a game would */
	private View userCenter(String name, String pwd) throws Exception {
		AccountServer.addAccount(name, pwd, null, true);
		click(host.getWindow().getDecorView(), "loginButton");
		final LKAccountActivity login = started(host);
		View root = login.getWindow().getDecorView();
		click(root, "btn_user_login");
		((EditText) root.findViewWithTag("edt_login_uid")).setText(name);
		((EditText) root.findViewWithTag("edt_login_pwd")).setText(pwd);
		click(root, "btn_login");
		waitFor(() -> login.isFinishing());
		returnResult(host, login);
		// Called only once the login result has been handed back, since without a login the center
		// is refused, as the last test shows.
		LKPlatform.LKUserCenter(host);
		screen = started(host);
		return screen.getWindow().getDecorView();
	}

	private void finished() throws Exception {
		waitFor(() -> screen.isFinishing());
		returnResult(host, screen);
	}

	@Test
	public void logoutReachesGame() throws Exception {
		View root = userCenter("alice", "alice123");
		// For a named account the bind-account button is expected to be hidden.
		assertEquals(View.GONE, root.findViewWithTag("btn_bind_account").getVisibility());
		click(root, "btn_logout");
		finished();
		assertTrue(hostLog(), hostLog().contains("LKInitListener onLogoutFinish"));
		assertFalse(AppEnvironment.getInstance().isLogin());
	}

	@Test
	public void switchAccountLogsInTheOther() throws Exception {
		View root = userCenter("alice", "alice123");
		// The second account is stored both locally and on the server; the switch dialog is then
		// expected to list exactly one entry.
		new DBManager(host).save(new UserInfo("bobby", "bobby123", 1, 2, 1));
		AccountServer.addAccount("bobby", "bobby123", null, true);
		String aliceToken = AppEnvironment.getInstance().getToken();
		click(root, "btn_switch_account");
		ListView list = (ListView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("lv_accounts_list");
		assertEquals(1, list.getAdapter().getCount());
		// Choosing that entry logs the second account in with a new token, which is reported to
		// the game as a switch carrying that token.
		list.performItemClick(null, 0, 0);
		finished();
		String token = AppEnvironment.getInstance().getToken();
		assertNotEquals(aliceToken, token);
		assertTrue(hostLog(), hostLog().contains("onSwitchAccountSuccess -> result={\"uid\":\"bobby\",\"token\":\"" + token + "\"}"));
	}

	@Test
	public void modifyPassword() throws Exception {
		View root = userCenter("alice", "alice123");
		click(root, "btn_modify_pwd");
		((EditText) root.findViewWithTag("edt_old_pwd")).setText("wrong123");
		((EditText) root.findViewWithTag("edt_new_pwd")).setText("newpw123");
		// A wrong old password is refused first. With the right one, the new password must reach
		// the server, AppEnvironment and the database, where it is stored Base64-encoded.
		click(root, "btn_modify_pwd_sure");
		waitFor(() -> text("lksdk_modifypwd_old_error").equals(ShadowToast.getTextOfLatestToast()));
		((EditText) root.findViewWithTag("edt_old_pwd")).setText("alice123");
		click(root, "btn_modify_pwd_sure");
		waitFor(() -> text("lksdk_modifypwd_success").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpw123", AccountServer.passwordOf("alice"));
		assertEquals("newpw123", AppEnvironment.getInstance().getUserInfo().getPassword());
		String saved = new DBManager(host).queryLastTimeLKUser().getPassword();
		assertEquals("newpw123", new String(Base64.decode(saved, Base64.DEFAULT)));
		// The switch-account button is expected in the window again after the change.
		assertNotNull(root.findViewWithTag("btn_switch_account"));
	}

	@Test
	public void forumLoadsConfiguredAddress() throws Exception {
		View root = userCenter("alice", "alice123");
		// Opening the forum tab loads its address into a web view found by tag.
		click(root, "btn_forum");
		WebView webView = (WebView) root.findViewWithTag("wv_forum");
		assertEquals("http://127.0.0.1:18002/forum", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void unknownActionClosesOnBack() throws Exception {
		// An action the screen does not know still opens it, and back must finish it.
		Intent intent = new Intent(host, LKAccountActivity.class).putExtra("action", "Other");
		screen = Robolectric.buildActivity(LKAccountActivity.class, intent).setup().get();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void userCenterNeedsLogin() throws Exception {
		LKPlatform.LKUserCenter(host);
		// Idles the main looper before checking the toast; without a login no account screen may
		// be started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(text("lksdk_please_login_after_operate"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivityForResult());
	}
}
