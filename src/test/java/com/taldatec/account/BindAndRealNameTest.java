/*
 * Robolectric tests of the account screen's follow-up steps: the real-name form after logging in
 * with an account that lacks it, binding a phone to a logged-in account, and a guest binding
 * itself to a new account name from the prompt dialog. Each test drives views found by tag and
 * waits for server replies by polling the main looper. Outcomes are checked on AccountServer, the
 * local DBManager and the host's log.
 */
package com.taldatec.account;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.account.widget.BindAccountDialog;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.platform.LKPlatform;
import com.taldatec.sdk.test.MainActivity;
import com.taldatec.stub.AccountServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindAndRealNameTest {
	private MainActivity host;

	@Before
	public void setUp() throws Exception {
		servers();
		// AppEnvironment is one process-wide instance, so the login flag is cleared before each
		// test builds its host.
		AppEnvironment.getInstance().setLogin(false);
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void type(View root, String tag, String text) {
		((EditText) root.findViewWithTag(tag)).setText(text);
	}

	/**
	 * Resolves the string resource by name, then waits until the newest toast shows exactly that
	 * text.
	 */
	private void toast(String name) throws Exception {
		String text = host.getString(RTools.getString(host, name));
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An account logs in on the login screen's user login page */
	private LKAccountActivity login(String name, boolean realNamed) throws Exception {
		// The realNamed flag is passed to AccountServer. With false the real-name form is awaited
		// afterwards; with true the screen is expected to close straight away.
		AccountServer.addAccount(name, "secret1", null, realNamed);
		click(host.getWindow().getDecorView(), "loginButton");
		LKAccountActivity screen = started(host);
		View root = screen.getWindow().getDecorView();
		click(root, "btn_user_login");
		type(root, "edt_login_uid", name);
		type(root, "edt_login_pwd", "secret1");
		click(root, "btn_login");
		return screen;
	}

	@Test
	public void realNameAfterAccountLogin() throws Exception {
		LKAccountActivity screen = login("player1", false);
		View root = screen.getWindow().getDecorView();
		waitFor(() -> root.findViewWithTag("edt_real_name") != null);
		type(root, "edt_real_name", "张三");
		// An id number this short must be refused with a toast, leaving the form open for a second
		// try.
		type(root, "edt_id_number", "12345");
		click(root, "btn_submit");
		toast("lksdk_anti_bad_info");
		type(root, "edt_id_number", "11010119900307123X");
		click(root, "btn_submit");
		waitFor(screen::isFinishing);
		// Passing the finished screen's result back is what makes the host log onLoginSuccess.
		returnResult(host, screen);
		assertTrue(ShadowLog.getLogsForTag("LK_Platform").toString().contains("onLoginSuccess"));
		assertTrue(LKAccountManager.getInstance().isModifyIDInfos("player1").contains("-1417"));
	}

	@Test
	public void bindPhoneAfterLogin() throws Exception {
		LKAccountActivity login = login("player2", true);
		waitFor(login::isFinishing);
		LKPlatform.LKBindPhone(host);
		LKAccountActivity screen = started(host);
		View root = screen.getWindow().getDecorView();
		String phone = "13800000000";
		type(root, "edt_phone", phone);
		click(root, "btn_get_code");
		// The code is sent asynchronously, so the test waits until the server holds one for this
		// number before typing a wrong one.
		waitFor(() -> AccountServer.lastCode(phone) != null);
		type(root, "edt_code", "000000");
		click(root, "btn_bind");
		toast("lksdk_bindphone_code_error");
		type(root, "edt_code", AccountServer.lastCode(phone));
		click(root, "btn_bind");
		waitFor(screen::isFinishing);
		assertEquals(phone, AccountServer.phoneOf("player2"));
		// Binding must show both on the server and in the bind state the local database keeps for
		// the account.
		assertEquals(1, new DBManager(host).queryBindStateByUserName("player2"));
	}

	@Test
	public void guestBindsAccountFromDialog() throws Exception {
		AccountServer.addAccount("taken1", "secret1", null, false);
		click(host.getWindow().getDecorView(), "loginButton");
		LKAccountActivity screen = started(host);
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		// The bind-account dialog is expected here because, unlike in the login tests, nothing has
		// set its don't-show preference.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindAccountDialog);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Ticking the box stores "false" under the show-dialog key at once, before anything is
		// confirmed.
		click(dialog, "cb_not_show");
		assertEquals("false", PreferenceHelper.getPreference(host, AppEnvironment.KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG));
		click(dialog, "btn_confirm");
		View root = screen.getWindow().getDecorView();
		type(root, "edt_account", "taken1");
		type(root, "edt_pwd", "newpass1");
		click(root, "btn_bind");
		// A name already on the server is refused, and the form stays open for another name.
		toast("lksdk_bindaccount_exist");
		type(root, "edt_account", "newname1");
		click(root, "btn_bind");
		waitFor(screen::isFinishing);
		DBManager db = new DBManager(host);
		// After binding no trial user remains locally, the new name is the last logged-in account,
		// and its new password logs in with resultCode 1.
		assertNull(db.queryTrialUser());
		assertEquals("newname1", db.queryLastTimeLKUser().getUserName());
		String answer = LKAccountManager.getInstance().userLogin(host, "newname1", "newpass1", "1");
		assertEquals(1, new JSONObject(answer).getInt("resultCode"));
	}
}
