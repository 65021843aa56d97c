/*
 * Supplies the shared helpers the patients tests use to work the UI under Robolectric: finding the
 * patients list, laying out, tapping and long-pressing rows, expanding groups, and simulating pull
 * gestures. It also handles confirming dialogs, reading popups and toasts, and reading, adding and
 * restoring patient rows in the stub server's data. Row helpers first scroll so the row is laid
 * out and then idle, so later lookups see the updated views. Patient data is always looked up for
 * doctor 1.
 */
package com.zenviro.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zenviro.doctor.view.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the patients tests: the patients tab, list rows, pulls, dialogs, popups and toasts. */
public abstract class PatientsTestSupport extends AppTestSupport {

	/** Logs in and waits for the patients tab to show the server's groups. */
	static MainActivity mainWithPatients() {
		MainActivity main = MainTest.loginToMain();
		// Group 0 is the header, so a group count above 1 means the server's groups have arrived.
		// The null check covers the time before any adapter is set.
		waitFor(() -> patients(main).getExpandableListAdapter() != null && patients(main).getExpandableListAdapter().getGroupCount() > 1);
		return main;
	}

	static ExpandableListView patients(Activity main) {
		return ((PullToRefreshExpandableListView) main.findViewById(R.id.ptrel_patients)).getRefreshableView();
	}

	/** The laid-out row at a list position (header rows counted). */
	static View row(AbsListView list, int position) {
		// setSelection scrolls the row on screen. getChildAt counts only laid-out children, hence
		// the offset: position 15 with first visible 12 is child 3.
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row at a list position as a finger would. */
	static void tapRow(AbsListView list, int position) {
		// Passes the row's view, position and id as a real tap would, then idles so any activity
		// start or dialog has happened before the caller looks.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle(100);
	}

	static void longPressRow(AbsListView list, int position) {
		// Calls the list's long-click listener directly, with the same arguments a long press
		// would give it.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
		idle(100);
	}

	/** The flat position of a patient in the patients tab after expanding its group (group 0 is the header). */
	static int expand(ExpandableListView list, int group) {
		// Taps the group only while it is collapsed, since tapping an expanded group would
		// collapse it. It then returns the flat position of the group's first child.
		if (!list.isGroupExpanded(group)) {
			tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
		}
		return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
	}

	/** Scrolls to the start (or end) of the list, pulls down (or up) and lets go. */
	static void pull(PullToRefreshBase<?> ptr, boolean down) {
		View view = ptr.getRefreshableView();
		waitFor(() -> {
			// Direction -1 tests whether the list can still scroll toward its top. Each poll
			// scrolls 300 px toward the chosen end until that edge is reached, so the drag starts
			// the pull rather than a scroll.
			if (view.canScrollVertically(down ? -1 : 1)) {
				((AbsListView) view).scrollListBy(down ? -300 : 300);
			}
			return !view.canScrollVertically(down ? -1 : 1);
		});
		// Builds a drag starting at y 400: a pull down moves to 430 and then 700, and a pull up
		// moves to 370 and then 100, before lifting.
		long t = SystemClock.uptimeMillis();
		float d = down ? 300 : -300;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 400 + d / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400 + d, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400 + d, 0));
	}

	/** Presses OK on the latest dialog: an AlertDialog, or the app's own CustomDialog. */
	static void confirm() {
		// Clears the toasts so a following waitForToast cannot match one shown before the
		// confirmation.
		ShadowToast.reset();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Standard dialogs are confirmed through their positive button, and the app's custom
		// dialog through its bt_dialog_positive view.
		if (dialog instanceof AlertDialog) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			dialog.findViewById(R.id.bt_dialog_positive).performClick();
		}
		idle(100);
	}

	/** The message of the latest AlertDialog or CustomDialog (null for another kind). */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog) {
			// String.valueOf turns a missing message into the text "null" rather than null.
			return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
		}
		// Returns null when no dialog has been shown or the dialog has no tv_dialog_message view.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_dialog_message);
		return message == null ? null : message.getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Waits until the screen has started the next one of the type, then launches it. */
	static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
		// Peeking leaves the started intent in place, and it is only taken by next() once its
		// target class matches the requested type.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return next(from, type);
	}

	/** Taps the title bar's right-hand text (save, add, finish). */
	static void clickRight(Activity activity) {
		activity.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		idle(100);
	}

	/** Puts a patient row back as it was (a copy taken before a test changed it). */
	static void restore(JsonObject before) {
		// Removes the current row by user id and adds the saved copy, so the changed object is
		// replaced rather than edited back field by field.
		server.core().table("patients").remove(patient(before.get("userid").getAsInt()));
		server.core().table("patients").add(before);
	}

	/** The doctor's patient row in the server's data, or null. */
	static JsonObject patient(int userid) {
		// Scans only doctor 1's patients, the doctor every test logs in as.
		for (JsonObject p : server.core().patientsOf(1)) {
			if (p.get("userid").getAsInt() == userid) {
				return p;
			}
		}
		return null;
	}

	/** A patient of the doctor added straight into the server's data. */
	static JsonObject addPatient(int userid, int gid, String name, String phone) {
		// Fixed age, gender and source fill in the fields the list rows show, so added patients
		// render like the fixture ones.
		JsonObject p = new JsonObject();
		p.addProperty("userid", userid);
		p.addProperty("gid", gid);
		p.addProperty("name", name);
		p.addProperty("age", 30);
		p.addProperty("gender", 1);
		p.addProperty("cellphone", phone);
		p.addProperty("from", "患者端");
		server.core().table("patients").add(p);
		return p;
	}
}
