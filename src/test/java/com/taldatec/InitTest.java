package com.taldatec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.common.AppEnvironment;
import com.taldatec.sdk.test.MainActivity;
import com.taldatec.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	@Test
	public void initFromSampleHost() throws Exception {
		AccountServer.start();
		AccountServer.reset();
		AccountServer.config.put("floating.bar.forum.enable", "false");
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowLog.getLogsForTag("LK_Platform").toString().contains("onInitFinish"));
		long end = System.currentTimeMillis() + 10000;
		while (AppEnvironment.getConfig().isShowForum() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(AppEnvironment.getConfig().isShowForum());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("getAccountByMac", service.getAction());
	}
}
