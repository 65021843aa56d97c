/*
 * Robolectric tests cover password reset by SMS code, the privacy lock screens, the app lock shown
 * after login, and registration. They type into fields with SettingsTest helpers, tap the buttons,
 * and check toasts, the shown steps, the values the app keeps in store(), and the stub server's
 * tables. Tests that change the seed doctor's password restore it in finally blocks. shown and
 * loginAndWait are shared helpers for these steps.
 */
package com.zenviro.doctor;

import static com.zenviro.doctor.SettingsTest.store;
import static com.zenviro.doctor.SettingsTest.row;
import static com.zenviro.doctor.SettingsTest.string;
import static com.zenviro.doctor.SettingsTest.text;
import static com.zenviro.doctor.SettingsTest.type;
import static com.zenviro.doctor.SettingsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.view.AppLockInputActivity;
import com.zenviro.doctor.view.BasicSettingActivity;
import com.zenviro.doctor.view.CombinationLockActivity;
import com.zenviro.doctor.view.CombinationLockAgainActivity;
import com.zenviro.doctor.view.JoininActivity;
import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.PrivacyPassWordActivity;
import com.zenviro.doctor.view.ResetPassWordActivity;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A3 password reset by SMS code, A4 the privacy lock, A5 the app lock at entry, A11 registration. */
public class SettingsSecurityTest extends AppTestSupport {

	static boolean shown(android.app.Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Logs in and takes the screen the login started off the started list. */
	static Intent loginAndWait(String name, String password) {
		// Waits until the login screen has started its next screen, then takes that intent, so a
		// later next or nextIntent call does not see it.
		LoginActivity login = LoginTest.typeAndLogin(name, password);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return nextIntent(login);
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() {
		BasicSettingActivity settings = SettingsTest.settings();
		// Logging out returns to the login screen, where the forgotten-password link starts the
		// reset flow.
		settings.findViewById(R.id.bt_login_out).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		LoginActivity login = next(settings, LoginActivity.class);
		login.findViewById(R.id.tv_forgetpass).performClick();
		ResetPassWordActivity reset = next(login, ResetPassWordActivity.class);
		type(reset, R.id.et_doc_code, "100001");
		reset.findViewById(R.id.bt_next).performClick();
		type(reset, R.id.et_phone, "13800000001");
		reset.findViewById(R.id.bt_get_verification_code).performClick();
		// The code-entry step appears only after the server has answered, so the test waits for it
		// to be shown.
		waitFor(() -> shown(reset, R.id.ll_submit));
		assertTrue(((TextView) reset.findViewById(R.id.tv_show)).getText().toString().endsWith("13800000001"));
		// The code is read from the smscodes row the stub server stored for this phone, since no
		// real SMS is sent.
		type(reset, R.id.et_verification_code, Core.str(server.core().find("smscodes", "cellphone", "13800000001"), "code"));
		reset.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> shown(reset, R.id.ll_confirm));
		type(reset, R.id.et_new_password, "abcdef");
		type(reset, R.id.et_confirm_new_password, "abcdef");
		reset.findViewById(R.id.bt_confirm).performClick();
		try {
			waitForToast(string(R.string.rese_password_success));
			assertTrue(reset.isFinishing());
			loginAndWait("doctor01", "abcdef");
			// The store holding docid 1 shows that the new password logged in as the seed doctor.
			assertEquals("1", store().get("docid", String.class));
		} finally {
			// Puts the seed password back, even on failure, because the other tests log in with
			// it.
			SettingsTest.doctor01().addProperty("password", "123456");
		}
	}

	@Test
	public void resetStepsRefuseWrongInput() {
		// Seeds appid with the code that the first step then accepts; a different code is refused.
		store().put("appid", "100001");
		ResetPassWordActivity reset = launch(ResetPassWordActivity.class);
		type(reset, R.id.et_doc_code, "100002");
		reset.findViewById(R.id.bt_next).performClick();
		assertEquals("您填写的医生码误，请检查！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_doc_code, "100001");
		reset.findViewById(R.id.bt_next).performClick();
		// A malformed number is refused at once, while an unknown but well-formed number is
		// refused only after a server answer, hence the wait.
		type(reset, R.id.et_phone, "12800000001");
		reset.findViewById(R.id.bt_get_verification_code).performClick();
		assertEquals(string(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_phone, "13900000999");
		reset.findViewById(R.id.bt_get_verification_code).performClick();
		waitForToast("电话号码不存在");
		type(reset, R.id.et_phone, "13800000001");
		reset.findViewById(R.id.bt_get_verification_code).performClick();
		waitFor(() -> shown(reset, R.id.ll_submit));
		type(reset, R.id.et_verification_code, "wrong");
		reset.findViewById(R.id.bt_submit).performClick();
		waitForToast(string(R.string.verification_code_error));
		type(reset, R.id.et_verification_code, Core.str(server.core().find("smscodes", "cellphone", "13800000001"), "code"));
		reset.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> shown(reset, R.id.ll_confirm));
		type(reset, R.id.et_new_password, "abcdef");
		// Mismatched passwords are refused, and the new-password field is cleared.
		type(reset, R.id.et_confirm_new_password, "abcdeg");
		reset.findViewById(R.id.bt_confirm).performClick();
		assertEquals(string(R.string.confirm_password_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(reset, R.id.et_new_password));
		// Each case breaks one rule, the length rule or the no-space rule, and shows its own
		// toast.
		String[][] cases = { { "abc", "密码6-16个字符" }, { "abc def", "密码中不能包含空格！" } };
		for (String[] c : cases) {
			type(reset, R.id.et_new_password, c[0]);
			type(reset, R.id.et_confirm_new_password, c[0]);
			reset.findViewById(R.id.bt_confirm).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused steps may have changed the stored password.
		assertEquals("123456", Core.str(SettingsTest.doctor01(), "password"));
	}

	@Test
	public void privacyLockIsSetChangedAndTurnedOff() {
		BasicSettingActivity settings = SettingsTest.settings();
		row(settings, R.id.lv_setting, 0);
		PrivacyPassWordActivity privacy = next(settings, PrivacyPassWordActivity.class);
		assertTrue(texts(privacy.getWindow().getDecorView()).contains("开启隐私密码"));
		row(privacy, R.id.lv_privacy, 0);
		CombinationLockActivity lock = next(privacy, CombinationLockActivity.class);
		// Typing the four digits moves straight to the confirm screen, and confirming with the
		// same digits saves the code under privacy.
		type(lock, R.id.ed_password, "1234");
		CombinationLockAgainActivity again = next(lock, CombinationLockAgainActivity.class);
		type(again, R.id.ed_password, "1234");
		assertEquals("您已创建隐私密码!", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", store().get("privacy", String.class));

		// With a code set, row 0 first asks for the old code, then opens the new-code screen with
		// a changed title.
		privacy = launch(PrivacyPassWordActivity.class);
		row(privacy, R.id.lv_privacy, 0);
		again = next(privacy, CombinationLockAgainActivity.class);
		type(again, R.id.ed_password, "1234");
		lock = next(again, CombinationLockActivity.class);
		assertEquals("请输入新密码", ((TextView) lock.findViewById(R.id.tv_title)).getText().toString());
		type(lock, R.id.ed_password, "5678");
		again = next(lock, CombinationLockAgainActivity.class);
		type(again, R.id.ed_password, "5678");
		assertEquals("隐私密码修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("5678", store().get("privacy", String.class));

		privacy = launch(PrivacyPassWordActivity.class);
		// Row 1 turns the lock off after the current code is confirmed, leaving privacy as an
		// empty string.
		row(privacy, R.id.lv_privacy, 1);
		again = next(privacy, CombinationLockAgainActivity.class);
		type(again, R.id.ed_password, "5678");
		assertEquals("您已关闭隐私密码!", ShadowToast.getTextOfLatestToast());
		assertEquals("", store().get("privacy", String.class));
	}

	@Test
	public void lockCodesThatDoNotMatchAreRefused() {
		CombinationLockAgainActivity confirm = launch(CombinationLockAgainActivity.class,
				new Intent().putExtra("password", "1234"));
		type(confirm, R.id.ed_password, "4321");
		assertEquals("您两次密码输入不一致!", ((TextView) confirm.findViewById(R.id.tv_again)).getText().toString());
		assertTrue(shown(confirm, R.id.tv_again));
		assertNull(store().get("privacy", String.class));

		store().put("privacy", "1234");
		// With type 3, a wrong old code shows the same error and starts no next screen.
		CombinationLockAgainActivity old = launch(CombinationLockAgainActivity.class, new Intent().putExtra("type", 3));
		type(old, R.id.ed_password, "9999");
		assertTrue(shown(old, R.id.tv_again));
		assertNull(nextIntent(old));

		CombinationLockActivity same = launch(CombinationLockActivity.class,
				new Intent().putExtra("type", 3).putExtra("password", "1234").putExtra("tag", 0));
		type(same, R.id.ed_password, "1234");
		assertEquals("新密码不能与旧密码一致", ShadowToast.getTextOfLatestToast());
		assertNull(nextIntent(same));
	}

	@Test
	public void appLockAsksForThePrivacyCodeAfterLoginAndRefusesAWrongOne() {
		// A stored privacy code makes login lead to the lock screen instead of straight to the
		// main screen.
		store().put("privacy", "2580");
		LoginActivity login = LoginTest.typeAndLogin("doctor01", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		AppLockInputActivity lock = next(login, AppLockInputActivity.class);
		for (String digit : new String[] { "1", "1", "1", "1" }) {
			press(lock, digit);
		}
		assertEquals("密码错误重新输入", ShadowToast.getTextOfLatestToast());
		// After four wrong digits the entry is cleared and no screen is started.
		assertEquals("", text(lock, R.id.ed_password1));
		assertNull(nextIntent(lock));
		// A single 9 followed by button10 must leave the entry in a state where the next four
		// digits open the main screen.
		press(lock, "9");
		lock.findViewById(R.id.button10).performClick();
		for (String digit : new String[] { "2", "5", "8", "0" }) {
			press(lock, digit);
		}
		next(lock, MainActivity.class);
	}

	private static void press(AppLockInputActivity lock, String digit) {
		// The key is found by its resource name, button followed by the digit, in the app's
		// package.
		lock.findViewById(lock.getResources().getIdentifier("button" + digit, "id", lock.getPackageName())).performClick();
	}

	@Test
	public void newDoctorRegistersAndLogsIn() {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.tv_join).performClick();
		JoininActivity join = next(login, JoininActivity.class);
		type(join, R.id.et_realname, "王强");
		type(join, R.id.et_phone, "13700000007");
		type(join, R.id.et_username, "wangqiang");
		type(join, R.id.et_password, "abc12345");
		type(join, R.id.et_confirm_password, "abc12345");
		join.findViewById(R.id.bt_join).performClick();
		waitForToast(string(R.string.join_success));
		assertTrue(join.isFinishing());
		loginAndWait("wangqiang", "abc12345");
		// After registering and logging in, the store holds the new doctor's real name and a
		// dockey of 1.
		assertEquals("王强", store().get("docname", String.class));
		assertEquals("1", store().get("dockey", String.class));
	}

	@Test
	public void registrationChecksShowTheirMessages() {
		JoininActivity join = launch(JoininActivity.class);
		// Each case breaks one check, in turn the phone, the user name, the length, the space rule
		// and the confirm match, and the real name is typed only once for all of them.
		String[][] cases = { { "1380000", "lisi", "abcdef", "abcdef", string(R.string.phone_error) },
				{ "13700000008", "li", "abcdef", "abcdef", string(R.string.user_name_error) },
				{ "13700000008", "lisi", "abc", "abc", "密码6-16个字符" },
				{ "13700000008", "lisi", "abc def", "abc def", "密码中不能包含空格！" },
				{ "13700000008", "lisi", "abcdef", "abcdeg", string(R.string.confirm_password_fail) } };
		type(join, R.id.et_realname, "李四");
		for (String[] c : cases) {
			type(join, R.id.et_phone, c[0]);
			type(join, R.id.et_username, c[1]);
			type(join, R.id.et_password, c[2]);
			type(join, R.id.et_confirm_password, c[3]);
			join.findViewById(R.id.bt_join).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// The fields still hold the last case, so changing the name to the seed doctor's and
		// fixing the confirm passes every check made on the screen and leaves only the server's
		// taken-name refusal.
		type(join, R.id.et_username, "doctor01");
		type(join, R.id.et_confirm_password, "abcdef");
		join.findViewById(R.id.bt_join).performClick();
		waitForToast("该用户名已被注册");
		// The refusal must not add a second doctor row with the same login name.
		assertEquals(1, server.core().select("doctors", "loginname", "doctor01").size());
	}
}
