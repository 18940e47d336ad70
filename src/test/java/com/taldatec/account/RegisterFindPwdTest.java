/*
 * Robolectric tests of registering and of resetting a forgotten password, each starting on the
 * user login page of an account screen opened from the host. Pages are told apart by the fragment
 * held under TAG_FRAGMENT. The tests check the passwords and codes stored by AccountServer, the
 * local database, toasts and the host's login log.
 */
package com.taldatec.account;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.usercenter.NewAntiFragment;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.sdk.test.MainActivity;
import com.taldatec.stub.AccountServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class RegisterFindPwdTest {
	private MainActivity host;
	private LKAccountActivity screen;

	@Before
	public void setUp() throws Exception {
		servers();
		AppEnvironment.getInstance().setUserInfo(null);
		// validCode is static, so it is cleared here; the wrong-code test expects it to stay null.
		AppEnvironment.validCode = null;
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(host.getWindow().getDecorView(), "loginButton");
		screen = started(host);
		click(view(), "btn_user_login");
	}

	private View view() {
		return screen.getWindow().getDecorView();
	}

	private void type(String tag, String text) {
		((TextView) view().findViewWithTag(tag)).setText(text);
	}

	private Object page() {
		return screen.manager.findFragmentByTag("TAG_FRAGMENT");
	}

	private void waitToast(String name) throws Exception {
		final String text = screen.getString(RTools.getString(screen, name));
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void register(String name, String pwd) {
		// The first tap, on the login page, opens the register page. That page's submit button
		// carries the same tag, so the second tap sends the form.
		click(view(), "btn_register");
		type("edt_register_uid", name);
		type("edt_register_pwd", pwd);
		click(view(), "btn_register");
	}

	/** From the user login page: find password up to the code check */
	private void findPwd(String name, String code) throws Exception {
		type("edt_login_uid", name);
		click(view(), "tv_find_pwd");
		waitFor(() -> page() instanceof FindPWDFragment);
		click(view(), "btn_get_code");
		waitFor(() -> AccountServer.lastCode(name) != null);
		// A null code means the one the server last issued for this account, so the check passes;
		// any other value is typed as given.
		type("edt_findpwd_code", code == null ? AccountServer.lastCode(name) : code);
		click(view(), "btn_next");
	}

	private void loginSucceeds(String name) {
		returnResult(host, screen);
		String log = ShadowLog.getLogsForTag("LK_Platform").toString();
		assertTrue(log, log.contains("onLoginSuccess") && log.contains("\"uid\":\"" + name + "\""));
	}

	@Test
	public void newAccountRegistersAndLogsIn() throws Exception {
		register("newplayer", "secret1");
		waitFor(() -> page() instanceof NewAntiFragment);
		// Registration sets result code 1 before the real-name page is answered, so finishing from
		// that page still reports the login.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals("secret1", AccountServer.passwordOf("newplayer"));
		assertEquals("newplayer", new DBManager(screen).queryLastTimeUser().getUserName());
		screen.finish(); // real-name page left unanswered
		loginSucceeds("newplayer");
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		AccountServer.addAccount("player1", "oldpwd1", null, false);
		register("player1", "secret1");
		waitToast("lksdk_regist_account_exist");
		assertEquals("oldpwd1", AccountServer.passwordOf("player1"));
		assertTrue(page() instanceof RegisterFragment);
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		AccountServer.addAccount("player1", "oldpwd1", "13800000000", true);
		findPwd("player1", null);
		waitFor(() -> page() instanceof ResetPWDFragment);
		type("edt_new_pwd", "newpwd1");
		click(view(), "btn_reset");
		// After the reset the login page returns with the new password already filled in. The old
		// password must then fail and the new one succeed.
		waitFor(() -> page() instanceof UserLoginFrgament && view().findViewWithTag("edt_login_pwd") != null);
		assertEquals("newpwd1", ((TextView) view().findViewWithTag("edt_login_pwd")).getText().toString());
		type("edt_login_pwd", "oldpwd1");
		click(view(), "btn_login");
		waitToast("lksdk_password_error_please_input_again");
		type("edt_login_pwd", "newpwd1");
		click(view(), "btn_login");
		waitFor(() -> screen.isFinishing());
		loginSucceeds("player1");
	}

	@Test
	public void unknownAccountOrWrongCodeIsRefused() throws Exception {
		type("edt_login_uid", "nobody");
		click(view(), "tv_find_pwd");
		waitToast("lksdk_account_not_exist");
		// Waits until the thread pool has no running task, then checks that no later toast has
		// replaced the account-missing one.
		waitFor(() -> ((ThreadPoolExecutor) ThreadPoolManager.EXECUTOR).getActiveCount() == 0);
		waitToast("lksdk_account_not_exist"); // still the last toast once the check is over
		AccountServer.addAccount("player1", "oldpwd1", "13800000000", true);
		// The code "0" is not the issued one, so the find-password page stays and no valid code is
		// stored.
		findPwd("player1", "0");
		waitToast("lksdk_findpwd_code_error");
		assertTrue(page() instanceof FindPWDFragment);
		assertNull(AppEnvironment.validCode);
	}
}
