/*
 * The base for every test class. A stub server is started once per class on a free port, and its
 * base URL is put in the zenviro.server system property, which offline() swaps to cut requests
 * off. waitFor spins the main looper so callbacks posted by network work run. launch and next
 * build activities through Robolectric's full lifecycle, and texts reads back what a screen shows.
 */
package com.zenviro.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviro.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by all tests: the in-process stub server, the address setting, launching and driving screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; baseUrl reports the one chosen.
		server = StubServer.start(0);
		System.setProperty("zenviro.server", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Clearing the property after the class means no later code sees the address of a stopped
		// server.
		System.clearProperty("zenviro.server");
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds: the server has answered. */
	protected static void waitFor(BooleanSupplier condition) {
		// The limit is 15 seconds of wall time. Each round runs main-looper tasks due within the
		// next 50 ms of looper time, then sleeps 20 ms so work on other threads can arrive.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Does the step with the network gone: what it sends fails. */
	protected static void offline(Runnable step) {
		String base = System.getProperty("zenviro.server");
		// Requests made during step go to port 9 on the loopback address instead of the stub
		// server. The finally restores the real address even when step throws.
		System.setProperty("zenviro.server", "http://127.0.0.1:9");
		try {
			step.run();
		} finally {
			System.setProperty("zenviro.server", base);
		}
	}

	protected static void idle(long millis) {
		// idleFor advances the looper clock, so tasks posted with delays up to millis run without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		// setup takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen a screen started, launched as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent, so each started screen can be taken only
		// once. A null intent means nothing was started.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Every text the screen shows, in view order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view is skipped along with all its children. Texts are gathered
		// depth-first in child order, and empty ones are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
