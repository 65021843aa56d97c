/*
 * Exercises the add-patient form against the tables reached through server.core() and against the
 * patients tab that opened the form. Helpers type into fields and open a picker row, then turn its
 * popup wheel. openAdd keeps the request intent, so a test can hand the form's result back to
 * MainActivity with receiveResult and watch the tab refresh. Tests that write patients or groups
 * undo those rows in finally blocks, because the tables outlive a single test.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.view.AddPatientActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.PatientAddActivity;
import com.zenviro.doctor.view.ui.CustomEditText;
import com.zenviro.doctor.view.ui.CustomTextView;

import kankan.wheel.widget.WheelView;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** P3 adding a patient with its pickers and checks, P11 a patient's info from a reservation. */
public class PatientsAddTest extends PatientsTestSupport {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// Gives the field's listeners time to react, for example the phone lookup or the birth
		// date taken from the ID number.
		idle(100);
	}

	/** Opens a picker row and turns its wheel to the item. */
	static void pick(Activity a, int row, int wheel, int item) {
		a.findViewById(row).performClick();
		// The wheel popup exists only after the click has been processed, so the wheel is looked
		// up after a pause.
		idle(400);
		((WheelView) popup().getContentView().findViewById(wheel)).setCurrentItem(item);
	}

	/** The add screen from the patients tab's add button, with the request the tab sent. */
	static AddPatientActivity openAdd(MainActivity main, Intent[] request) {
		main.findViewById(R.id.iv_add_e_record).performClick();
		// Keeps the intent so the form's result can later be delivered to the tab for this same
		// request.
		request[0] = shadowOf(main).getNextStartedActivityForResult().intent;
		return next(main, AddPatientActivity.class);
	}

	static AddPatientActivity freePhone(AddPatientActivity add, String phone) {
		type(add, R.id.ed_iphone, phone);
		// The name field stays disabled until the phone is found to be free. Waiting for it marks
		// the end of that check.
		waitFor(() -> add.findViewById(R.id.ed_name).isEnabled());
		return add;
	}

	static int yearsSince(int year) {
		return Calendar.getInstance().get(Calendar.YEAR) - year;
	}

	@Test
	public void newPhoneUnlocksTheFormAndSavingPutsThePatientFirstInTheChosenGroup() {
		MainActivity main = mainWithPatients();
		Intent[] request = new Intent[1];
		AddPatientActivity add = freePhone(openAdd(main, request), "13900000199");
		type(add, R.id.ed_name, "赵敏");
		type(add, R.id.ed_card, "110101199001010022");
		// Digits 7 to 14 of the ID number, 19900101, give the birth date. The age is the current
		// year minus 1990.
		assertEquals("1990-01-01", text(add, R.id.tv_birth));
		assertEquals(String.valueOf(yearsSince(1990)), text(add, R.id.tv_age));
		add.findViewById(R.id.cb_woman).performClick();
		type(add, R.id.ed_diagnosis, "高脂血症");
		pick(add, R.id.ll_city, R.id.whv_province, 1);
		assertEquals("天津市和平区", text(add, R.id.tv_city));
		// Wheel items map to values with an offset: item 120 of the height wheel is 170, while
		// item 60 of the weight wheel is 60.
		pick(add, R.id.ll_height, R.id.whv_wheel_items, 120);
		pick(add, R.id.ll_weight, R.id.whv_wheel_items, 60);
		// 60 / 1.70² ≈ 20.76, which the screen shows as 20.7.
		assertEquals("20.7", text(add, R.id.tv_bmi));
		pick(add, R.id.ll_systolic, R.id.whv_wheel_items, 40);
		pick(add, R.id.ll_diastolic, R.id.whv_wheel_items, 80);
		pick(add, R.id.ll_blood, R.id.whv_wheel_items, 55);
		// Item 40 gives systolic 130, item 80 gives diastolic 80, and item 55 gives a blood value
		// of 5.5.
		assertEquals("[130, 80, 5.5]", "[" + text(add, R.id.tv_systolic) + ", " + text(add, R.id.tv_diastolic) + ", " + text(add, R.id.tv_blood) + "]");
		add.findViewById(R.id.ll_time).performClick();
		idle(400);
		assertEquals(10, text(add, R.id.tv_time).length());
		pick(add, R.id.ll_ground, R.id.whv_wheel_items, 1);
		assertEquals("高血压随访", text(add, R.id.tv_ground));

		clickRight(add);
		waitFor(add::isFinishing);
		JsonObject saved = server.core().find("patients", "cellphone", "13900000199");
		try {
			assertEquals(2, saved.get("gid").getAsInt());
			assertEquals("[赵敏, 1990-01-01, 天津市, 和平区, 170, 60]", "[" + saved.get("name").getAsString() + ", " + saved.get("birthday").getAsString()
					+ ", " + saved.get("pro").getAsString() + ", " + saved.get("city").getAsString() + ", " + saved.get("personheight").getAsString()
					+ ", " + saved.get("personweight").getAsString() + "]");
			// Handing the form's result back under the kept request makes the tab reload. The new
			// patient then shows first in group 2, and the all-users row counts 3.
			shadowOf(main).receiveResult(request[0], 200, shadowOf(add).getResultIntent());
			ExpandableListView list = patients(main);
			assertTrue(texts(row(list, expand(list, 2))).containsAll(java.util.Arrays.asList("赵敏", "来自：医生端手机APP", "高脂血症")));
			assertTrue(texts(row(list, 0)).contains("全部用户3人"));
		} finally {
			// Removing the row keeps the patient counts that later tests expect.
			server.core().table("patients").remove(saved);
		}
	}

	@Test
	public void phoneAndIdCardChecksShowTheirMessages() {
		// The form needs a session. The checks then fire in order: phone format, empty phone,
		// missing ID, short ID, name, then gender. Each one is reached by fixing the one before,
		// and the form never closes.
		LoginTest.typeAndLogin("doctor01", "123456");
		AddPatientActivity add = launch(AddPatientActivity.class);
		type(add, R.id.ed_iphone, "12345678901");
		assertEquals(str(R.string.phone_error), toast());
		assertFalse(add.findViewById(R.id.ed_name).isEnabled());
		clickRight(add);
		assertEquals(str(R.string.phone_error), toast());
		type(add, R.id.ed_iphone, "");
		clickRight(add);
		assertEquals(str(R.string.phone_not_empty), toast());

		freePhone(add, "13900000198");
		clickRight(add);
		assertEquals(str(R.string.please_id_card), toast());
		add.findViewById(R.id.ll_age).performClick();
		assertEquals("请输入身份证号", toast());
		// Ten digits are too short for an ID number, so saving is refused.
		type(add, R.id.ed_card, "1101011990");
		clickRight(add);
		assertEquals(str(R.string.id_card_error), toast());
		type(add, R.id.ed_card, "110101199001010022");
		add.findViewById(R.id.ll_age).performClick();
		add.findViewById(R.id.ll_birth).performClick();
		assertEquals(str(R.string.id_card_error), toast());
		clickRight(add);
		assertEquals(str(R.string.name_error), toast());
		type(add, R.id.ed_name, "赵敏");
		clickRight(add);
		assertEquals(str(R.string.gender_empty), toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void registeredPhoneFillsTheFormAndAnExistingPatientIsRefused() {
		LoginTest.typeAndLogin("doctor01", "123456");
		AddPatientActivity add = launch(AddPatientActivity.class);
		type(add, R.id.ed_iphone, "13900000103");
		// A phone already registered to a user brings up a link prompt. Confirming fills the form
		// from that user and locks the identity fields, but leaves the diagnosis editable.
		waitFor(() -> "该用户已经存在，是否关联？".equals(dialogMessage()));
		confirm();
		assertEquals("[刘洋, 1990-11-23, 110101199011230031]", "[" + text(add, R.id.ed_name) + ", " + text(add, R.id.tv_birth) + ", " + text(add, R.id.ed_card) + "]");
		assertTrue(((CheckBox) add.findViewById(R.id.cb_man)).isChecked());
		assertFalse(add.findViewById(R.id.ed_name).isEnabled());
		assertTrue(add.findViewById(R.id.ed_diagnosis).isEnabled());

		AddPatientActivity again = launch(AddPatientActivity.class);
		// The phone of one of this doctor's own patients is refused outright, and the form closes
		// after the prompt.
		type(again, R.id.ed_iphone, "13900000101");
		waitFor(() -> "该账户已存在，不允许重复添加！".equals(dialogMessage()));
		confirm();
		assertTrue(again.isFinishing());
	}

	@Test
	public void addingWhenTheServerHadNoGroupsReloadsTheTab() {
		// Moving the doctor's groups to docid 99 leaves doctor 1 with none, which the tab shows as
		// its empty text.
		List<JsonObject> groups = server.core().select("groups", "docid", 1);
		for (JsonObject g : groups) {
			g.addProperty("docid", 99);
		}
		try {
			MainActivity main = MainTest.loginToMain();
			waitFor(() -> str(R.string.no_data_now).equals(text(main, R.id.tv_empty)));
			Intent[] request = new Intent[1];
			AddPatientActivity add = freePhone(openAdd(main, request), "13900000197");
			type(add, R.id.ed_card, "110101198502020011");
			type(add, R.id.ed_name, "吴刚");
			add.findViewById(R.id.cb_man).performClick();
			clickRight(add);
			waitFor(add::isFinishing);
			shadowOf(main).receiveResult(request[0], 200, shadowOf(add).getResultIntent());
			ExpandableListView list = patients(main);
			// Saving with no groups creates a default group on the server. The reloaded tab shows
			// it after the all-users row at position 0.
			waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
			assertEquals("我的患者", com.zenviro.doctor.util.StringUtils.decode(((Group) list.getExpandableListAdapter().getGroup(1)).getGroupname()));
			assertEquals("吴刚", texts(row(list, expand(list, 1))).get(0));
		} finally {
			// The groups created during the test are removed before the seed groups get docid 1
			// back. Otherwise select would also pick up and remove the seeds.
			server.core().table("groups").removeAll(server.core().select("groups", "docid", 1));
			for (JsonObject g : groups) {
				g.addProperty("docid", 1);
			}
			server.core().table("patients").remove(server.core().find("patients", "cellphone", "13900000197"));
		}
	}

	@Test
	public void reservationsPatientInfoShowsTheLockedForm() {
		LoginTest.typeAndLogin("doctor01", "123456");
		Intent intent = new Intent().putExtra("show", "show").putExtra("userid", 102).putExtra("title", "张伟");
		PatientAddActivity info = launch(PatientAddActivity.class, intent);
		// The fields fill only after the patient is fetched, so the test waits for a name to
		// appear.
		waitFor(() -> ((CustomEditText) info.findViewById(R.id.cet_name)).getText().length() > 0);
		assertEquals("[张伟, 男, 1962-08-05, 高血压随访, 13900000102]", "[" + ((CustomEditText) info.findViewById(R.id.cet_name)).getText() + ", "
				+ ((CustomTextView) info.findViewById(R.id.ctv_gender)).getText() + ", " + ((CustomTextView) info.findViewById(R.id.ctv_birth)).getText()
				+ ", " + ((CustomTextView) info.findViewById(R.id.ctv_group)).getText() + ", " + ((CustomEditText) info.findViewById(R.id.cet_phone)).getText() + "]");

		// The same intent with an unknown id ends in a not-found toast instead of a filled form.
		intent.putExtra("userid", 999);
		launch(PatientAddActivity.class, intent);
		waitForToast("该患者不存在");
	}
}
