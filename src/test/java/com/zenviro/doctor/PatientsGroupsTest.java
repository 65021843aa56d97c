/*
 * Tests the group screens against the groups and patients tables reached through server.core(),
 * opening the screens from the patients tab or launching them directly with the extras they read.
 * Helpers read group names from the server and from the on-screen lists so the two can be compared
 * in order. Other helpers simulate a drag by the row handle and seed extra groups. Each test
 * copies the rows it changes and puts them back in finally, because the following tests share the
 * tables.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.mobeta.android.dslv.DragSortListView;
import com.zenviro.doctor.database.dao.PatientGroupDao;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.view.ChoiceGroupActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.PatientGroupChangeActivity;
import com.zenviro.doctor.view.PatientGroupEditActivity;
import com.zenviro.doctor.view.PatientGroupSelectActivity;
import com.zenviro.doctor.view.SendGroupMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** P7 managing groups, P8 moving a patient to a group, P9 picking a group, P12 group messages. */
public class PatientsGroupsTest extends PatientsTestSupport {

	/**
	 * Row 0 of the patients list holds the edit-groups button.
	 */
	static PatientGroupEditActivity openGroupEdit(MainActivity main) {
		row(patients(main), 0).findViewById(R.id.tv_group_edit).performClick();
		return next(main, PatientGroupEditActivity.class);
	}

	/** The doctor's group names on the server, in his order. */
	static List<String> serverGroups() {
		List<String> names = new ArrayList<String>();
		// Only doctor 1's rows are counted, in the table's own order, which is the order the
		// reorder asserts compare.
		for (JsonObject g : server.core().select("groups", "docid", 1)) {
			names.add(g.get("groupname").getAsString());
		}
		return names;
	}

	static List<String> shownGroups(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.tv_gname)).getText().toString());
		}
		return names;
	}

	/** Drags a row by its handle onto another row's place and lets go. */
	static void drag(DragSortListView list, int from, int to) {
		View handle = row(list, from).findViewById(R.id.iv_drag);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// Converts the handle's bounds into list coordinates, the space the touch events use.
		list.offsetDescendantRectToMyCoords(handle, r);
		// Positions are adapter positions, and subtracting the first visible one gives the child
		// index.
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		float y = (target.getTop() + target.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		// Sends down on the handle, a move halfway, a move to the middle of the target row, then
		// up there. The events are stamped 10 ms apart from one start time so that they form one
		// gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, r.centerX(), (r.centerY() + y) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, r.centerX(), y, 0));
	}

	static JsonObject addGroup(int gid, String name, int ordernum) {
		JsonObject g = new JsonObject();
		g.addProperty("gid", gid);
		g.addProperty("docid", 1);
		g.addProperty("groupname", name);
		g.addProperty("ordernum", ordernum);
		server.core().table("groups").add(g);
		return g;
	}

	@Test
	public void groupsAreAddedRenamedAndDeletedOnTheServer() {
		// A copy of the rows, because the clear() in finally would otherwise also empty the
		// snapshot.
		List<JsonObject> seed = new ArrayList<JsonObject>(server.core().table("groups"));
		try {
			MainActivity main = mainWithPatients();
			PatientGroupEditActivity edit = openGroupEdit(main);
			clickRight(edit);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.et_group_name)).setText("糖尿病");
			dialog.findViewById(R.id.bt_add_group_confirm).performClick();
			// Adding closes the edit screen. The tab then lists four groups: the server's three
			// plus the all-users row.
			waitFor(edit::isFinishing);
			assertEquals("[我的患者, 高血压随访, 糖尿病]", serverGroups().toString());
			assertEquals(4, patients(main).getExpandableListAdapter().getGroupCount());

			edit = openGroupEdit(main);
			ListView list = (ListView) edit.findViewById(R.id.dsl_groups);
			longPressRow(list, 2);
			// Long-pressing a row opens a rename dialog whose view is the name field, prefilled
			// with the current name.
			EditText name = (EditText) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView();
			assertEquals("糖尿病", name.getText().toString());
			name.setText("糖尿病随访");
			confirm();
			waitForToast(str(R.string.edit_group_success));
			assertEquals("[我的患者, 高血压随访, 糖尿病随访]", serverGroups().toString());
			assertEquals("[我的患者, 高血压随访, 糖尿病随访]", shownGroups(list).toString());

			row(list, 2).findViewById(R.id.iv_remove).performClick();
			assertEquals("确认删除该组？", dialogMessage());
			confirm();
			waitFor(() -> serverGroups().size() == 2);
			assertEquals("[我的患者, 高血压随访]", shownGroups(list).toString());

			// edit is reassigned above, so the lambda needs this effectively final copy.
			PatientGroupEditActivity shown = edit;
			// Inside offline, adding a group ends in the failure toast, and the list keeps its two
			// groups.
			offline(() -> {
				clickRight(shown);
				Dialog add = ShadowDialog.getLatestDialog();
				((EditText) add.findViewById(R.id.et_group_name)).setText("糖尿病");
				add.findViewById(R.id.bt_add_group_confirm).performClick();
				waitForToast(str(R.string.edit_group_fail));
			});
			assertEquals("[我的患者, 高血压随访]", shownGroups(list).toString());
		} finally {
			server.core().table("groups").clear();
			server.core().table("groups").addAll(seed);
		}
	}

	@Test
	public void draggingReordersTheGroupsAndTheDefaultOrAnOccupiedGroupStays() {
		List<JsonObject> seed = new ArrayList<JsonObject>(server.core().table("groups"));
		// Two more groups make four, so a row can be dragged past two others.
		addGroup(3, "糖尿病", 3);
		addGroup(4, "术后复查", 4);
		try {
			PatientGroupEditActivity edit = openGroupEdit(mainWithPatients());
			DragSortListView list = (DragSortListView) edit.findViewById(R.id.dsl_groups);
			// Moving row 1 to position 3 turns [default, A, B, C] into [default, B, C, A]. Both
			// the server and the list must show that order, and dragging row 3 back to 1 restores
			// it.
			drag(list, 1, 3);
			waitForToast(str(R.string.move_to_group_success));
			assertEquals("[我的患者, 糖尿病, 术后复查, 高血压随访]", serverGroups().toString());
			assertEquals(serverGroups(), shownGroups(list));
			drag(list, 3, 1);
			waitFor(() -> serverGroups().get(1).equals("高血压随访"));
			assertEquals("[我的患者, 高血压随访, 糖尿病, 术后复查]", serverGroups().toString());
			assertEquals(serverGroups(), shownGroups(list));

			// The default group at row 0 can't be deleted, and row 1 holds a patient. Each attempt
			// ends in its own toast, and all four groups stay.
			row(list, 0).findViewById(R.id.iv_remove).performClick();
			confirm();
			assertEquals(str(R.string.no_delete_group_default), toast());
			row(list, 1).findViewById(R.id.iv_remove).performClick();
			confirm();
			assertEquals(str(R.string.no_delete_group), toast());
			assertEquals(4, serverGroups().size());
		} finally {
			server.core().table("groups").clear();
			server.core().table("groups").addAll(seed);
		}
	}

	@Test
	public void changeGroupMovesThePatientAndPickGroupReturnsTheChosenOne() {
		// The deep copy keeps patient 101's starting row apart from the moves below, so restore
		// can put it back.
		JsonObject before = patient(101).deepCopy();
		try {
			mainWithPatients();
			// groupName marks the current group, whose row shows the check image.
			android.content.Intent intent = new android.content.Intent().putExtra("groupName", "我的患者").putExtra("relationid", "1");
			PatientGroupChangeActivity change = launch(PatientGroupChangeActivity.class, intent);
			ListView list = (ListView) change.findViewById(R.id.lv_change_group);
			assertEquals("[我的患者, 高血压随访]", texts(list).toString());
			assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_choose).getVisibility());
			tapRow(list, 1);
			waitForToast(str(R.string.move_to_group_success));
			assertEquals(2, patient(101).get("gid").getAsInt());
			assertEquals(2, new PatientGroupDao(change).getGroupMaps().size());

			// Clearing toasts stops the next wait from matching the earlier success toast.
			ShadowToast.reset();
			tapRow(list, 0);
			waitForToast(str(R.string.move_to_group_success));
			assertEquals(1, patient(101).get("gid").getAsInt());
			// With the patient's row gone the move fails, and the latest dialog is no longer
			// showing.
			server.core().table("patients").remove(patient(101));
			tapRow(list, 1);
			waitForToast(str(R.string.move_to_group_failure));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			restore(before);
		}

		// Picking a group closes the screen and returns the Group in the result extra.
		PatientGroupSelectActivity select = launch(PatientGroupSelectActivity.class);
		ListView groups = (ListView) select.findViewById(R.id.lv_group);
		assertEquals("[我的患者, 高血压随访]", texts(groups).toString());
		tapRow(groups, 1);
		assertTrue(select.isFinishing());
		assertEquals(2, ((Group) shadowOf(select).getResultIntent().getSerializableExtra("result")).getGid());
	}

	@Test
	public void groupMessageGoesToTheChosenGroupsOrPatientsAsSmsOrInApp() {
		// Patient 140 sits in group 2, so a send to the default group must not reach him.
		JsonObject other = addPatient(140, 2, "郑华", "13900000140");
		try {
			sendGroupMessages();
		} finally {
			server.core().table("patients").remove(other);
		}
	}

	private void sendGroupMessages() {
		MainActivity main = mainWithPatients();
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		main.findViewById(R.id.tv_group_msg).performClick();
		// Builds the send screen with a controller so its lifecycle can be replayed after the
		// group picker closes.
		ActivityController<SendGroupMessageActivity> controller = Robolectric.buildActivity(SendGroupMessageActivity.class, nextIntent(main)).setup();
		SendGroupMessageActivity send = controller.get();
		View button = send.findViewById(R.id.bt_send);

		send.findViewById(R.id.rl_choice_group).performClick();
		ChoiceGroupActivity choice = next(send, ChoiceGroupActivity.class);
		ExpandableListView groups = ((PullToRefreshExpandableListView) choice.findViewById(R.id.ptrel_group)).getRefreshableView();
		row(groups, 0).findViewById(R.id.cb_choice_group).performClick();
		clickRight(choice);
		assertTrue(choice.isFinishing());
		// Replaying pause through resume brings the send screen back from the picker, and it then
		// shows the choice.
		controller.pause().stop().restart().start().resume();
		assertEquals("我的患者", ((EditText) send.findViewById(R.id.et_group)).getText().toString());
		assertFalse(button.isEnabled());
		((EditText) send.findViewById(R.id.et_message)).setText("下周一门诊停诊");
		send.findViewById(R.id.cb_short_message).performClick();
		button.performClick();
		waitForToast("消息发送成功");
		JsonObject sms = server.core().find("sms", "cellphone", "13900000101");
		assertEquals("下周一门诊停诊", sms.get("content").getAsString());
		// Only patient 101 is in the default group, so exactly one SMS is stored.
		assertEquals(1, server.core().table("sms").size());

		send.findViewById(R.id.iv_add).performClick();
		choice = next(send, ChoiceGroupActivity.class);
		groups = ((PullToRefreshExpandableListView) choice.findViewById(R.id.ptrel_group)).getRefreshableView();
		// Clicking the default group's box again clears it, so only the patient picked from group
		// 2 is chosen.
		row(groups, 0).findViewById(R.id.cb_choice_group).performClick();
		tapRow(groups, expand(groups, 1));
		clickRight(choice);
		controller.pause().stop().restart().start().resume();
		assertEquals("张伟", ((EditText) send.findViewById(R.id.et_group)).getText().toString());
		((EditText) send.findViewById(R.id.et_message)).setText("请按时服药");
		// The SMS box is still ticked from the first send, so this click turns it off, and the
		// next one turns the app box on. One in-app message goes to patient 102, and the SMS count
		// stays at 1.
		send.findViewById(R.id.cb_short_message).performClick();
		send.findViewById(R.id.cb_app_message).performClick();
		button.performClick();
		waitFor(() -> server.core().find("messages", "content", "请按时服药") != null);
		assertEquals(1, server.core().select("messages", "content", "请按时服药").size());
		assertEquals(102, server.core().find("messages", "content", "请按时服药").get("userid").getAsInt());
		assertEquals(1, server.core().table("sms").size());
	}
}
