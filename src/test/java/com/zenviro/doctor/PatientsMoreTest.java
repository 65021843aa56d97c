/*
 * Exercises the new-patients list, inviting a patient by SMS, a patient's follow-up list and add
 * screen, follow-up messages and the follow-up plan, all running under Robolectric against the
 * stub server reached through server.core(). Each test seeds rows straight into the server's
 * tables. It opens screens by clicking and then taking or launching the activity that the click
 * started, and it polls with waitFor until asynchronous loads land. Assertions check rendered row
 * texts, toasts, started intents and the rows the server stored. Tests that seed rows remove them
 * in a finally block, so later tests see the shared server data as it was.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenviro.doctor.domain.NewPatient;
import com.zenviro.doctor.view.FollowUpDetailActivity;
import com.zenviro.doctor.view.FollowUpDetailMeActivity;
import com.zenviro.doctor.view.FollowUpInfoActivity;
import com.zenviro.doctor.view.FollowUpMsgActivity;
import com.zenviro.doctor.view.InvitePatientActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.PatientFollowupActivity;
import com.zenviro.doctor.view.PatientFollowupAddActivity;
import com.zenviro.doctor.view.PatientInfoActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** P10 newly added patients, P13 inviting a patient, P14 a patient's follow-up records, P15 follow-up messages, P16 the plan. */
public class PatientsMoreTest extends PatientsTestSupport {

	/**
	 * Reads every adapter item rather than the visible views, so rows scrolled off screen are
	 * counted too. Items that are not NewPatient go through String.valueOf, so a null item shows
	 * as the text "null" in the assertions.
	 */
	static List<String> newPatients(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof NewPatient ? ((NewPatient) item).getName() : String.valueOf(item));
		}
		return names;
	}

	@Test
	public void newPatientsShowByDayPageForwardAndOpenReadOnly() {
		// Every seeded patient and relation row is collected here so the finally block can take
		// all of them back out, whichever assertion fails.
		List<JsonObject> added = new ArrayList<JsonObject>();
		// Seeds 25 patients with user ids 200 to 224, each linked to doctor 1 by a relation row
		// whose time is one day later than the previous one, so patient 24 is the newest and
		// patient 0 the oldest.
		for (int i = 0; i < 25; i++) {
			added.add(addPatient(200 + i, 2, "新患者" + i, "1380000" + (1000 + i)));
			JsonObject r = new JsonObject();
			r.addProperty("relationid", 100 + i);
			r.addProperty("docid", 1);
			r.addProperty("userid", 200 + i);
			r.addProperty("time", String.format("2024-06-%02d 10:00:00", i + 1));
			server.core().table("relations").add(r);
			added.add(r);
		}
		try {
			MainActivity main = mainWithPatients();
			main.findViewById(R.id.tv_new_patients).performClick();
			PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptrl_new_addedd_patient);
			ListView list = ptr.getRefreshableView();
			// The first page holds 12 entries: two non-patient rows, as the next assertion shows,
			// followed by the 10 newest patients.
			waitFor(() -> newPatients(list).size() == 12);
			assertEquals("[null, 一年之前, 新患者24, 新患者23]", newPatients(list).subList(0, 4).toString());
			// Pulling up loads the next page of 10 patients (12 to 22), and the next pull loads
			// the remaining 7 (22 to 29). Those 7 are the five oldest seeded patients plus the two
			// fixture patients, whose relations come after the oldest seeded one.
			pull(ptr, false);
			waitFor(() -> newPatients(list).size() == 22);
			pull(ptr, false);
			waitFor(() -> newPatients(list).size() == 29);
			assertEquals("[新患者0, 张伟, 王芳]", newPatients(list).subList(26, 29).toString());
			// A further pull up finds nothing more and reports it only through the bottom_already
			// toast.
			pull(ptr, false);
			waitForToast(str(R.string.bottom_already));
			// Pulling down reloads from the first page, so the list shrinks back to 12 entries.
			pull(ptr, true);
			waitFor(() -> newPatients(list).size() == 12);

			// Position 2 is the first patient after the two non-patient rows, that is, the newest
			// one.
			tapRow(list, 2);
			Intent intent = nextIntent(main);
			// The list opens the patient page with a "newshow" extra whose value equals its key.
			// The page is then launched from that same intent, so the header shows the tapped
			// patient.
			assertEquals("newshow", intent.getStringExtra("newshow"));
			assertEquals("新患者24", ((TextView) launch(PatientInfoActivity.class, intent).findViewById(R.id.tv_item_name)).getText().toString());

			// A patient 225 with a relation later than all the others must become the new top
			// entry.
			added.add(addPatient(225, 2, "新患者25", "13800001025"));
			JsonObject r = new JsonObject();
			r.addProperty("relationid", 125);
			r.addProperty("docid", 1);
			r.addProperty("userid", 225);
			r.addProperty("time", "2024-07-01 10:00:00");
			server.core().table("relations").add(r);
			added.add(r);
			// Switching to the my-patients tab and back makes the list load again, which brings
			// the new relation in at position 2.
			main.findViewById(R.id.tv_my_patients).performClick();
			main.findViewById(R.id.tv_new_patients).performClick();
			waitFor(() -> newPatients(list).contains("新患者25"));
			assertEquals("新患者25", newPatients(list).get(2));
		} finally {
			// Rows with a relationid go back to the relations table and all other rows go to
			// patients, matching where they were added.
			for (JsonObject row : added) {
				server.core().table(row.has("relationid") ? "relations" : "patients").remove(row);
			}
		}
	}

	@Test
	public void invitingSendsTheInvitationTextToTheTypedPhone() {
		MainActivity main = MainTest.loginToMain();
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		main.findViewById(R.id.tv_invite_patient).performClick();
		InvitePatientActivity invite = next(main, InvitePatientActivity.class);
		String text = ((TextView) invite.findViewById(R.id.tv_invite_content)).getText().toString();
		// The shown invitation text is kept and compared later with the SMS body.
		assertTrue(text.startsWith("您好，我是李明医生"));
		((EditText) invite.findViewById(R.id.et_phone)).setText("1390000");
		invite.findViewById(R.id.bt_invite).performClick();
		assertEquals(str(R.string.phone_error), toast());
		((EditText) invite.findViewById(R.id.et_phone)).setText("13900000188");
		invite.findViewById(R.id.bt_invite).performClick();
		// Sending does not go through the server. It starts an ACTION_SENDTO intent to an smsto:
		// URI, with the invitation as the sms_body extra.
		Intent sms = nextIntent(invite);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000188", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void followupsOfAPatientAreListedAndAddedFromThePatientPage() {
		MainActivity main = mainWithPatients();
		// Expands group 1 and opens its first patient, whose user id is 101 according to the
		// stored follow-up checked below.
		tapRow(patients(main), expand(patients(main), 1));
		PatientInfoActivity info = next(main, PatientInfoActivity.class);
		// The title bar's right icon opens a popup, and its follow-up entry starts the follow-up
		// list for this patient.
		info.iv_right.performClick();
		popup().getContentView().findViewById(R.id.rl_followup).performClick();
		PatientFollowupActivity followups = next(info, PatientFollowupActivity.class);
		ListView list = (ListView) followups.findViewById(R.id.lv_followup);
		waitFor(() -> list.getCount() == 1);
		assertEquals("[随访, 随访时间：2024-05-20, 电话随访，血糖控制平稳]", texts(row(list, 0)).toString());

		followups.findViewById(R.id.btn_new_followup).performClick();
		// The request is kept because Robolectric does not return a result by itself. It is handed
		// back to the list screen by hand further down.
		Intent request = shadowOf(followups).getNextStartedActivityForResult().intent;
		PatientFollowupAddActivity add = next(followups, PatientFollowupAddActivity.class);
		// Saving checks event, then time, then note, and each missing field gets its own toast.
		// That is why the test fills in one field after each failed save.
		clickRight(add);
		assertEquals(str(R.string.choose_event), toast());
		add.findViewById(R.id.ll_event).performClick();
		// Lets the event popup and its wheel appear before the wheel is looked up.
		idle(400);
		((WheelView) popup().getContentView().findViewById(R.id.whv_wheel_items)).setCurrentItem(1);
		clickRight(add);
		assertEquals(str(R.string.choose_time), toast());
		add.findViewById(R.id.ll_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 5 stands for the sixth month, which shows up as 06
		// in the stored reminder time.
		picker.updateDate(2024, 5, 18);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		clickRight(add);
		assertEquals(str(R.string.choose_note), toast());
		((EditText) add.findViewById(R.id.et_remark)).setText("复查血糖");
		clickRight(add);
		waitFor(add::isFinishing);

		// The stored row is found by its note text. Its userid of 101 proves the new follow-up was
		// attached to the patient opened from the list.
		JsonObject saved = server.core().find("followups", "context", "复查血糖");
		assertEquals("[取药, 2024-06-18, 101]", "[" + saved.get("event").getAsString() + ", " + saved.get("remindertime").getAsString()
				+ ", " + saved.get("userid").getAsInt() + "]");
		// Feeding back result code 100 with the add screen's result intent makes the list put the
		// new follow-up first, growing from 1 row to 2.
		shadowOf(followups).receiveResult(request, 100, shadowOf(add).getResultIntent());
		assertEquals("[取药, 随访时间：2024-06-18, 复查血糖]", texts(row(list, 0)).toString());
		assertEquals(2, list.getCount());
	}

	/** The doctor's newest follow-up: 张伟's admission. */
	static JsonObject addFollowup() {
		// Seeded for doctor 1 and user 102. Every caller removes the returned object in finally,
		// since it goes into the shared followups table.
		JsonObject f = new JsonObject();
		f.addProperty("id", 50);
		f.addProperty("docid", 1);
		f.addProperty("userid", 102);
		f.addProperty("event", "住院");
		f.addProperty("context", "术后复查血压");
		f.addProperty("remindertime", "2024-07-01");
		server.core().table("followups").add(f);
		return f;
	}

	/**
	 * The message screen and the plan screen both keep their list under ptrl_followup, so one
	 * lookup serves both.
	 */
	static ListView followups(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.ptrl_followup)).getRefreshableView();
	}

	@Test
	public void followUpMessageOpensItsDetailAndSendsTheReminderSms() {
		JsonObject added = addFollowup();
		try {
			MainTest.loginToMain();
			FollowUpMsgActivity messages = launch(FollowUpMsgActivity.class);
			ListView list = followups(messages);
			// The seeded follow-up renders at position 1. Waiting for more than 2 rows ensures the
			// load that includes it has arrived.
			waitFor(() -> list.getCount() > 2);
			assertEquals("[张伟, 住院, 2024-07-01, 术后复查血压]", texts(row(list, 1)).toString());
			tapRow(list, 1);
			FollowUpDetailActivity detail = next(messages, FollowUpDetailActivity.class);
			TextView time = (TextView) detail.findViewById(R.id.tv_time);
			// The detail is filled in asynchronously, and a non-empty time field signals that the
			// load is done.
			waitFor(() -> time.getText().length() > 0);
			assertTrue(texts(detail.getWindow().getDecorView())
					.containsAll(java.util.Arrays.asList("张伟", "住院", "随访时间：2024-07-01", "术后复查血压", "短信提醒")));

			// The alarm button first asks for confirmation with the reminder text, built from the
			// doctor, the follow-up date and the event. Only after confirming does the server send
			// it.
			detail.findViewById(R.id.btn_alarm).performClick();
			String text = "您好，李明医生提醒您：请于2024-07-01按时住院。";
			waitFor(() -> text.equals(dialogMessage()));
			confirm();
			waitForToast(str(R.string.sms_sent_already));
			// The server records each SMS it sends in its sms table, so the test finds it by
			// content and checks it went to user 102's phone.
			JsonObject sms = server.core().find("sms", "content", text);
			assertEquals("13900000102", sms.get("cellphone").getAsString());
		} finally {
			server.core().table("followups").remove(added);
		}
	}

	@Test
	public void followUpPlanOpensThePatientsFollowUpHistory() {
		JsonObject added = addFollowup();
		try {
			MainTest.loginToMain();
			FollowUpInfoActivity plan = launch(FollowUpInfoActivity.class);
			ListView list = followups(plan);
			waitFor(() -> list.getCount() > 2);
			// Row 1 is the seeded follow-up. The history it opens is limited to that patient, so
			// exactly one row is expected.
			tapRow(list, 1);
			FollowUpDetailMeActivity history = next(plan, FollowUpDetailMeActivity.class);
			ListView rows = (ListView) history.findViewById(R.id.lv_follow_up_detail_me);
			waitFor(() -> rows.getCount() == 1);
			assertEquals("[住院, 随访时间：2024-07-01, 术后复查血压]", texts(row(rows, 0)).toString());
			assertTrue(texts(history.getWindow().getDecorView()).contains("张伟"));
		} finally {
			server.core().table("followups").remove(added);
		}
	}
}
