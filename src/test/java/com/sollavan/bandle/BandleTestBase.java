/*
 * Base for the Robolectric tests. It starts one backend lazily for the whole run and, before each
 * test, points the app's bandle.server property at it and keeps the application context. A test
 * can place relay between the app and the backend to record or refuse requests. The relay is
 * stopped after the test, and the next startBackend points the property back at the backend. Since
 * network answers come from worker threads, tests wait with waitFor, which keeps idling the main
 * looper until a condition holds.
 */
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
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;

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
	/**
	 * The account the backend knows from the start; tests that use it must leave its password as
	 * it is.
	 */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	/**
	 * Static so one instance serves every test; nothing here ever stops it.
	 */
	protected static BackendServer server;
	protected Context context;
	/** The path and form of each request that passed the relay. */
	protected final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Set by relay, and null when the test uses none.
	 */
	private HttpServer relay;

	@Before
	public void startBackend() throws Exception {
		// The lock guards the lazy start. Port 0 lets the system pick a free port, which address
		// then reports.
		synchronized (BandleTestBase.class) {
			if (server == null) {
				server = BackendServer.start(0);
			}
		}
		// Set again for every test, since tapOffline, relay or a test may have left it elsewhere.
		System.setProperty("bandle.server", server.address());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopRelay() {
		if (relay != null) {
			// Only stops the relay server; bandle.server is put back by the next startBackend.
			relay.stop(0);
		}
	}

	/**
	 * Puts a forwarding server between the app and the backend until the test ends. It keeps each
	 * request's path and form (a file upload's without its parts) in requests, and answers a path
	 * ending with refused with an error.
	 */
	protected void relay(String refused) throws IOException {
		// Port 0 again, so the system picks a free port, which is published through the property
		// at the end.
		relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", ex -> {
			// The whole body is read first, because it is both logged and forwarded.
			byte[] body = ex.getRequestBody().readAllBytes(), answer = new byte[0];
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// Form posts are logged as path?decoded-fields. Other bodies, such as multipart
			// uploads, log the path and an empty form.
			requests.add(ex.getRequestURI().getPath() + "?" + (type.startsWith("application/x-www-form-urlencoded")
					? URLDecoder.decode(new String(body, "UTF-8"), "UTF-8") : ""));
			int code = 500;
			// A refused path gets status 500 and no body, and never reaches the backend. Any other
			// request is forwarded with the same path, query, content type and body.
			if (refused == null || !ex.getRequestURI().getPath().endsWith(refused)) {
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + ex.getRequestURI())
						.openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				c.getOutputStream().write(body);
				code = c.getResponseCode();
				answer = c.getInputStream().readAllBytes();
			}
			// -1 tells the server there is no body, which is what a refused path answers.
			ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		relay.start();
		// From here on, the app's requests go to the relay until the test ends.
		System.setProperty("bandle.server", "127.0.0.1:" + relay.getAddress().getPort());
	}

	/** Stores a logged-in doctor as the login screen does. */
	protected void loginAsDoctor(String id) {
		ShareprefessUtill.setClickid(context, id);
		ShareprefessUtill.setphone(context, PHONE);
		ShareprefessUtill.setIsLoading(context, true);
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds in all. The deadline is checked after each try, so a condition that
		// holds at the deadline still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything posted to the main looper, where network callbacks land, before
			// testing the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// A short sleep gives worker threads time to post their answers.
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start and resume and makes it visible.
		return controller.setup().get();
	}

	/** The activity started next by the given one, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Robolectric removes the intent it returns, so a second call gives the next intent or
		// null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void idle() {
		// Runs only tasks already due on the main looper; unlike waitFor, it does not wait for
		// other threads.
		ShadowLooper.idleMainLooper();
	}

	/** Every text shown below the view, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// EditText and Button are TextViews too, so their text is included. Children are visited
		// depth first, in layout order.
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
