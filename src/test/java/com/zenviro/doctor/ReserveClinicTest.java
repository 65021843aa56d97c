/*
 * Drives the clinic schedule screens with Robolectric against the stub server's appointments
 * table. A list screen is opened for a date string, an add screen is reached from it, and its
 * wheels, text fields and a LoopSettingActivity pick are filled before saving. One test checks
 * that a saved session shows for its date and a week later but not past its period. The other
 * checks that save reports the missing fields one at a time, in a fixed order.
 */
package com.zenviro.doctor;

import static com.zenviro.doctor.ReserveRequestTest.login;
import static com.zenviro.doctor.ReserveTest.back;
import static com.zenviro.doctor.ReserveTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenviro.doctor.util.CalendarUtils;
import com.zenviro.doctor.view.LoopSettingActivity;
import com.zenviro.doctor.view.OutcallTimeAddActivity;
import com.zenviro.doctor.view.OutcallTimeListActivity;
import com.zenviro.doctor.view.ui.TextEditView;
import com.zenviro.doctor.view.ui.TextTextView;
import com.zenviro.stubserver.Core;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** V7 a clinic schedule for a date, with its repeat period and the doctor's practice place. */
public class ReserveClinicTest extends AppTestSupport {

	static OutcallTimeListActivity openList(String date) {
		// The date is passed as the string extra "date", in the form CalendarUtils.getDateOffset
		// produces.
		return launch(OutcallTimeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OutcallTimeListActivity.class).putExtra("date", date));
	}

	static OutcallTimeAddActivity openAdd(OutcallTimeListActivity list) {
		list.findViewById(R.id.btn_add).performClick();
		OutcallTimeAddActivity add = next(list, OutcallTimeAddActivity.class);
		// The office field shows the placeholder until the doctor's defaults load from the server,
		// so the test waits for that before touching the form.
		waitFor(() -> !"请选择".equals(value(add, R.id.tt_office)));
		return add;
	}

	static String value(OutcallTimeAddActivity add, int id) {
		return ((TextTextView) add.findViewById(id)).getText().toString();
	}

	/** Opens the field's wheel and turns it to the row. */
	static void wheel(OutcallTimeAddActivity add, int id, int position) {
		// Each click opens a new popup, so the latest popup is always the wheel for this field.
		add.findViewById(id).performClick();
		((WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.whv_wheel_items)).setCurrentItem(position);
	}

	static void save(OutcallTimeAddActivity add) {
		// The save button sits in the title bar, so it is found through the decor view.
		add.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
	}

	static void loop(OutcallTimeAddActivity add, int position) {
		add.findViewById(R.id.tt_loop_setting).performClick();
		LoopSettingActivity loop = next(add, LoopSettingActivity.class);
		((ListView) loop.findViewById(R.id.lv)).performItemClick(null, position, position);
		back(add, loop);
	}

	@Test
	public void aSessionIsAddedForTheDateAndRepeatsWeeklyForItsPeriod() {
		login();
		// Day 3 from today is used; below, day 10 (one week later) must show the same session and
		// day 38 must not.
		String date = CalendarUtils.getDateOffset(3);
		OutcallTimeListActivity list = openList(date);
		TextView empty = (TextView) list.findViewById(R.id.tv_empty);
		waitFor(() -> empty.length() > 0);
		assertEquals("暂无数据", empty.getText().toString());
		OutcallTimeAddActivity add = openAdd(list);
		assertEquals("心血管内科", value(add, R.id.tt_office));
		assertEquals("示例市第一人民医院", value(add, R.id.tt_medical_area));
		// Start row 8 reads 08:00 and end row 3 reads 12:00, as the asserts below show.
		wheel(add, R.id.tt_start_time, 8);
		wheel(add, R.id.tt_end_time, 3);
		assertEquals("08:00", value(add, R.id.tt_start_time));
		assertEquals("12:00", value(add, R.id.tt_end_time));
		((TextEditView) add.findViewById(R.id.te_count_limit)).setText("20");
		wheel(add, R.id.tt_outpatient_type, 1);
		((TextEditView) add.findViewById(R.id.te_fee)).setText("50");
		// Loop row 0 is shown as 一个月 and stored as roundTime om.
		loop(add, 0);
		assertEquals("一个月", value(add, R.id.tt_loop_setting));
		save(add);
		waitFor(add::isFinishing);
		// Returning the result to the list screen makes it show the new session, which is read as
		// its two row texts.
		back(list, add);
		ListView sessions = (ListView) list.findViewById(R.id.lv_outcall_timelist);
		assertEquals(List.of("08:00-12:00", "人数限制：20"), row(sessions, 0));
		JsonObject session = server.core().find("appointments", "scheduledata", date);
		assertEquals("专家门诊", Core.str(session, "outpatientType"));
		assertEquals("心血管内科", Core.str(session, "departments"));
		assertEquals("om", Core.str(session, "roundTime"));

		ListView nextWeek = (ListView) openList(CalendarUtils.getDateOffset(10)).findViewById(R.id.lv_outcall_timelist);
		waitFor(() -> nextWeek.getCount() > 0);
		assertEquals(List.of("08:00-12:00", "人数限制：20"), row(nextWeek, 0));
		OutcallTimeListActivity afterPeriod = openList(CalendarUtils.getDateOffset(38));
		waitFor(() -> ((TextView) afterPeriod.findViewById(R.id.tv_empty)).length() > 0);
		assertEquals(0, ((ListView) afterPeriod.findViewById(R.id.lv_outcall_timelist)).getCount());
	}

	@Test
	public void savingAsksForEachMissingField() {
		login();
		OutcallTimeAddActivity add = openAdd(openList(CalendarUtils.getDateOffset(4)));
		save(add);
		assertEquals("请设置时间！", ShadowToast.getTextOfLatestToast());
		wheel(add, R.id.tt_start_time, 9);
		wheel(add, R.id.tt_end_time, 1);
		save(add);
		assertEquals("请设置人数！", ShadowToast.getTextOfLatestToast());
		((TextEditView) add.findViewById(R.id.te_count_limit)).setText("10");
		save(add);
		assertEquals("请设置门诊类型！", ShadowToast.getTextOfLatestToast());
		wheel(add, R.id.tt_outpatient_type, 1);
		save(add);
		assertEquals("请设置挂号费用！", ShadowToast.getTextOfLatestToast());
		((TextEditView) add.findViewById(R.id.te_fee)).setText("30");
		save(add);
		assertEquals("请选择循环设置！", ShadowToast.getTextOfLatestToast());
	}
}
