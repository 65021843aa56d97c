/*
 * Drives the login screen end to end. typeAndLogin fills both fields and taps the button, and each
 * test then checks the session store, the next started activity or the latest toast. Other tests
 * call typeAndLogin first because later screens and the auto-login depend on the session it
 * stores.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S3 login with the seed account, auto-login, and the error paths. */
public class LoginTest extends AppTestSupport {

	/**
	 * Returns right after the click without waiting, so callers wait for the login's outcome
	 * themselves.
	 */
	static LoginActivity typeAndLogin(String name, String password) {
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void seedAccountLogsInStoresTheSessionAndAutoLogsInNextTime() {
		LoginActivity login = typeAndLogin("doctor01", "123456");
		// Login completes asynchronously, and the next activity starts only after the session
		// values are written.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		PreferencesUtil prefs = new PreferencesUtil(login);
		assertNotNull(prefs.get("token", String.class));
		assertEquals("李明", prefs.get("docname", String.class));
		assertEquals("1", prefs.get("dockey", String.class));

		// With a session stored, a fresh login screen goes straight on to the main screen without
		// any typing.
		LoginActivity again = launch(LoginActivity.class);
		next(again, MainActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheMessageAndClearsThePassword() {
		LoginActivity login = typeAndLogin("doctor01", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void blankNameShowsTheEmptyFieldMessage() {
		// A name of spaces alone counts as empty. The toast is read without waiting, so this check
		// runs before any request is made.
		typeAndLogin("   ", "123456");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_pass_not_empty),
				ShadowToast.getTextOfLatestToast());
	}
}
