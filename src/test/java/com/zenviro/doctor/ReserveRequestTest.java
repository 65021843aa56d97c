/*
 * Robolectric tests drive the doctor's reservation-request screens against the stub server's
 * in-memory tables. Each test logs in, launches or hosts a screen, waits for its list to fill from
 * the server, taps rows and buttons, and then checks both the screen and the server rows. The
 * @Before hook puts reservation 1 back to unanswered, so the order in which tests run does not
 * matter. Tests that change seed rows undo the change in finally blocks, and text is shared with
 * the slot tests through a static import.
 */
package com.zenviro.doctor;

import static com.zenviro.doctor.ReserveTest.back;
import static com.zenviro.doctor.ReserveTest.dialog;
import static com.zenviro.doctor.ReserveTest.list;
import static com.zenviro.doctor.ReserveTest.message;
import static com.zenviro.doctor.ReserveTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.PatientAddActivity;
import com.zenviro.doctor.view.ReserveInfoDetailActivity;
import com.zenviro.doctor.view.ReserveManageActivity;
import com.zenviro.doctor.view.ReserveMsgActivity;
import com.zenviro.doctor.view.frag.FragmentReservePassed;
import com.zenviro.doctor.view.frag.FragmentReserveRefused;
import com.google.gson.JsonObject;
import com.zenviro.stubserver.Core;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** V3 answering a reservation request, V4 the approved and refused requests. */
public class ReserveRequestTest extends AppTestSupport {

	/**
	 * Types the seed doctor's login and blocks until the login screen has started its next screen,
	 * so later launches run with a logged-in session; the started screen itself is left unchecked.
	 */
	static void login() {
		LoginActivity login = LoginTest.typeAndLogin("doctor01", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	/**
	 * View.findViewById matches the view's own id too, so root may be the TextView itself, which
	 * several callers rely on by passing the found view and its id.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The seed's open request, whichever test ran before. */
	@Before
	public void openRequest() {
		// The agree test sets confirm to 1, so without this reset the tests that follow would find
		// no open request.
		server.core().find("reservations", "id", 1).addProperty("confirm", 0);
	}

	@Test
	public void agreeingTextsThePatientAndClearsTheOpenRequests() {
		login();
		ReserveMsgActivity requests = launch(ReserveMsgActivity.class);
		ListView list = list(requests.getWindow().getDecorView(), R.id.ptrl_reserve);
		// Position 0 of the pull-to-refresh list is its header, so a count above 1 means at least
		// one data row has arrived from the server.
		waitFor(() -> list.getCount() > 1);
		assertEquals(List.of("张伟", "预约时间：2024-05-10 上午", "血压控制不稳定，想复诊", "未处理"), row(list, 1));
		// Clicks position 1, the first data row, with id 0; no child view is passed because only
		// the position is used here.
		list.performItemClick(null, 1, 0);
		ReserveInfoDetailActivity detail = next(requests, ReserveInfoDetailActivity.class);
		assertEquals("62", text(detail.findViewById(R.id.rl_top_info), R.id.tv_gender));
		assertEquals("原发性高血压", text(detail.findViewById(R.id.tv_diagnose), R.id.tv_diagnose));
		detail.findViewById(R.id.rl_top_info).performClick();
		// Tapping the top info block must start the patient screen with the patient's user id as
		// the userid extra; -1 is the default if it is missing.
		Intent patient = nextIntent(detail);
		assertEquals(PatientAddActivity.class.getName(), patient.getComponent().getClassName());
		assertEquals(102, patient.getIntExtra("userid", -1));

		// Agreeing first shows the app's dialog holding the exact SMS text; nothing is sent until
		// its positive button is pressed.
		detail.findViewById(R.id.btn_pass).performClick();
		Dialog sms = dialog();
		String text = "张伟您好，李明医生已同意您2024-05-10上午的预约，请按时就诊。";
		assertEquals(text, message(sms));
		sms.findViewById(R.id.bt_dialog_positive).performClick();
		// The detail screen finishes only after the server answers, so this wait orders the toast
		// and table checks after the send.
		waitFor(detail::isFinishing);
		assertEquals("已发送！", ShadowToast.getTextOfLatestToast());
		// Once the detail's result is handed back, the request list drops the answered row: only
		// the header remains, so the count is 1 and the empty text shows.
		back(requests, detail);
		assertEquals(1, list.getCount());
		assertEquals("您没有未处理的预约消息！", text(requests.getWindow().getDecorView(), R.id.tv_empty));
		assertEquals(1, Core.num(server.core().find("reservations", "id", 1), "confirm"));
		// The latest row of the sms table must carry the dialog's text and the patient's phone
		// number.
		List<com.google.gson.JsonObject> sent = server.core().table("sms");
		assertEquals(text, Core.str(sent.get(sent.size() - 1), "content"));
		assertEquals("13900000102", Core.str(sent.get(sent.size() - 1), "cellphone"));

		// Finishing the request list returns result code 562 with a reserveMsgNum of 0 to whoever
		// opened it.
		requests.finish();
		assertEquals(562, shadowOf(requests).getResultCode());
		assertEquals(0, shadowOf(requests).getResultIntent().getIntExtra("reserveMsgNum", -1));
	}

	@Test
	public void aRequestGoneFromTheServerIsNotAnswered() {
		login();
		ReserveMsgActivity requests = launch(ReserveMsgActivity.class);
		ListView list = list(requests.getWindow().getDecorView(), R.id.ptrl_reserve);
		waitFor(() -> list.getCount() > 1);
		list.performItemClick(null, 1, 0);
		ReserveInfoDetailActivity detail = next(requests, ReserveInfoDetailActivity.class);
		// The reservation is moved to doctor 9 after the detail has opened, so the server refuses
		// the answer while the screen still shows the request.
		server.core().find("reservations", "id", 1).addProperty("docid", 9);
		try {
			detail.findViewById(R.id.btn_refuse).performClick();
			Dialog sms = dialog();
			assertEquals("张伟您好，李明医生暂时无法接受您2024-05-10上午的预约，请另约时间。", message(sms));
			sms.findViewById(R.id.bt_dialog_positive).performClick();
			// The failure toast arrives asynchronously, so the test waits for its text instead of
			// reading the latest toast at once.
			waitFor(() -> "发送失败！请稍候重试...".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(detail.isFinishing());
		} finally {
			// Restores the seed owner even when an assertion fails, because the other tests open
			// this request as doctor 1.
			server.core().find("reservations", "id", 1).addProperty("docid", 1);
		}
	}

	/**
	 * Adds the fragment to the bare host's content frame and runs the transaction at once, so
	 * getView is non-null when the list is looked up.
	 */
	static ListView host(FragmentActivity host, Fragment fragment) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return list(fragment.getView(), R.id.ptrl_reserve);
	}

	@Test
	public void approvedAndRefusedRequestsOpenWithoutTheButtons() {
		login();
		// A plain FragmentActivity stands in as host, so the passed and refused fragments can be
		// tested on their own.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView passed = host(host, new FragmentReservePassed());
		waitFor(() -> passed.getCount() > 1);
		assertEquals(List.of("王芳", "预约时间：2024-04-26 下午", "血糖控制复查"), row(passed, 1));
		passed.performItemClick(null, 1, 0);
		ReserveInfoDetailActivity detail = next(host, ReserveInfoDetailActivity.class);
		// Answered requests open with the bottom bar gone, so they cannot be agreed to or refused
		// again.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());

		FragmentReserveRefused fragment = new FragmentReserveRefused();
		ListView refused = host(host, fragment);
		// The refused fragment is marked visible, as a pager would mark it, before the test waits
		// for its rows.
		fragment.setUserVisibleHint(true);
		waitFor(() -> refused.getCount() > 1);
		assertEquals(List.of("王芳", "预约时间：2024-04-21 晚上", "想电话咨询用药"), row(refused, 1));
	}

	/** A copy of the seed's row under a new id, with the field changed. */
	static JsonObject copy(String table, int id, String field, String value) {
		// deepCopy leaves the seed row untouched; the copy gets a fresh id from nextId and is
		// appended to the live table, so the caller must remove it afterwards.
		JsonObject row = server.core().find(table, "id", id).deepCopy();
		row.addProperty("id", server.core().nextId(table, "id"));
		row.addProperty(field, value);
		server.core().table(table).add(row);
		return row;
	}

	@Test
	public void aPullPastTheLastPageStillLoadsTheNextPageOnceItHasRows() {
		login();
		ListView pending = ReserveTest.tab(launch(ReserveManageActivity.class), 0);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView passed = host(host, new FragmentReservePassed());
		FragmentReserveRefused fragment = new FragmentReserveRefused();
		ListView refused = host(host, fragment);
		fragment.setUserVisibleHint(true);
		// Each of the three lists starts with the header plus one seed row, hence the count of 2
		// that every loop pass waits for.
		List<ListView> lists = List.of(pending, passed, refused);
		for (ListView list : lists) {
			waitFor(() -> list.getCount() == 2);
			// The toast count is taken first, so the wait catches a new toast even when its text
			// repeats the previous one.
			int toasts = ShadowToast.shownToastCount();
			// The touches go to the parent, the pull-to-refresh wrapper, because the wrapper reads
			// the drag rather than the inner ListView.
			ReserveTest.pullUp((View) list.getParent());
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		}
		// Ten more of each, after the seed's in the list's order: the last is on page 2.
		List<JsonObject> added = new ArrayList<JsonObject>();
		// The suffix i gives ten ascending values, so the copy with i = 9 sorts last in each list.
		for (int i = 0; i < 10; i++) {
			added.add(copy("asks", 1, "date", "2024-06-1" + i));
			added.add(copy("reservations", 2, "createtime", "2024-03-1" + i));
			added.add(copy("reservations", 3, "createtime", "2024-03-1" + i));
		}
		try {
			// With one row already shown, each list must grow by exactly one row, from 2 to 3, so
			// the second page holds just the last copy.
			for (ListView list : lists) {
				ReserveTest.pullUp((View) list.getParent());
				waitFor(() -> list.getCount() == 3);
			}
			// Row 2 is the row added from page 2, and its second text is the pending copy with the
			// latest date.
			assertEquals("2024-06-19\t\t周三\t\t09:00", row(pending, 2).get(1));
		} finally {
			// Both tables are given the mixed list; each one drops only the copies it holds.
			server.core().table("asks").removeAll(added);
			server.core().table("reservations").removeAll(added);
		}
	}
}
