/*
 * Robolectric tests cover the weekly visit plan and the visit address list. openSetting goes from
 * login through the Me tab to the plan screen and picks day position 1. openSlot taps a half-hour
 * cell to open the slot editor, and openAddresses opens the address list from that editor. Tests
 * check which cells are marked, the rows saved in asksets and the edits made to askaddresses,
 * including deletes made while the selection points at another row. Rows the tests add to the stub
 * tables are removed in finally blocks or deleted through the screens.
 */
package com.zenviro.doctor;

import static com.zenviro.doctor.ReserveRequestTest.text;
import static com.zenviro.doctor.ReserveTest.back;
import static com.zenviro.doctor.ReserveTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenviro.doctor.adapter.WeekDayAdapter;
import com.zenviro.doctor.util.CalendarUtils;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.OutcallSettingActivity;
import com.zenviro.doctor.view.OutcallSettingAddNewAddressActivity;
import com.zenviro.doctor.view.OutcallSettingAddressActivity;
import com.zenviro.doctor.view.OutcallSettingPostActivity;
import com.zenviro.stubserver.Core;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V5 bookable half-hour slots per day, V6 the visit addresses. */
public class ReserveSlotTest extends AppTestSupport {
	/**
	 * The date one day ahead, which is the date the tests expect on slots saved for day position
	 * 1.
	 */
	static final String TOMORROW = CalendarUtils.getDateOffset(1);

	static OutcallSettingActivity openSetting() {
		MainActivity main = MainTest.loginToMain();
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		main.findViewById(R.id.tv_outcall_plan).performClick();
		OutcallSettingActivity setting = next(main, OutcallSettingActivity.class);
		GridView days = (GridView) setting.findViewById(R.id.gv_week_day);
		// Clicks day position 1, passing 1 as the id as well, and waits until the adapter reports
		// it, since the time cells belong to the chosen day.
		days.performItemClick(null, 1, 1);
		waitFor(() -> ((WeekDayAdapter) days.getAdapter()).getSelectedPosition() == 1);
		return setting;
	}

	/**
	 * The cell's position is passed as its id too; the editor that opens is returned.
	 */
	static OutcallSettingPostActivity openSlot(OutcallSettingActivity setting, int position) {
		((GridView) setting.findViewById(R.id.gv_time)).performItemClick(null, position, position);
		return next(setting, OutcallSettingPostActivity.class);
	}

	/**
	 * Builds a fresh cell view from the adapter instead of reading an on-screen child, so the
	 * check follows the adapter's data even when the grid has not been laid out.
	 */
	static boolean marked(OutcallSettingActivity setting, int position) {
		GridView slots = (GridView) setting.findViewById(R.id.gv_time);
		return slots.getAdapter().getView(position, null, slots).findViewById(R.id.iv_time_selected).getVisibility() == View.VISIBLE;
	}

	/**
	 * The title bar's right-hand action is looked up on the decor view.
	 */
	static View tvRight(android.app.Activity a) {
		return a.getWindow().getDecorView().findViewById(R.id.tv_right);
	}

	static OutcallSettingAddressActivity openAddresses(OutcallSettingPostActivity post) {
		post.findViewById(R.id.tv_area).performClick();
		OutcallSettingAddressActivity addresses = next(post, OutcallSettingAddressActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.smlv_address);
		waitFor(() -> list.getCount() > 1);
		return addresses;
	}

	/** Taps the swipe menu button of the address row. */
	static void menu(OutcallSettingAddressActivity addresses, int position, String button) {
		// The row is rebuilt from the adapter and its menu button is found by its label, so no
		// swipe gesture is needed to reach it.
		ListView list = (ListView) addresses.findViewById(R.id.smlv_address);
		find(list.getAdapter().getView(position, null, list), button).performClick();
	}

	/**
	 * Depth-first search returning the first TextView whose text equals text, in child order;
	 * views that are neither a TextView nor a ViewGroup end their branch, and null means no match.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String address(OutcallSettingAddressActivity addresses, int position) {
		// The first text of an address row is the address itself.
		return row((ListView) addresses.findViewById(R.id.smlv_address), position).get(0);
	}

	@Test
	public void aNewSlotIsSavedWithFeePeopleAndAddressAndMarked() {
		OutcallSettingActivity setting = openSetting();
		// The tests pair cell position p with 07:00 plus p half hours (4 is 09:00, 6 is 10:00, 8
		// is 11:00), so 25 cells run from 07:00 to 19:00.
		assertEquals(25, ((GridView) setting.findViewById(R.id.gv_time)).getCount());
		OutcallSettingPostActivity post = openSlot(setting, 4);
		// A new slot opens with a fee of 200 and no delete action in the title bar.
		assertEquals("200", text(post.findViewById(R.id.et_fee), R.id.et_fee));
		assertEquals(View.GONE, tvRight(post).getVisibility());
		post.findViewById(R.id.tv_person_num).performClick();
		((WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.whv_wheel_items)).setCurrentItem(1);
		assertEquals("2人", text(post.findViewById(R.id.tv_person_num), R.id.tv_person_num));
		OutcallSettingAddressActivity addresses = openAddresses(post);
		String chosen = address(addresses, 1);
		((ListView) addresses.findViewById(R.id.smlv_address)).performItemClick(null, 1, 1);
		addresses.finish();
		back(post, addresses);
		assertEquals(chosen, text(post.findViewById(R.id.tv_area), R.id.tv_area));

		post.findViewById(R.id.bt_confirm).performClick();
		waitFor(post::isFinishing);
		back(setting, post);
		assertEquals(true, marked(setting, 4));
		// Only this test saves a 09:00 slot, so looking it up by time finds the new row.
		JsonObject slot = server.core().find("asksets", "time", "09:00");
		assertEquals(TOMORROW, Core.str(slot, "date"));
		assertEquals(chosen, Core.str(slot, "address"));
		assertEquals(2, Core.num(slot, "total"));
		assertEquals(200, Core.num(slot, "cost"));
	}

	@Test
	public void aSavedSlotOpensWithItsValuesAndCanBeDeleted() {
		// The slot is put into the table before the plan screen opens, so the screen loads it with
		// the week and marks cell 6 (10:00).
		JsonObject slot = new JsonObject();
		slot.addProperty("asksetid", 90);
		slot.addProperty("docid", 1);
		slot.addProperty("date", TOMORROW);
		slot.addProperty("time", "10:00");
		slot.addProperty("address", "示例市第一人民医院门诊楼3楼");
		slot.addProperty("total", 1);
		slot.addProperty("cost", 150);
		server.core().table("asksets").add(slot);
		OutcallSettingActivity setting = openSetting();
		assertEquals(true, marked(setting, 6));
		OutcallSettingPostActivity post = openSlot(setting, 6);
		assertEquals("150", text(post.findViewById(R.id.et_fee), R.id.et_fee));
		assertEquals("示例市第一人民医院门诊楼3楼", text(post.findViewById(R.id.tv_area), R.id.tv_area));
		assertEquals("删除", ((TextView) tvRight(post)).getText().toString());
		// On a saved slot the right-hand action deletes it, and the row leaves the table, which is
		// found by asksetid.
		tvRight(post).performClick();
		waitFor(post::isFinishing);
		back(setting, post);
		assertEquals(false, marked(setting, 6));
		assertNull(server.core().find("asksets", "asksetid", 90));
	}

	@Test
	public void emptyFeeOrAddressIsRefusedAndAFeeOfZeroResets() {
		OutcallSettingPostActivity post = openSlot(openSetting(), 5);
		EditText fee = (EditText) post.findViewById(R.id.et_fee);
		// An empty fee is refused first, before the address is checked.
		fee.setText("");
		post.findViewById(R.id.bt_confirm).performClick();
		assertEquals("费用为空", ShadowToast.getTextOfLatestToast());
		// A fee of 0 is put back to the default of 200, and validation then stops at the empty
		// address.
		fee.setText("0");
		post.findViewById(R.id.bt_confirm).performClick();
		assertEquals("200", fee.getText().toString());
		assertEquals("地址为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressesAreAddedEditedDeletedAndTheSelectedOneReturned() {
		OutcallSettingPostActivity post = openSlot(openSetting(), 2);
		OutcallSettingAddressActivity addresses = openAddresses(post);
		ListView list = (ListView) addresses.findViewById(R.id.smlv_address);
		// count is the number of rows before the add; the new address must appear at position 0.
		int count = list.getCount();

		addresses.findViewById(R.id.bt_add_address).performClick();
		OutcallSettingAddNewAddressActivity add = next(addresses, OutcallSettingAddNewAddressActivity.class);
		add.findViewById(R.id.bt_save).performClick();
		assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_new_address)).setText("示例市第二医院");
		add.findViewById(R.id.bt_save).performClick();
		waitFor(add::isFinishing);
		back(addresses, add);
		assertEquals(count + 1, list.getCount());
		assertEquals("示例市第二医院", address(addresses, 0));

		menu(addresses, 0, "编辑");
		OutcallSettingAddNewAddressActivity edit = next(addresses, OutcallSettingAddNewAddressActivity.class);
		edit.findViewById(R.id.bt_save).performClick();
		// Saving an edit without changing the text is refused with a toast.
		assertEquals("还没有编辑！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_new_address)).setText("示例市第二医院南门");
		edit.findViewById(R.id.bt_save).performClick();
		waitFor(edit::isFinishing);
		back(addresses, edit);
		assertEquals("示例市第二医院南门", address(addresses, 0));

		// After the add the rows run from 0 to count, so position count is the last row; deleting
		// it brings the list back to count rows.
		menu(addresses, count, "删除");
		waitFor(() -> list.getCount() == count);
		// The server rows for doctor 1 must match the list, and the first table row is the edited
		// address, so the add put it at the head of the table.
		assertEquals(count, server.core().select("askaddresses", "docid", 1).size());
		assertEquals("示例市第二医院南门", Core.str(server.core().table("askaddresses").get(0), "content"));

		addresses.finish();
		back(post, addresses);
		// After the list is closed, the editor's area field holds the edited address.
		assertEquals("示例市第二医院南门", text(post.findViewById(R.id.tv_area), R.id.tv_area));
	}

	@Test
	public void theSelectionStaysOnItsAddressWhenARowAboveIsDeleted() {
		JsonObject above = new JsonObject();
		above.addProperty("id", 90);
		above.addProperty("docid", 1);
		above.addProperty("content", "示例市第一人民医院急诊楼");
		// Inserted at index 0 of the table, so it shows as row 0, directly above the row the test
		// then selects.
		server.core().table("askaddresses").add(0, above);
		OutcallSettingPostActivity post = openSlot(openSetting(), 3);
		OutcallSettingAddressActivity addresses = openAddresses(post);
		ListView list = (ListView) addresses.findViewById(R.id.smlv_address);
		int count = list.getCount();
		String chosen = address(addresses, 1);
		list.performItemClick(null, 1, 1);
		assertEquals("示例市第一人民医院急诊楼", address(addresses, 0));
		// Deleting row 0 shifts the selected address from position 1 to position 0.
		menu(addresses, 0, "删除");
		waitFor(() -> list.getCount() == count - 1);
		addresses.finish();
		back(post, addresses);
		// The editor gets the address that was tapped, not whatever now sits at position 1.
		assertEquals(chosen, text(post.findViewById(R.id.tv_area), R.id.tv_area));
	}

	@Test
	public void aDayAnsweredAfterTheWeekChangedIsNotShownInTheNewWeek() {
		JsonObject slot = new JsonObject();
		slot.addProperty("asksetid", 91);
		slot.addProperty("docid", 1);
		slot.addProperty("date", TOMORROW);
		slot.addProperty("time", "11:00");
		// An 11:00 slot tomorrow, which marks cell 8 on day position 1.
		server.core().table("asksets").add(slot);
		try {
			OutcallSettingActivity setting = openSetting();
			assertEquals(true, marked(setting, 8));
			GridView days = (GridView) setting.findViewById(R.id.gv_week_day);
			// The same day is tapped again, and the next week is requested at once, while that
			// day's answer is still pending.
			days.performItemClick(null, 1, 1);
			Dialog progress = ShadowDialog.getLatestDialog();
			setting.findViewById(R.id.btn_next_week).performClick();
			// Waits for the progress dialog to close, so the late answer for the old day has been
			// handled before the checks.
			waitFor(() -> !progress.isShowing());
			// In the new week no day is selected and cell 8 stays unmarked, so the old day's
			// answer was not applied.
			assertEquals(-1, ((WeekDayAdapter) days.getAdapter()).getSelectedPosition());
			assertEquals(false, marked(setting, 8));
		} finally {
			server.core().table("asksets").remove(slot);
		}
	}

	@Test
	public void twoRowsDeletedBeforeTheServerAnswersAreBothGoneAndTheSelectionStays() {
		// Inserting 92 and then 91 at index 0 makes row 0 hold 91 and row 1 hold 92.
		for (int id = 92; id >= 91; id--) {
			JsonObject row = new JsonObject();
			row.addProperty("id", id);
			row.addProperty("docid", 1);
			row.addProperty("content", "示例市第一人民医院" + id + "号楼");
			server.core().table("askaddresses").add(0, row);
		}
		OutcallSettingPostActivity post = openSlot(openSetting(), 7);
		OutcallSettingAddressActivity addresses = openAddresses(post);
		ListView list = (ListView) addresses.findViewById(R.id.smlv_address);
		int count = list.getCount();
		String chosen = address(addresses, count - 1);
		// The last row is selected, below both rows that are about to be deleted.
		list.performItemClick(null, count - 1, count - 1);
		// The second delete is sent without waiting, so position 1 still holds 92 while the first
		// delete is in flight.
		menu(addresses, 0, "删除");
		menu(addresses, 1, "删除");
		// Both deletes must land, in the list and on the server, and the selection must stay on
		// the last address.
		waitFor(() -> list.getCount() == count - 2);
		assertNull(server.core().find("askaddresses", "id", 91));
		assertNull(server.core().find("askaddresses", "id", 92));
		addresses.finish();
		back(post, addresses);
		assertEquals(chosen, text(post.findViewById(R.id.tv_area), R.id.tv_area));
	}
}
