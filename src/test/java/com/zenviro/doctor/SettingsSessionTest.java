/*
 * Runs the app under Robolectric against the test server's core tables to check crash logging and
 * session recovery. The crash test installs a SecurityManager that turns System.exit into an
 * exception, crashes a thread, and then runs the upload service the app had started. The session
 * tests log in through SettingsSecurityTest.loginAndWait and then break the session on the server
 * side: they clear the sessions table, change the password, or log the same doctor in from another
 * device. They then send a feedback form, and the app must either recover, return to login or show
 * the offline dialog. sendFeedback and offlineNotice are shared steps. Tests that change the
 * doctor's password reset it in finally, so a failed assertion still leaves the row as it was
 * found.
 */
package com.zenviro.doctor;

import static com.zenviro.doctor.SettingsSecurityTest.loginAndWait;
import static com.zenviro.doctor.SettingsTest.store;
import static com.zenviro.doctor.SettingsTest.string;
import static com.zenviro.doctor.SettingsTest.type;
import static com.zenviro.doctor.SettingsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.zenviro.doctor.service.PostCrashService;
import com.zenviro.doctor.util.LoginController;
import com.zenviro.doctor.view.FeedbackActivity;
import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.stubserver.Core;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

/** A8 crash log and upload, A9 staying signed in: silent re-login on an expired token, the forced-offline notice. */
public class SettingsSessionTest extends AppTestSupport {

	/** Lets the crash handler run to its end without ending the test's process. */
	static class NoExit extends SecurityManager {
		/**
		 * The empty body allows every other permission, so installing this manager blocks nothing
		 * but exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		/**
		 * Runtime.exit consults the installed manager, so a System.exit call throws here in the
		 * crashing thread instead of stopping the JVM, and the crash handler's work is done when
		 * join returns.
		 */
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void crashWritesItsLogWhichTheServiceStartedWithTheAppUploads() throws Exception {
		// The app has already started PostCrashService. Its intent is taken before the crash so
		// the same intent can be handed to buildService once the log exists.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PostCrashService.class.getName(), service.getComponent().getClassName());
		// The crash folder sits under external storage, so storage is marked mounted before
		// anything tries to write there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "medapp/doctor/crash");
		// The previous manager is put back in finally. If NoExit stayed installed, every later
		// System.exit in this JVM would throw.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			// The exception is not caught on this thread, so it reaches the thread's
			// uncaught-exception handling, which must write the crash log.
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("settings crash test");
			});
			crashing.start();
			// The wait is capped at 15 s. A handler that hangs then fails the file count check
			// below instead of blocking the test forever.
			crashing.join(15000);
		} finally {
			System.setSecurityManager(before);
		}
		// Exactly one file must be present: the single crash writes one log and nothing else is in
		// the folder.
		assertEquals(1, dir.listFiles().length);
		// Creating the service with the saved intent starts the upload. An empty folder afterwards
		// shows the log was sent and then removed.
		Robolectric.buildService(PostCrashService.class, service).create();
		waitFor(() -> dir.listFiles().length == 0);
		// The first crashlogs row names the stored file through its path field. Its UTF-8 text
		// must contain the message thrown above.
		String log = new String(server.core().file(Core.str(server.core().table("crashlogs").get(0), "path")),
				StandardCharsets.UTF_8);
		assertTrue(log.contains("settings crash test"));
	}

	/**
	 * Opens the feedback screen, fills in content and an 11-digit contact number, and taps the
	 * title bar's right button to send. It returns without waiting, so each caller waits for its
	 * own outcome: a toast, a started activity or a dialog.
	 */
	static FeedbackActivity sendFeedback() {
		FeedbackActivity feedback = launch(FeedbackActivity.class);
		type(feedback, R.id.et_feed_back_content, "登录状态测试");
		type(feedback, R.id.et_feed_back_contact, "13800000001");
		feedback.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		return feedback;
	}

	@Test
	public void expiredTokenLogsInSilentlyAndTheRequestIsSentAgain() {
		loginAndWait("doctor01", "123456");
		String token = store().get("token", String.class);
		// With the sessions table empty, the token the app holds matches no session, so the next
		// request meets an expired login.
		server.core().table("sessions").clear();
		sendFeedback();
		waitForToast(string(R.string.send_success));
		// A changed stored token that has a server session proves a silent re-login. The feedback
		// row shows the first request was then sent again.
		assertNotEquals(token, store().get("token", String.class));
		assertNotNull(server.core().find("sessions", "token", store().get("token", String.class)));
		assertNotNull(server.core().find("feedback", "content", "登录状态测试"));
	}

	@Test
	public void expiredTokenWithAPasswordChangedElsewhereReturnsToLogin() {
		loginAndWait("doctor01", "123456");
		server.core().table("sessions").clear();
		// With the server's password changed, the re-login cannot succeed. The app must go back to
		// the login screen and drop the saved login name.
		SettingsTest.doctor01().addProperty("password", "changed");
		try {
			FeedbackActivity feedback = sendFeedback();
			waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
			next(feedback, LoginActivity.class);
			assertNull(store().get("loginname", String.class));
		} finally {
			// Puts the usual password back so later logins with it still work.
			SettingsTest.doctor01().addProperty("password", "123456");
		}
	}

	/**
	 * Logs in, then logs the same doctor in again on the server under another device name. The
	 * app's next request must raise the offline notice. The method waits until the latest dialog
	 * carries the notice title, checks the body text, and returns the dialog for the button tests.
	 */
	static Dialog offlineNotice() {
		loginAndWait("doctor01", "123456");
		server.core().login(SettingsTest.doctor01(), "another-phone");
		FeedbackActivity feedback = sendFeedback();
		// The latest dialog may be absent or an earlier one while the request is in flight. The
		// text match waits for the notice itself.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下线通知"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您的账号已在其他设备登录"));
		return dialog;
	}

	@Test
	public void signedInElsewhereOffersToLogInAgain() {
		Dialog dialog = offlineNotice();
		Button again = (Button) dialog.findViewById(R.id.bt_dialog_positive);
		assertEquals("重新登录", again.getText().toString());
		// The positive button must open login while keeping the saved login name, and the stored
		// token must have a live server session, unlike the quit path.
		again.performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(server.core().find("sessions", "token", store().get("token", String.class)));
		assertEquals("doctor01", store().get("loginname", String.class));
	}

	@Test
	public void signedInElsewhereCanQuitToTheLoginScreen() {
		Dialog dialog = offlineNotice();
		Button quit = (Button) dialog.findViewById(R.id.bt_dialog_negative);
		assertEquals("退出", quit.getText().toString());
		// Quitting opens login during the click itself, so no wait is needed, and it clears the
		// saved login name.
		quit.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(store().get("loginname", String.class));
	}

	/**
	 * Calls LoginController directly with its own xUtils RequestParams, so re-login and resend are
	 * checked below the screen level. answer is an AtomicReference because both the callback and
	 * the waitFor condition are lambdas, which need an effectively final holder.
	 */
	@Test
	public void loginControllerLogsInSilentlyAndResendsWithTheNewToken() {
		loginAndWait("doctor01", "123456");
		server.core().table("sessions").clear();
		FeedbackActivity screen = launch(FeedbackActivity.class);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("content", "xutils");
		params.addBodyParameter("cellphone", "13800000001");
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		new LoginController(screen, "http://www.clinic.example/clinic/mobilefeedback.do", params,
				new LoginController.LoadListener() {
					@Override
					public void onLoadSuccess(JSONObject response) {
						answer.set(response);
					}

					// The failure callback does nothing, so a failure shows only as waitFor never
					// seeing an answer.
					@Override
					public void onLoadFailure(String errorMsg) {
					}
				}).sendRequest();
		waitFor(() -> answer.get() != null);
		// The expired session must still end in onLoadSuccess with success "ok", and the new token
		// must be a live session.
		assertEquals("ok", answer.get().optString("success"));
		assertNotNull(server.core().find("sessions", "token", store().get("token", String.class)));
		assertNotNull(server.core().find("feedback", "content", "xutils"));
	}
}
