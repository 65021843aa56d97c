/*
 * Robolectric tests cover the doctor's booked visits. openFromMeTab reaches the visit manager
 * through the Me tab, tab switches the pager to a tab and waits until its list has loaded or shows
 * its empty text, and openPendingVisit opens the first pending row. Tests check the rows, paging,
 * confirming a visit by booking number and calling the patient, and read the asks table for the
 * server side. row, list, back, dialog, message, pullUp and tab are shared with the other tests by
 * static import. The @Before hook puts seed visit 1 back to pending.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.ReserveManageActivity;
import com.zenviro.doctor.view.ReserveMgDetailActivity;
import com.zenviro.doctor.view.ui.CustomDialog;
import com.zenviro.stubserver.Core;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** V1 booked visits, pending and done; V2 confirming a visit by its booking number, or calling the patient. */
public class ReserveTest extends AppTestSupport {

	/** The texts of the list's row at position (the pull-to-refresh list's row 0 is its header). */
	static List<String> row(ListView list, int position) {
		// getView builds a fresh row view from the adapter, so the row can be read even when it is
		// not on screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	static ListView list(View root, int id) {
		View list = root.findViewById(id);
		// A pull-to-refresh widget wraps the real ListView, which this unwraps; any other view
		// found by the id is cast directly.
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	/** Hands the finished child's result to the screen that started it. */
	static void back(Activity parent, Activity child) {
		// The child must already be finishing; its own starting intent, result code and result
		// intent are then delivered to the parent, and idle(0) runs the work the parent posts in
		// response.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(0);
	}

	/** Waits for the app's own message dialog and returns it. */
	static Dialog dialog() {
		// Waits for a CustomDialog specifically, because the latest dialog may be some other
		// dialog, such as a progress dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
	}

	/** Drags the pull-to-refresh list up from its end and lets go. */
	static void pullUp(View view) {
		// Down at y 500, then moves in steps of 50 up to y 100, each timed 500 - y ms after the
		// down (y 450 at +50 ms, y 100 at +400 ms), then up at +500 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		for (int y = 450; y >= 100; y -= 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static ReserveManageActivity openFromMeTab(MainActivity main) {
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		main.findViewById(R.id.ll_reserve_recorder).performClick();
		return next(main, ReserveManageActivity.class);
	}

	/** The list of the tab's fragment, once the server's page has come. */
	static ListView tab(ReserveManageActivity manage, int position) {
		// The tag is the "android:switcher:<pager id>:<position>" form that FragmentPagerAdapter
		// gives its fragments, so the wait lasts until the pager has created that page.
		waitFor(() -> manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_reserve + ":" + position) != null);
		View page = manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_reserve + ":" + position).getView();
		((ViewGroup) ((ViewGroup) manage.findViewById(R.id.ti_reserve)).getChildAt(0)).getChildAt(position).performClick();
		// Loaded means either data rows beyond the header or a filled empty text, so tabs with no
		// visits also return.
		waitFor(() -> list(page, R.id.ptrl_reserve).getCount() > 1 || ((TextView) page.findViewById(R.id.tv_empty)).length() > 0);
		return list(page, R.id.ptrl_reserve);
	}

	static ReserveMgDetailActivity openPendingVisit(ReserveManageActivity manage) {
		tab(manage, 0).performItemClick(null, 1, 0);
		return next(manage, ReserveMgDetailActivity.class);
	}

	/** The seed's pending visit, whichever test ran before. */
	@Before
	public void pendingVisit() {
		// The confirm test sets the state to 3, so without this reset later tests would find no
		// pending visit.
		server.core().find("asks", "id", 1).addProperty("state", 0);
	}

	@Test
	public void bookedVisitsShowPendingAndDoneFromTheMeAndMessagesTabs() {
		MainActivity main = MainTest.loginToMain();
		ReserveManageActivity manage = openFromMeTab(main);
		ListView pending = tab(manage, 0);
		// A count of 2 is the header plus the one seed visit.
		assertEquals(2, pending.getCount());
		assertEquals(List.of("未就诊", "2024-05-10\t\t周五\t\t09:00", "就诊人： 张伟\n就诊地点： 示例市第一人民医院门诊楼3楼\n预约费用： 200元"),
				row(pending, 1));
		// Pulling past the only page brings the no-more-data toast and adds no rows.
		pullUp((View) pending.getParent());
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, pending.getCount());
		ListView done = tab(manage, 1);
		assertEquals(2, done.getCount());
		assertEquals("2024-05-03\t\t周五\t\t10:30", row(done, 1).get(0));

		main.findViewById(R.id.rb_message).performClick();
		ListView messages = list(((Fragment) MainTest.shownFragment(main)).getView(), R.id.ptrl_msg);
		waitFor(() -> messages.getAdapter() != null && messages.getCount() > 3);
		// Row 2 of the message list opens the visit manager, which the started intent's class name
		// shows.
		messages.performItemClick(null, 2, 2);
		assertEquals(ReserveManageActivity.class.getName(), nextIntent(main).getComponent().getClassName());
	}

	@Test
	public void confirmingTheBookingNumberMovesTheVisitToDone() {
		ReserveManageActivity manage = openFromMeTab(MainTest.loginToMain());
		// The done list is fetched first, so the same list object can be checked after the
		// confirm.
		ListView done = tab(manage, 1);
		ReserveMgDetailActivity detail = openPendingVisit(manage);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_confirm).getVisibility());
		assertEquals("订单状态：未就诊", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
		((EditText) detail.findViewById(R.id.et_reserve_num)).setText("860512");
		detail.findViewById(R.id.bt_confirm).performClick();
		Dialog ok = dialog();
		assertEquals("订单验证成功", message(ok));
		ok.findViewById(R.id.bt_dialog_positive).performClick();

		// Once the detail's result is handed back, the pending tab shows only its header, the done
		// tab gains the visit as its first row, and the server row moves to state 3.
		back(manage, detail);
		assertEquals(1, list(manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_reserve + ":0").getView(),
				R.id.ptrl_reserve).getCount());
		assertEquals(3, done.getCount());
		assertEquals("2024-05-10\t\t周五\t\t09:00", row(done, 1).get(0));
		assertEquals(3, Core.num(server.core().find("asks", "id", 1), "state"));
	}

	@Test
	public void wrongOrEmptyNumberIsRefusedAndThePatientCanBeCalled() {
		ReserveMgDetailActivity detail = openPendingVisit(openFromMeTab(MainTest.loginToMain()));
		detail.findViewById(R.id.bt_confirm).performClick();
		// An empty number is refused with a toast, without any dialog.
		assertEquals("预约号为空", ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.et_reserve_num)).setText("123456");
		detail.findViewById(R.id.bt_confirm).performClick();
		Dialog wrong = dialog();
		assertEquals("对不起，您的预约单号输入可能错误，请重新输入", message(wrong));
		wrong.findViewById(R.id.bt_dialog_positive).performClick();
		// A wrong number only brings the error dialog; the visit stays in state 0.
		assertEquals(0, Core.num(server.core().find("asks", "id", 1), "state"));

		detail.findViewById(R.id.tv_phone).performClick();
		Dialog call = dialog();
		assertEquals("13900000102", message(call));
		call.findViewById(R.id.bt_dialog_positive).performClick();
		// Pressing the positive button of the call dialog starts an ACTION_CALL intent with a tel:
		// URI for the shown number.
		Intent intent = nextIntent(detail);
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:13900000102", intent.getDataString());
	}
}
