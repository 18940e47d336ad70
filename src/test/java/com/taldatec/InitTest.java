/*
 * Robolectric tests of SDK start-up and quitting, driven through the sample MainActivity, whose
 * building runs init. One test checks that server config is applied and that config and
 * environment survive a Parcel round trip, then follows a login into the account service and the
 * local database. Other tests refuse an empty app id and walk the quit dialog's cancel and confirm
 * buttons, recording listener calls in order.
 */
package com.taldatec;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.platform.LKListener;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	/**
	 * Quit listener outcomes in arrival order; the quit test expects cancel before quit.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		servers();
	}

	@Test
	public void initAppliesServerConfigAndRestoresDeviceAccounts() throws Exception {
		// Set before the host activity is built, because building it is what runs init and fetches
		// this config.
		AccountServer.config.put("floating.bar.forum.enable", "false");
		AccountServer.config.put("center.forum.url", "http://127.0.0.1:18002/bbs");
		AccountServer.addAccount("player01", "secret01", null, true);
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowLog.getLogsForTag("LK_Platform").toString().contains("LKInitListener onInitFinish"));
		// The config is not applied yet when setup returns, so the test polls the main looper
		// until the forum flag turns off.
		waitFor(() -> !AppEnvironment.getConfig().isShowForum());
		assertEquals("http://127.0.0.1:18002/bbs", AppEnvironment.getConfig().getForumUrl());
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(AppEnvironment.getConfig(), 0);
		parcel.writeParcelable(AppEnvironment.getInstance(), 0);
		// Rewinds to the start; the two objects must be read back in the order they were written.
		parcel.setDataPosition(0);
		assertFalse(parcel.<AppEnvironment.Config>readParcelable(AppEnvironment.class.getClassLoader()).isShowForum());
		assertEquals("155", parcel.<AppEnvironment>readParcelable(AppEnvironment.class.getClassLoader()).getAppId());

		LKAccountManager.getInstance().userLogin(host, "player01", "secret01", "1");
		Intent service = shadowOf(host.getApplication()).getNextStartedService();
		assertEquals("getAccountByMac", service.getAction());
		// Robolectric only records a started service, so the test builds it and runs it itself
		// with the captured intent.
		Robolectric.buildService(AccountIntentService.class, service).create().startCommand(0, 1);
		waitFor(() -> new DBManager(host).isExist("player01"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyAppIdIsRefused() throws Exception {
		LKPlatform.LKInit(Robolectric.buildActivity(MainActivity.class).setup().get(), "", null);
	}

	/**
	 * Opens the quit dialog, taps the button whose id name is given, and checks that the dialog
	 * has closed.
	 */
	private void quit(MainActivity host, String button) {
		LKPlatform.LKQuit(host, new LKListener.LKQuitListener() {
			public void onQuit() {
				calls.add("quit");
			}

			public void onCancel() {
				calls.add("cancel");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(RTools.getId(host, button)).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void quitConfirmAndCancel() throws Exception {
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppEnvironment.getInstance().setLogin(true);
		// A full back-key press, down then up, is expected to bring up the quit dialog rather than
		// finish the host.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(host.isFinishing());
		quit(host, "bt_cancel");
		assertTrue(AppEnvironment.getInstance().isLogin());
		quit(host, "bt_ok");
		assertFalse(AppEnvironment.getInstance().isLogin());
		assertEquals("[cancel, quit]", calls.toString());
	}
}
