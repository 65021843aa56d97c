/*
 * Gives the profile and team tests a fresh test server before each test, plus helpers for logging
 * in, moving between screens and reading or driving views. Screens are moved by hand through
 * Robolectric shadows: next or nextOnceStarted takes the started activity, and back passes a
 * finished child's result to its parent. clickItem and clickForToast wait for the asynchronous
 * list data or toasts before they act or check.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.MainActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The profile area's helpers: a fresh server per test (the jobs change the seed's data), the Me tab, results, lists. */
public abstract class ProfileTestBase extends AppTestSupport {

	@Before
	public void freshServer() throws Exception {
		// Restarting before every test means each one sees the seed data, whatever earlier tests
		// changed.
		stopServer();
		startServer();
	}

	/** Logs in with the seed password; the session token is stored. */
	static void login(String name) {
		LoginActivity login = LoginTest.typeAndLogin(name, "123456");
		// The login screen starting another activity is taken as the sign that the login worked.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	/** Logged in as doctor01, on the Me tab. */
	static MainActivity meTab() {
		MainActivity main = MainTest.loginToMain();
		main.findViewById(R.id.rb_me).performClick();
		// Waits until the Me fragment is shown before callers look for its views.
		MainTest.shownFragment(main);
		return main;
	}

	/** Waits until the screen has started one of type (as the last screen started), then launches it. */
	static <T extends Activity> T nextOnceStarted(Activity from, Class<T> type) {
		// Both the presence and the class of the next queued intent are checked, so an intent for
		// another screen keeps the wait going.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return next(from, type);
	}

	/** Hands the result the finished child set to the screen that started it. */
	static void back(Activity parent, Activity child) {
		// Handing back the child's own intent lets receiveResult match the request the parent
		// started it with, together with the child's result code and data.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for the list's rows, then taps the one showing text. */
	static void clickItem(ListView list, String text) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows held as maps match when any value equals the text; other items must equal the
			// text themselves. The first match wins, and its position is also passed as the id.
			if (item instanceof Map ? ((Map<?, ?>) item).containsValue(text) : text.equals(item)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	static String text(Activity screen, int id) {
		// Looks in the decor view, so title-bar views outside the content layout are found too.
		return ((TextView) screen.getWindow().getDecorView().findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The title bar's right-hand text (save, add, confirm). */
	static View titleRight(Activity screen) {
		return screen.getWindow().getDecorView().findViewById(R.id.tv_right);
	}

	/** The content of the pop-up window shown last. */
	static View popup() {
		// This is the latest popup the whole application showed, so it is only the current one
		// when the step before opened a popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clicks, then waits for a toast with the text. */
	static void clickForToast(View view, String toast) {
		// The count is taken before the click, so only a toast shown after it ends the wait. When
		// several appear, only the latest text is compared.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
