/*
 * Covers the patients tab, the patient page, editing and deleting a patient, and searching by
 * name, run under Robolectric against the stub server. Each test logs in and waits for the grouped
 * list through mainWithPatients. It then taps rows, long-presses them, pulls them and fills in the
 * editor, and asserts both on the rendered views and on the patient rows stored by the server. Any
 * patient a test changes or adds is put back or removed in finally, because every test shares the
 * server data.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.view.AddPatientActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.PatientInfoActivity;
import com.zenviro.doctor.view.SearchActivity;

import org.junit.Test;

import java.io.File;

/** P1 the patients tab, P2 a patient's page, P4 editing a patient, P5 deleting one, P6 searching. */
public class PatientsTest extends PatientsTestSupport {

	@Test
	public void tabShowsTheGroupsFromTheServerCachesThemExpandsAndRefreshes() {
		MainActivity main = mainWithPatients();
		ExpandableListView list = patients(main);
		// Row 0 is the header, with the search row and the total patient count. Row 1 is the first
		// group, showing its name and child count.
		assertTrue(texts(row(list, 0)).contains("全部用户2人"));
		assertEquals("[我的患者, [1]]", texts(row(list, 1)).toString());
		// The loaded groups are also written to patients.json in the app's files directory.
		assertTrue(new File(main.getFilesDir(), "patients.json").exists());
		assertTrue(texts(row(list, expand(list, 1))).containsAll(java.util.Arrays.asList("王芳", "45", "来自：患者端", "2型糖尿病")));

		// Adds a second patient to group 2. A pull down must reload from the server, taking group
		// 2 from 1 child to 2 and the total from 2 to 3.
		addPatient(120, 2, "陈静", "13900000120");
		try {
			pull((PullToRefreshBase<?>) main.findViewById(R.id.ptrel_patients), true);
			waitFor(() -> list.getExpandableListAdapter().getChildrenCount(2) == 2);
			assertTrue(texts(row(list, 0)).contains("全部用户3人"));
		} finally {
			// patient(120) returns the server's own row object, which is what the table removal is
			// given.
			server.core().table("patients").remove(patient(120));
		}
	}

	@Test
	public void patientPageShowsTheProfileHeader() {
		MainActivity main = mainWithPatients();
		// Expands group 2 and opens its first patient.
		tapRow(patients(main), expand(patients(main), 2));
		PatientInfoActivity info = next(main, PatientInfoActivity.class);
		assertEquals("张伟", ((TextView) info.findViewById(R.id.tv_item_name)).getText().toString());
		assertEquals("62", ((TextView) info.findViewById(R.id.tv_item_age)).getText().toString());
		assertEquals("原发性高血压", ((TextView) info.findViewById(R.id.tv_item_desc)).getText().toString());
	}

	@Test
	public void editingBasicInfoAndGroupSavesAndMovesThePatientInTheList() {
		// The edit changes the server's stored row, so a deep copy keeps the original values for
		// restore.
		JsonObject before = patient(101).deepCopy();
		try {
			edit();
		} finally {
			restore(before);
		}
	}

	private void edit() {
		MainActivity main = mainWithPatients();
		// Visits the me, patient, message and patient tabs in turn before editing. This way the
		// editing runs against a patients fragment that was switched away from and shown again,
		// and shownFragment waits each time.
		for (int tab : new int[] { R.id.rb_me, R.id.rb_patient, R.id.rb_message, R.id.rb_patient }) {
			main.findViewById(tab).performClick();
			MainTest.shownFragment(main);
		}
		tapRow(patients(main), expand(patients(main), 1));
		PatientInfoActivity info = next(main, PatientInfoActivity.class);
		info.findViewById(R.id.rl_top_info).performClick();
		// The patient page does not start the editor at once after the click, so awaitNext polls
		// until that start happens.
		AddPatientActivity edit = awaitNext(info, AddPatientActivity.class);
		assertEquals("13900000101", ((EditText) edit.findViewById(R.id.ed_iphone)).getText().toString());
		assertEquals("1979-03-12", ((TextView) edit.findViewById(R.id.tv_birth)).getText().toString());
		assertEquals("我的患者", ((TextView) edit.findViewById(R.id.tv_ground)).getText().toString());

		((EditText) edit.findViewById(R.id.ed_diagnosis)).setText("2型糖尿病伴高血压");
		// The group field opens a wheel popup. Item 1 is the second group, which the server then
		// stores as gid 2.
		edit.findViewById(R.id.ll_ground).performClick();
		idle(400);
		((kankan.wheel.widget.WheelView) popup().getContentView().findViewById(R.id.whv_wheel_items)).setCurrentItem(1);
		clickRight(edit);
		waitFor(edit::isFinishing);
		assertEquals(2, patient(101).get("gid").getAsInt());
		assertEquals("2型糖尿病伴高血压", patient(101).get("diagnosisresults").getAsString());

		// After the save, group 1 is empty and the edited patient sits at child 1 of group 2 with
		// the new diagnosis.
		idle(100);
		ExpandableListView list = patients(main);
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("2型糖尿病伴高血压", ((Patient) list.getExpandableListAdapter().getChild(2, 1)).getDiagnosisresults());
		// Result code 200 with the editor's result intent is what makes the open patient page
		// refresh its diagnosis line.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, 200, shadowOf(edit).getResultIntent());
		assertEquals("2型糖尿病伴高血压", ((TextView) info.findViewById(R.id.tv_item_desc)).getText().toString());
	}

	@Test
	public void basicInfoEditedFromAPageOpenedWithTheUserIdAloneShowsInTheHeader() {
		JsonObject before = patient(101).deepCopy();
		try {
			mainWithPatients();
			// The page is opened with only a userId extra, with no patient object passed, and the
			// header must still show the edited data after the result.
			PatientInfoActivity info = launch(PatientInfoActivity.class, new android.content.Intent().putExtra("userId", 101));
			info.findViewById(R.id.rl_top_info).performClick();
			AddPatientActivity edit = awaitNext(info, AddPatientActivity.class);
			((EditText) edit.findViewById(R.id.ed_diagnosis)).setText("2型糖尿病伴肾病");
			clickRight(edit);
			waitFor(edit::isFinishing);
			shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, 200, shadowOf(edit).getResultIntent());
			assertEquals("王芳", ((TextView) info.findViewById(R.id.tv_item_name)).getText().toString());
			assertEquals("2型糖尿病伴肾病", ((TextView) info.findViewById(R.id.tv_item_desc)).getText().toString());
		} finally {
			restore(before);
		}
	}

	@Test
	public void longPressDeletesAPatientAfterConfirming() {
		// Two patients are added to group 1. The first of them is expected one row after the
		// group's first child.
		addPatient(130, 1, "孙丽", "13900000130");
		addPatient(131, 1, "周强", "13900000131");
		MainActivity main = mainWithPatients();
		ExpandableListView list = patients(main);
		int position = expand(list, 1);
		assertEquals("孙丽", ((Patient) list.getItemAtPosition(position + 1)).getName());
		// A long press raises the confirm_delete dialog, and only confirming it deletes on the
		// server.
		longPressRow(list, position + 1);
		assertEquals(str(R.string.confirm_delete), dialogMessage());
		confirm();
		waitForToast(str(R.string.delete_success));
		assertNull(patient(130));
		// Group 1 falls from 3 children to 2: the fixture patient and the second seeded one.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));

		// The second seeded patient is removed on the server but stays in the list, so deleting it
		// there fails and shows delete_user_error.
		server.core().table("patients").remove(patient(131));
		longPressRow(list, position + 1);
		confirm();
		waitForToast(str(R.string.delete_user_error));
	}

	@Test
	public void searchRowOpensTheSearchWhichFindsPatientsByName() {
		MainActivity main = mainWithPatients();
		row(patients(main), 0).findViewById(R.id.ll_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		EditText text = (EditText) search.findViewById(R.id.et_search);
		ListView results = (ListView) search.findViewById(R.id.lv_search_result);
		TextView empty = (TextView) search.findViewById(R.id.tv_empty);

		// Results are asserted right after each setText with no waiting, so the search filters on
		// every text change.
		text.setText("张");
		assertEquals(1, results.getCount());
		assertEquals("张伟", texts(row(results, 0)).get(0));
		text.setText("李");
		assertEquals(0, results.getCount());
		assertEquals("抱歉！没有此患者！", empty.getText().toString());
		// An empty query swaps the empty view's text from the no-result message to the prompt.
		text.setText("");
		assertEquals("请输入患者的姓名", empty.getText().toString());

		text.setText("王");
		tapRow(results, 0);
		assertEquals("王芳", ((TextView) next(search, PatientInfoActivity.class).findViewById(R.id.tv_item_name)).getText().toString());
		// Cancel finishes only the search screen, and the main screen stays open.
		search.findViewById(R.id.tv_cancel).performClick();
		assertTrue(search.isFinishing());
		assertFalse(main.isFinishing());
	}
}
