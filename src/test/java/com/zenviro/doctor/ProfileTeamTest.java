/*
 * Drives the team screens against the test server and checks both what the screens show and what
 * the server's tables end up holding. Tests reach the team list from the Me tab through myTeam,
 * find a row's swipe-menu button by its text with menuButton, then look at the list adapter and at
 * the "doctors" row with docid 11. Creating a member runs from the list's title-bar action through
 * the add form and an invitation dialog to new "doctors" and "sms" rows. The member's profile
 * screen is opened either from a list row or straight from intent extras.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.MyTeamActivity;
import com.zenviro.doctor.view.MyTeamAddActivity;
import com.zenviro.doctor.view.MyTeamDocInfoActivity;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** M7 my team, M8 a team doctor's account and invitation, M9 a team doctor's profile. */
public class ProfileTeamTest extends ProfileTestBase {

	/**
	 * The list fills only after the server answers, so this waits for at least one adapter row.
	 * The short idle then lets rows be laid out, because callers read them with getChildAt, which
	 * gives null for rows not laid out yet.
	 */
	static MyTeamActivity myTeam(MainActivity main) {
		main.findViewById(R.id.tv_my_team).performClick();
		MyTeamActivity team = next(main, MyTeamActivity.class);
		ListView list = (ListView) team.findViewById(R.id.smlv_team);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		idle(100);
		return team;
	}

	/** The swipe menu's button (no id) with the text, in the row. */
	static View menuButton(View view, String text) {
		// Searches depth first and returns the first match in child order. Requiring View.NO_ID
		// passes over any text view that has an id, even when its text is the same.
		if (view.getId() == View.NO_ID && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test in the loop condition lets a leaf that did not match fall straight
		// through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = menuButton(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void teamListShowsTheTeamDoctorsAndTheSwipeMenuRemovesOne() {
		MyTeamActivity team = myTeam(meTab());
		ListView list = (ListView) team.findViewById(R.id.smlv_team);
		View row = list.getChildAt(0);
		// texts gives the row's text views in order: name, professional title, then hospital and
		// department as one string.
		assertEquals(Arrays.asList("赵强", "主治医师", "示例市第一人民医院心血管内科"), texts(row));

		// One delete must empty the list and strip teamid from the server's row. find still
		// returns that row, so the account itself stays.
		clickForToast(menuButton(row, "删除"), string(R.string.delete_success));
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(server.core().find("doctors", "docid", 11).has("teamid"));
	}

	@Test
	public void teamDoctorsHaveNoTeamOrAccountOnTheMeTab() {
		// Logs in as doctor11 rather than doctor01; for that account the ll_main_doctor_show block
		// must stay GONE.
		login("doctor11");
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_doctor_show).getVisibility());
	}

	@Test
	public void deletesTwoRowsTappedOneRightAfterTheOther() {
		// Adds a second member with teamid 1 to the server table before the list opens, so the
		// list loads two rows.
		JsonObject second = new JsonObject();
		second.addProperty("docid", 12);
		second.addProperty("realname", "钱芳");
		second.addProperty("teamid", 1);
		server.core().table("doctors").add(second);
		MyTeamActivity team = myTeam(meTab());
		ListView list = (ListView) team.findViewById(R.id.smlv_team);
		// Both deletes are tapped before either answer is handled, so the wait counts two new
		// toasts from the count taken before the first tap.
		int shown = ShadowToast.shownToastCount();
		menuButton(list.getChildAt(0), "删除").performClick();
		menuButton(list.getChildAt(1), "删除").performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals(0, list.getAdapter().getCount());
		// The added object itself is checked, so this expects the server to drop teamid from the
		// stored object in place.
		assertEquals(Arrays.asList(false, false), Arrays.asList(server.core().find("doctors", "docid", 11).has("teamid"),
				second.has("teamid")));
	}

	/** The row's alpha once its animation, if any, has run to the end. */
	static float alphaShown(View row) {
		// Starting the animation at time 0 and sampling it at computeDurationHint evaluates its
		// last frame. With no animation, the fresh Transformation's alpha of 1 is returned.
		Animation a = row.getAnimation();
		Transformation t = new Transformation();
		if (a != null) {
			a.setStartTime(0);
			a.getTransformation(a.computeDurationHint(), t);
		}
		return t.getAlpha();
	}

	@Test
	public void aDeleteThatFailsShowsTheRowAgain() throws Exception {
		MyTeamActivity team = myTeam(meTab());
		ListView list = (ListView) team.findViewById(R.id.smlv_team);
		// offline cuts the server only during the click, so the delete fails with
		// get_data_failure. The row must then stay in the adapter and be fully opaque again.
		offline(() -> clickForToast(menuButton(list.getChildAt(0), "删除"), string(R.string.get_data_failure)));
		idle(100);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1f, alphaShown(list.getChildAt(0)), 0f);
	}

	/**
	 * Each call sets all four fields, so a later call in the same test overwrites every earlier
	 * value.
	 */
	static void fill(MyTeamAddActivity add, String name, String phone, String user, String password) {
		type(add, R.id.et_realname, name);
		type(add, R.id.et_phone, phone);
		type(add, R.id.et_username, user);
		type(add, R.id.et_password, password);
	}

	@Test
	public void createsATeamDoctorAndSendsTheInvitation() {
		MyTeamActivity team = myTeam(meTab());
		titleRight(team).performClick();
		MyTeamAddActivity add = next(team, MyTeamAddActivity.class);
		Button button = (Button) add.findViewById(R.id.bt_add);
		fill(add, "孙丽", "13800000021", "sunli01", "");
		// With the password empty the add button stays disabled; typing a password enables it.
		assertFalse(button.isEnabled());
		type(add, R.id.et_password, "abc123");
		button.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The message must start with the inviting doctor's introduction and end with the new user
		// name and password.
		assertTrue(message, message.contains("我是李明医生") && message.endsWith("用户名：sunli01密码：abc123"));
		// Confirming the dialog sends the message: the first "sms" row must hold the typed phone
		// and exactly the dialog's text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !server.core().table("sms").isEmpty());
		JsonObject sms = server.core().table("sms").get(0);
		assertEquals(Arrays.asList("13800000021", message), Arrays.asList(Core.str(sms, "cellphone"), Core.str(sms, "content")));
		JsonObject doctor = server.core().find("doctors", "loginname", "sunli01");
		assertEquals(Arrays.asList("孙丽", "abc123", "0", "1"), Arrays.asList(Core.str(doctor, "realname"),
				Core.str(doctor, "password"), Core.str(doctor, "dockey"), Core.str(doctor, "teamid")));

		// Handing the add screen's result back makes the list reload with two rows, the new member
		// first.
		back(team, add);
		ListView list = (ListView) team.findViewById(R.id.smlv_team);
		assertEquals(2, list.getAdapter().getCount());
		idle(100);
		assertEquals("孙丽", texts(list.getChildAt(0)).get(0));
	}

	@Test
	public void newAccountNeedsAValidPhoneAndUserNameNotTakenYet() {
		login("doctor01");
		MyTeamAddActivity add = launch(MyTeamAddActivity.class);
		View button = add.findViewById(R.id.bt_add);
		// Rejections come in this order: a ten-digit phone gives phone_error, a user name with "!"
		// gives user_name_error, an already added phone gives its own toast, and a taken user name
		// gives add_failed_useris.
		fill(add, "孙丽", "1380000002", "sunli01", "abc123");
		clickForToast(button, string(R.string.phone_error));
		fill(add, "孙丽", "13800000021", "s!", "abc123");
		clickForToast(button, string(R.string.user_name_error));
		fill(add, "孙丽", "13800000011", "sunli01", "abc123");
		clickForToast(button, "该号码已经被添加过！");
		fill(add, "孙丽", "13800000021", "doctor11", "abc123");
		clickForToast(button, string(R.string.add_failed_useris));
		// None of the rejected attempts may leave a new doctor row on the server.
		assertEquals(null, server.core().find("doctors", "cellphone", "13800000021"));
	}

	@Test
	public void teamDoctorsProfileShowsHisWorkAndPositions() {
		MyTeamActivity team = myTeam(meTab());
		((ListView) team.findViewById(R.id.smlv_team)).performItemClick(null, 0, 0);
		MyTeamDocInfoActivity doc = next(team, MyTeamDocInfoActivity.class);
		waitFor(() -> text(doc, R.id.tv_work_introduce).length() > 0);
		// The title and name fields both show the name. Each work or position entry reads
		// "start-end.organisation.department.title" and ends with a newline; "至今" marks a post
		// that is still held.
		assertEquals(Arrays.asList("赵强", "赵强", "主治医师", "示例市第一人民医院心血管内科", "心律失常",
				"2012-07-至今.示例市第一人民医院.心血管内科.主治医师\n", "2018-01-2022-12.示例市医学会心血管病分会.青年委员\n"),
				Arrays.asList(text(doc, R.id.tv_title), text(doc, R.id.tv_name), text(doc, R.id.tv_doc_title),
						text(doc, R.id.tv_hospital), text(doc, R.id.tv_territory_introduce), text(doc, R.id.tv_work_introduce),
						text(doc, R.id.tv_achievement_introduce)));
	}

	@Test
	public void openedFromAChatMessageItLoadsThePositionFromTheServer() {
		login("doctor01");
		// The intent carries only avatar, name and docid, so the hospital shown must be loaded
		// from the server for docid 11.
		MyTeamDocInfoActivity doc = launch(MyTeamDocInfoActivity.class, new Intent().putExtra("avator", "upload/avatar/doctor01.png")
				.putExtra("realname", "赵强").putExtra("docid", 11));
		waitFor(() -> text(doc, R.id.tv_hospital).length() > 0);
		assertEquals("示例市第一人民医院心血管内科", text(doc, R.id.tv_hospital));
	}
}
