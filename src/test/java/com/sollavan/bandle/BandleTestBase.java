package com.sollavan.bandle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the job tests: one replacement backend on 127.0.0.1 for the whole run, HttpHelper
 * pointed at it, and waiting for answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BandleTestBase {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	protected static BackendServer server;
	protected Context context;

	@Before
	public void startBackend() throws Exception {
		synchronized (BandleTestBase.class) {
			if (server == null) {
				server = BackendServer.start(0);
			}
		}
		System.setProperty("bandle.server", server.address());
		context = RuntimeEnvironment.getApplication();
	}

	/** Stores a logged-in doctor as the login screen does. */
	protected void loginAsDoctor(String id) {
		ShareprefessUtill.setClickid(context, id);
		ShareprefessUtill.setphone(context, PHONE);
		ShareprefessUtill.setIsLoading(context, true);
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity started next by the given one, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Every text shown below the view, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
