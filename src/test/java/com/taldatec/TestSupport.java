package com.taldatec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taldatec.stub.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests: the stand-ins, waiting on the SDK's threads, opening started screens */
public class TestSupport {

	/** Starts the stand-in account server with no accounts */
	public static void servers() throws Exception {
		closeScreens();
		AccountServer.start();
		AccountServer.reset();
	}

	/** Runs the main looper until the condition holds (10 s at most) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View root, String tag) {
		root.findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds and shows the activity that the host started last */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T started(Activity host) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
		Intent intent = next != null ? next.intent : shadowOf(host).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		closeScreens();
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Destroys the screens opened before, as Android does once they are left (their singleton fragments are then free) */
	private static void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
	}

	/** Hands the finished screen's result back to the host, as Android would */
	public static void returnResult(Activity host, Activity screen) {
		assertTrue("screen not finished", screen.isFinishing());
		shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
