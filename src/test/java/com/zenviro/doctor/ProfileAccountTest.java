/*
 * Covers the doctor's account screen: balance and bank card, adding and editing the card,
 * withdrawing cash within the balance and limits, paging the account records, and the generic
 * text-input screen. Tests reach the account screen from the me tab and wait for the balance to
 * load. They change the server's account row in place, through account(), to set up cases such as
 * no card or a large balance, then drive the screens and check both the rendered text and the
 * stored account fields.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenviro.doctor.domain.AccountRecord;
import com.zenviro.doctor.view.AddBankCardActivity;
import com.zenviro.doctor.view.InputInfoActivity;
import com.zenviro.doctor.view.MyAccountActivity;
import com.zenviro.doctor.view.MyAccountRecordActivity;
import com.zenviro.doctor.view.WithdrawCashActivity;
import com.zenviro.doctor.view.WithdrawCashSuccessActivity;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** M10 balance and card, M11 adding and editing the card, M12 withdrawing, M13 the records, M14 the input screen. */
public class ProfileAccountTest extends ProfileTestBase {

	static MyAccountActivity myAccount() {
		MyAccountActivity account = open(meTab(), R.id.tv_my_account, MyAccountActivity.class);
		// The balance view is filled in after the account loads, so its text being non-empty marks
		// the load as done.
		waitFor(() -> text(account, R.id.tv_balance).length() > 0);
		return account;
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return next(from, type);
	}

	static JsonObject account() {
		// Returns the server's live account row for doctor 1. Edits made to it, such as removing
		// fields or setting the balance, change what the app loads next.
		return server.core().find("accounts", "docid", 1);
	}

	static void removeCard() {
		// Without these four fields the account screen hides the card view and offers the add-card
		// entry.
		for (String field : new String[] { "bank", "branches", "cardid", "cardpeople" }) {
			account().remove(field);
		}
	}

	@Test
	public void accountShowsTheBalanceAndTheCard() {
		MyAccountActivity account = myAccount();
		assertEquals("￥1280.5", text(account, R.id.tv_balance));
		// The card line is the bank name, a newline, then the last four digits of the card number.
		assertEquals("示例银行\n尾号4567", text(account, R.id.tv_bank_card));
		assertEquals(View.GONE, account.findViewById(R.id.tv_add_bank_card).getVisibility());
	}

	@Test
	public void addsThenEditsTheBankCard() {
		removeCard();
		MyAccountActivity account = myAccount();
		assertEquals(View.GONE, account.findViewById(R.id.tv_bank_card).getVisibility());
		addCard(account);
		assertEquals("招商银行\n尾号8888", text(account, R.id.tv_bank_card));

		AddBankCardActivity edit = open(account, R.id.tv_bank_card, AddBankCardActivity.class);
		assertEquals("6225880012348888", text(edit, R.id.et_card_num));
		// The editor comes pre-filled with the saved card. Saving after changing only the branch
		// shows the same success toast and stores all four fields.
		type(edit, R.id.et_subbranch, "示例市东城支行");
		clickForToast(edit.findViewById(R.id.btn_save), "添加成功！");
		assertEquals(Arrays.asList("招商银行", "示例市东城支行", "6225880012348888", "李明"), Arrays.asList(Core.str(account(), "bank"),
				Core.str(account(), "branches"), Core.str(account(), "cardid"), Core.str(account(), "cardpeople")));
	}

	/** Adds a card through the add-card screen and comes back. */
	static void addCard(MyAccountActivity account) {
		AddBankCardActivity add = open(account, R.id.tv_add_bank_card, AddBankCardActivity.class);
		type(add, R.id.et_bank, "招商银行");
		type(add, R.id.et_subbranch, "示例市分行");
		type(add, R.id.et_card_num, "6225880012348888");
		type(add, R.id.et_card_owner, "李明");
		clickForToast(add.findViewById(R.id.btn_save), "添加成功！");
		// Returns to the account screen, which must show the new card without being reopened.
		back(account, add);
	}

	@Test
	@Config(qualifiers = "de")
	public void balanceShowsWhereTheDecimalSeparatorIsAComma() {
		assertEquals("￥1280.5", text(myAccount(), R.id.tv_balance));
	}

	@Test
	public void aCardAddedWhileTheAccountCouldNotLoadIsShown() throws Exception {
		login("doctor01");
		ActivityController<MyAccountActivity> shown = Robolectric.buildActivity(MyAccountActivity.class);
		// The account screen is set up with the network off and the test waits until no dialog is
		// still showing. The card added afterwards online must still appear on that screen.
		offline(() -> {
			shown.setup();
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		});
		MyAccountActivity account = shown.get();
		addCard(account);
		assertEquals("招商银行\n尾号8888", text(account, R.id.tv_bank_card));
	}

	@Test
	public void withdrawingWithoutACardAsksForOne() {
		removeCard();
		MyAccountActivity account = myAccount();
		account.findViewById(R.id.ll_withdraw_cash).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no card, withdrawing shows the custom dialog, and its positive button opens the
		// add-card screen.
		assertEquals("请添加银行卡！", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		dialog.findViewById(R.id.bt_dialog_positive).performClick();
		next(account, AddBankCardActivity.class);
	}

	@Test
	public void withdrawsCashTheBalanceDropsAndARecordAppears() {
		MyAccountActivity account = myAccount();
		WithdrawCashActivity withdraw = open(account, R.id.ll_withdraw_cash, WithdrawCashActivity.class);
		assertEquals("可提现金额1280.5元", ((EditText) withdraw.findViewById(R.id.et_balance)).getHint().toString());
		// Withdrawing 500 from 1280.5 leaves 780.5. The success screen shows the amount with two
		// decimals, and the card with a tab rather than a newline.
		type(withdraw, R.id.et_balance, "500");
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		WithdrawCashSuccessActivity done = nextOnceStarted(withdraw, WithdrawCashSuccessActivity.class);
		assertEquals(Arrays.asList("示例银行\t尾号4567", "￥500.00"),
				Arrays.asList(text(done, R.id.tv_bank_card), text(done, R.id.tv_withdraw_amount)));
		idle(100);
		assertEquals("￥780.5", text(account, R.id.tv_balance));
		done.findViewById(R.id.btn_finish).performClick();
		idle(100);
		assertTrue(withdraw.isFinishing());

		MyAccountRecordActivity records = open(account, R.id.ll_account_record, MyAccountRecordActivity.class);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.ptrl_account_record)).getRefreshableView();
		// One header row plus two records: the fixture record and the new withdrawal, which comes
		// first with cost -500 and status 1.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2);
		AccountRecord newest = (AccountRecord) list.getAdapter().getItem(1);
		assertEquals(Arrays.asList("提现", "-500", 1), Arrays.asList(newest.getSubject(), newest.getCost(), newest.getStatus()));
	}

	@Test
	public void withdrawalStaysWithinTheBalanceAndTheLimits() {
		// A balance of 9000 keeps the balance check from hiding the limit checks. 9500 exceeds the
		// balance, 50 is too small and 6000 is above the upper limit.
		account().addProperty("balance", "9000.00");
		WithdrawCashActivity withdraw = open(myAccount(), R.id.ll_withdraw_cash, WithdrawCashActivity.class);
		View button = withdraw.findViewById(R.id.btn_withdraw);
		clickForToast(button, "请输入提现金额！");
		type(withdraw, R.id.et_balance, "9500");
		clickForToast(button, "提现金额不能多于余额！");
		type(withdraw, R.id.et_balance, "50");
		clickForToast(button, "提现金额大于100！");
		type(withdraw, R.id.et_balance, "6000");
		clickForToast(button, "提现金额小于5000！");
		// A lone "." is not an amount and gets the same toast as an empty field. After all the
		// refused attempts the stored balance is still unchanged.
		type(withdraw, R.id.et_balance, ".");
		clickForToast(button, "请输入提现金额！");
		assertEquals("9000.00", Core.str(account(), "balance"));
	}

	@Test
	public void recordsShowIncomeAndPullingLoadsTheNextPage() {
		// Seeds 11 records with ids 2 to 12. Together with the fixture record that makes 12, so
		// the first page of 10 leaves 2 for the next load.
		for (int i = 2; i <= 12; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("id", i);
			r.addProperty("docid", 1);
			r.addProperty("subject", "提现");
			r.addProperty("finish_time", "2024-04-" + (10 + i) + " 09:00:00");
			r.addProperty("status", 0);
			r.addProperty("cost", "-100");
			server.core().table("accountrecords").add(r);
		}
		MyAccountRecordActivity records = open(myAccount(), R.id.ll_account_record, MyAccountRecordActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.ptrl_account_record);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 1 + 10);
		idle(100);
		// Child 1 is the first record after the header, the fixture income, shown with a plus sign
		// and two decimals.
		assertEquals(Arrays.asList("预约诊金", "+200.00"), Arrays.asList(texts(list.getChildAt(1)).get(0), texts(list.getChildAt(1)).get(2)));

		long t = SystemClock.uptimeMillis();
		// A single downward drag of 590 px from near the top loads the remaining two records,
		// taking the adapter from 11 entries to 13.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(() -> list.getAdapter().getCount() == 1 + 12);
	}

	@Test
	public void inputScreenReturnsTheTypedText() {
		InputInfoActivity input = launch(InputInfoActivity.class, new Intent().putExtra("info", "请输入备注"));
		assertEquals("请输入备注", text(input, R.id.tv_title));
		assertEquals("请输入备注", ((EditText) input.findViewById(R.id.et_content)).getHint().toString());
		// The surrounding spaces are typed on purpose, because the returned text must come back
		// trimmed.
		type(input, R.id.et_content, " 周三下午出诊 ");
		titleRight(input).performClick();
		assertTrue(input.isFinishing());
		// The screen finishes with result code 0 and still carries the trimmed text in the
		// "result" extra.
		assertEquals(0, shadowOf(input).getResultCode());
		assertEquals("周三下午出诊", shadowOf(input).getResultIntent().getStringExtra("result"));
	}
}
