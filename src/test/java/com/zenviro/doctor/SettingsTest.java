/*
 * Walks through the settings, password, about, feedback, push and menu screens as a user would,
 * checking both what the screens show and what the server's tables hold afterwards. settings() is
 * the shared path from login to the settings screen. It and the small helpers (row, type, text,
 * waitForToast, string, store, doctor01) are also imported by SettingsSessionTest. Tests that
 * change the doctor's password in the server's doctors row reset it in finally, so later logins
 * with the usual password keep working.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.view.AboutUsActivity;
import com.zenviro.doctor.view.AboutZenviroActivity;
import com.zenviro.doctor.view.BasicSettingActivity;
import com.zenviro.doctor.view.FeedbackActivity;
import com.zenviro.doctor.view.InvitePatientActivity;
import com.zenviro.doctor.view.JudgeManageActivity;
import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.MoreActivity;
import com.zenviro.doctor.view.MyInfoActivity;
import com.zenviro.doctor.view.MyTeamActivity;
import com.zenviro.doctor.view.PersonalCenterActivity;
import com.zenviro.doctor.view.SendGroupMessageActivity;
import com.zenviro.doctor.view.UpdatePasswordActivity;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** A1 log out, A2 change the password, A6 about, A7 feedback, A10 push, A12 the More and personal centre menus. */
public class SettingsTest extends AppTestSupport {

	/** From the app's start: log in, the Me tab, its settings icon. */
	static BasicSettingActivity settings() {
		// Waits for MainActivity, then for v_point to become visible, before tapping the Me tab.
		// This orders the tab switch after whatever the main screen does to show that view.
		// shownFragment runs before iv_setting is looked up, and the icon's click must open
		// BasicSettingActivity.
		LoginActivity login = LoginTest.typeAndLogin("doctor01", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = next(login, MainActivity.class);
		waitFor(() -> main.findViewById(R.id.v_point).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		main.findViewById(R.id.iv_setting).performClick();
		return next(main, BasicSettingActivity.class);
	}

	/**
	 * Clicks a row the way ListView does: it builds the row view from the adapter with no
	 * convertView, and passes the position as the id too, so a listener reading the id sees the
	 * position.
	 */
	static void row(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Only a latest toast with exactly this text ends the wait; an earlier toast with other text
	 * does not.
	 */
	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Uses the one-argument store, not the "version" store StartTest uses. A new PreferencesUtil
	 * is made on each call.
	 */
	static PreferencesUtil store() {
		return new PreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/**
	 * Tests change this row's password and must reset it in finally.
	 */
	static JsonObject doctor01() {
		return server.core().find("doctors", "loginname", "doctor01");
	}

	/**
	 * Waits for the patients.json cache first, so the check below proves logout removed an
	 * existing file rather than finding one that was never written. A privacy value is set
	 * beforehand to show that logout drops the token and login name but keeps this one. The old
	 * token must also be gone from the server's sessions.
	 */
	@Test
	public void logoutEndsTheSessionClearsTheAccountButKeepsTheLockAndOpensLogin() {
		BasicSettingActivity settings = settings();
		File cache = new File(settings.getFilesDir(), "patients.json");
		waitFor(cache::exists);
		String token = store().get("token", String.class);
		store().put("privacy", "1234");
		settings.findViewById(R.id.bt_login_out).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		next(settings, LoginActivity.class);
		assertNull(server.core().find("sessions", "token", token));
		assertNull(store().get("token", String.class));
		assertNull(store().get("loginname", String.class));
		assertEquals("1234", store().get("privacy", String.class));
		assertFalse(cache.exists());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() {
		BasicSettingActivity settings = settings();
		// Row 1 of the settings list must open UpdatePasswordActivity.
		row(settings, R.id.lv_setting, 1);
		UpdatePasswordActivity update = next(settings, UpdatePasswordActivity.class);
		type(update, R.id.et_original_pass, "123456");
		type(update, R.id.et_new_pass, "654321");
		type(update, R.id.et_confirm_pass, "654321");
		update.findViewById(R.id.btn_confirm).performClick();
		// From the confirm click on, the server's password may have changed, so finally resets it
		// even when an assertion fails.
		try {
			waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
			assertEquals(string(R.string.update_success), ShadowToast.getTextOfLatestToast());
			next(update, LoginActivity.class);
			assertNull(store().get("password", String.class));
			// The old password must now be refused with the error toast. Only the new one reaches
			// MainActivity.
			LoginTest.typeAndLogin("doctor01", "123456");
			waitForToast("用户名或密码错误！");
			LoginActivity login = LoginTest.typeAndLogin("doctor01", "654321");
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			next(login, MainActivity.class);
		} finally {
			doctor01().addProperty("password", "123456");
		}
	}

	/**
	 * Each case holds the old, new and confirm entries and the toast expected. An empty old
	 * password; a wrong old password; a new password equal to the old one; "65432", which is 5
	 * characters against a minimum of 6; a 17-character password against a maximum of 16; a
	 * password containing a space; and a confirm entry that differs in its last digit.
	 */
	@Test
	public void passwordChecksShowTheirMessages() {
		SettingsSecurityTest.loginAndWait("doctor01", "123456");
		UpdatePasswordActivity update = launch(UpdatePasswordActivity.class);
		String[][] cases = { { "", "654321", "654321", "请输入旧密码" }, { "111111", "654321", "654321", "旧密码输入错误" },
				{ "123456", "123456", "123456", "新旧密码不能相同" }, { "123456", "65432", "65432", "新密码不能低于六位" },
				{ "123456", "65432165432165432", "65432165432165432", "密码6-16个字符" },
				{ "123456", "654 321", "654 321", "密码中不能包含空格！" },
				{ "123456", "654321", "654322", string(R.string.confirm_password_fail) } };
		// All three fields get "1" before the cases run, so the first case's empty old password
		// replaces text instead of leaving the field untouched.
		type(update, R.id.et_original_pass, "1");
		type(update, R.id.et_new_pass, "1");
		type(update, R.id.et_confirm_pass, "1");
		for (String[] c : cases) {
			type(update, R.id.et_original_pass, c[0]);
			type(update, R.id.et_new_pass, c[1]);
			type(update, R.id.et_confirm_pass, c[2]);
			update.findViewById(R.id.btn_confirm).performClick();
			// The toast is read right after the click with no wait, so each of these messages must
			// be shown during the click itself.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts may reach the server's password.
		assertEquals("123456", Core.str(doctor01(), "password"));
	}

	@Test
	public void aboutUsOpensTheIntroductionWhichFetchesTheAboutText() {
		BasicSettingActivity settings = settings();
		// Row 2 of settings opens About us, whose row 0 opens the introduction.
		row(settings, R.id.lv_setting, 2);
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		row(about, R.id.lv_about_us, 0);
		AboutZenviroActivity intro = next(about, AboutZenviroActivity.class);
		assertTrue(texts(intro.getWindow().getDecorView()).contains(string(R.string.intro_heading)));
		// The introduction logs the server's answer under the AppDebug tag. The first such log
		// must contain status 1.
		waitFor(() -> !ShadowLog.getLogsForTag("AppDebug").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("AppDebug").get(0).msg.contains("\"status\":1"));
	}

	@Test
	public void feedbackIsSentAndKeptByTheServer() {
		BasicSettingActivity settings = settings();
		row(settings, R.id.lv_setting, 2);
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		row(about, R.id.lv_about_us, 1);
		FeedbackActivity feedback = next(about, FeedbackActivity.class);
		// The form is sent three times. Empty, it is refused as missing input. With a 7-digit
		// contact it is refused as a bad phone number. With an 11-digit contact it is accepted and
		// the screen finishes.
		feedback.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		assertEquals(string(R.string.something_empty), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feed_back_content, "希望增加夜间模式");
		type(feedback, R.id.et_feed_back_contact, "1380000");
		feedback.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		assertEquals(string(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feed_back_contact, "13800000001");
		feedback.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		waitForToast(string(R.string.send_success));
		assertTrue(feedback.isFinishing());
		JsonObject row = server.core().find("feedback", "content", "希望增加夜间模式");
		assertEquals("13800000001", Core.str(row, "cellphone"));
		// The form fields hold only the content and the contact, so docid 1 on the stored row is
		// set by the server for the sender.
		assertEquals(1, Core.num(row, "docid"));
	}

	/**
	 * Push must be stopped before login and running after it. After stopPush, calling onCreate
	 * again while signed in must turn push back on, so the application's start follows the login
	 * state. Logout must stop push and leave the alias "docid" and the tag set {"appid"} in the
	 * jpush preferences. A fresh onCreate after logout must keep push stopped.
	 */
	@Test
	public void pushFollowsTheLoginStateAndLogoutSetsTheAlias() {
		ZenviroApplication app = (ZenviroApplication) RuntimeEnvironment.getApplication();
		assertTrue(JPushInterface.isPushStopped(app));
		BasicSettingActivity settings = settings();
		assertFalse(JPushInterface.isPushStopped(app));
		JPushInterface.stopPush(app);
		app.onCreate();
		assertFalse(JPushInterface.isPushStopped(app));
		settings.findViewById(R.id.bt_login_out).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		next(settings, LoginActivity.class);
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals("docid", app.getSharedPreferences("jpush", 0).getString("alias", null));
		assertEquals(Collections.singleton("appid"), app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
		app.onCreate();
		assertTrue(JPushInterface.isPushStopped(app));
	}

	/**
	 * The arrays are matched by index: the i-th row id must open the i-th activity class. One
	 * intent is read after each click, so each screen is checked on its own.
	 */
	@Test
	public void moreAndPersonalCentreRowsOpenTheirScreens() {
		MoreActivity more = launch(MoreActivity.class);
		int[] moreRows = { R.id.tv_judge_mgnt, R.id.tv_group_msg, R.id.tv_invite_patient };
		Class<?>[] moreScreens = { JudgeManageActivity.class, SendGroupMessageActivity.class, InvitePatientActivity.class };
		for (int i = 0; i < moreRows.length; i++) {
			more.findViewById(moreRows[i]).performClick();
			assertEquals(moreScreens[i].getName(), nextIntent(more).getComponent().getClassName());
		}
		PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
		int[] centreRows = { R.id.ll_info_me, R.id.ll_info_team, R.id.ll_basic_setting, R.id.ll_about_us };
		Class<?>[] centreScreens = { MyInfoActivity.class, MyTeamActivity.class, BasicSettingActivity.class, AboutUsActivity.class };
		for (int i = 0; i < centreRows.length; i++) {
			centre.findViewById(centreRows[i]).performClick();
			assertEquals(centreScreens[i].getName(), nextIntent(centre).getComponent().getClassName());
		}
	}
}
