/*
 * Robolectric tests that run the channel sample host through init, guest login, pay, logout and
 * exit, and the Unity bridge through init and login. setUp resets shared static state so that each
 * test sees only what it sets: the login fragment singleton, ReYunTrack, TradeInfo and the Unity
 * message list. guestLogin() completes a login on the screen the host started and returns the
 * result to the host, after which the logged callbacks or Unity messages are checked.
 */
package com.taltevel;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.reyun.sdk.ReYunTrack;
import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LoginMainFragment;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.dbm.lk.R;
import com.taldatec.pay.TaldaTecPayActivity;
import com.taldatec.pay.bean.TradeInfo;
import com.taltevel.channel.MainActivity;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.UnityPluginInterface;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private MainActivity host;
	/**
	 * Set by the ExitListener passed to TALTEVELExit in sampleRunsEveryCall.
	 */
	private String exit = "";

	@Before
	public void setUp() throws Exception {
		servers();
		// Replaces the holder's singleton INSTANCE with a new LoginMainFragment through
		// reflection, so no fragment is carried over from an earlier test.
		Field f = Class.forName(LoginMainFragment.class.getName() + "$LoginMainFragmentHolder").getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, new LoginMainFragment());
		ReYunTrack.appKey = TradeInfo.mServerId = TradeInfo.mProductName = null;
		// Emptied so that indexes 0 to 2 in unityGetsEachResult count only this test's messages.
		UnityPlayer.messages.clear();
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Stores "false" under KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG before any guest login runs.
		PreferenceHelper.setPreference(host, AppEnvironment.KEY_GUEST_IS_SHOW_BINDACCOUNT_DIALOG, "false");
	}

	private String log() {
		return ShadowLog.getLogsForTag("LK_Platform").toString();
	}

	/** The guest logs in on the screen the host started; the result goes back to the host */
	private void guestLogin() throws Exception {
		final LKAccountActivity screen = started(host);
		click(screen.getWindow().getDecorView(), "btn_guest_login");
		waitFor(() -> screen.isFinishing());
		// The host learns of the login only through this activity result, so its callbacks are
		// logged only after this call.
		returnResult(host, screen);
	}

	private void dialogButton(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The id is looked up by name through RTools at run time, not from an R constant.
		dialog.findViewById(RTools.getId(host, name)).performClick();
	}

	@Test
	public void sampleRunsEveryCall() throws Exception {
		// The host's init reports isLogin false because no login has happened yet.
		assertTrue(log(), log().contains("onInitSuccess:{\"isLogin\":false,\"isInit\":true}"));
		assertEquals("reyun_sample_key", ReYunTrack.appKey);

		host.findViewById(R.id.id_appwall_btn_more).performClick();
		guestLogin();
		// The token and uid in the login callback must match AppEnvironment's state after the
		// guest login.
		assertTrue(log(), log().contains("\"token\":\"" + AppEnvironment.getInstance().getToken() + "\""));
		assertTrue(log().contains("\"uid\":\"" + AppEnvironment.getInstance().getUserInfo().getUserName() + "\""));

		host.findViewById(R.id.btn_pay).performClick();
		host.findViewById(R.id.id_appwall_app_icon).performClick();
		Intent pay = shadowOf(host).getNextStartedActivity();
		assertEquals(TaldaTecPayActivity.class.getName(), pay.getComponent().getClassName());
		// Both values were cleared in setUp, so they can only have come from the host's pay call.
		assertEquals("593001", TradeInfo.mServerId);
		assertEquals("10蓝钻", TradeInfo.mProductName);

		host.findViewById(R.id.id_appwall_check_sr).performClick();
		assertTrue(log().contains("onLogoutSuccess:"));
		assertFalse(AppEnvironment.getInstance().isLogin());

		host.findViewById(R.id.id_appwall_app_name).performClick();
		dialogButton("bt_cancel");
		assertTrue(log().contains("onExitCancel:"));

		// Gives its own listener; pressing bt_ok on the dialog it shows must call onExitSuccess.
		new PluginInterface().TALTEVELExit(host, new Listener.ExitListener() {
			public void onExitSuccess() {
				exit = "quit";
			}

			public void onExitCancel() {
				exit = "cancel";
			}
		});
		dialogButton("bt_ok");
		assertEquals("quit", exit);
	}

	@Test
	public void unityGetsEachResult() throws Exception {
		UnityPlayer.currentActivity = host;
		UnityPluginInterface unity = new UnityPluginInterface();
		unity.onInit("Game", "");
		// The init result is placed in data as a JSON string, so its quotes are escaped inside the
		// outer JSON.
		assertEquals("Game.onInitFinish:{\"state\":\"SUCCESS\",\"data\":\"{\\\"isLogin\\\":false,\\\"isInit\\\":true}\"}",
				UnityPlayer.messages.get(0));

		unity.TALTEVELLogin("Game", "");
		guestLogin();
		assertTrue(UnityPlayer.messages.get(1), UnityPlayer.messages.get(1).startsWith("Game.onLoginFinish:{\"state\":\"SUCCESS\""));
		assertTrue(UnityPlayer.messages.get(1).contains(AppEnvironment.getInstance().getToken()));

		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login fails at once with data -1 and no login screen is
		// involved.
		shadowOf(cm).setActiveNetworkInfo(null);
		unity.TALTEVELLogin("Game", "");
		assertEquals("Game.onLoginFinish:{\"state\":\"FAILED\",\"data\":-1}", UnityPlayer.messages.get(2));
	}
}
