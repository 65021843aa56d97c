/*
 * Shows the account balance and bound bank card, and routes to the withdrawal, transaction record
 * and add/edit card screens. processLogic registers a receiver for BALANCE_UPDATE broadcasts and
 * then fetches the account from the server. The parsed MyAccount is kept in mAccount and shared by
 * the card text, the withdraw check, onActivityResult and the receiver. A card counts as bound
 * only when its bank, branch, card number and holder are all non-empty; otherwise the add-card
 * prompt stays visible.
 */
package com.zenviro.doctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.BankCard;
import com.zenviro.doctor.domain.MyAccount;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

/**
 * 我的账户
 * 
 */
public class MyAccountActivity extends BaseActivity {
	/**
	 * The add and edit request codes are not told apart when a result comes back; both take the
	 * same path in onActivityResult.
	 */
	private final static int ADD_BANK_CARD = 100;
	private final static int EDIT_BANK_CARD = 101;
	/**
	 * Senders of this action must put the new balance in a String extra named "newBalance".
	 */
	public final static String BALANCE_UPDATE = "com.zenviro.doctor.withdraw.success.update";
	MyAccount mAccount;

	TextView tv_balance;
	private LinearLayout ll_withdraw_cash;
	private LinearLayout ll_account_record;
	TextView tv_add_bank_card;
	TextView tv_bank_card;

	/**
	 * Created and registered in processLogic and unregistered in onDestroy, so it lives exactly as
	 * long as the activity.
	 */
	private BalanceUpdateReceiver mReceiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_account);
		setRightTextVisibility(false);
		setShownTitle(R.string.my_account);
	}

	@Override
	protected void findViews() {
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		ll_withdraw_cash = (LinearLayout) findViewById(R.id.ll_withdraw_cash);
		ll_account_record = (LinearLayout) findViewById(R.id.ll_account_record);

		tv_add_bank_card = (TextView) findViewById(R.id.tv_add_bank_card);
		tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);

	}

	@Override
	protected void addListener() {
		ll_withdraw_cash.setOnClickListener(this);
		ll_account_record.setOnClickListener(this);

		tv_add_bank_card.setOnClickListener(this);
		tv_bank_card.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mReceiver = new BalanceUpdateReceiver();
		registerReceiver(mReceiver, new IntentFilter(
				MyAccountActivity.BALANCE_UPDATE));
		getMyAccountInfo();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 获取我的账户信息，银行卡、余额
	 */
	private void getMyAccountInfo() {
		new HttpRequest(this, "https://www.medapp.example/app/mobilemyAccount.do", null,
				new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject response) {
						// Only status 1 updates the screen; any other status leaves the views
						// unchanged and shows no message.
						if (1 == response.optInt("status")) {
							JSONObject success = response
									.optJSONObject("success");
							Gson gson = new Gson();
							// Gson maps the fields of the "success" object onto MyAccount, which
							// from then on backs every other handler.
							mAccount = gson.fromJson(success.toString(),
									MyAccount.class);
							if (mAccount.getBankcard() != null
									&& !TextUtils.isEmpty(mAccount
											.getBankcard().getBank())
									&& !TextUtils.isEmpty(mAccount
											.getBankcard().getBranches())
									&& !TextUtils.isEmpty(mAccount
											.getBankcard().getCardid())
									&& !TextUtils.isEmpty(mAccount
											.getBankcard().getCardpeople())) {
								tv_add_bank_card.setVisibility(View.GONE);
								tv_bank_card.setVisibility(View.VISIBLE);
								// Shows the bank name, a new line, "尾号" and the last four
								// characters of the card number; for example, "6222020000001234"
								// gives substring(12, 16), which is "1234".
								tv_bank_card
										.setText(mAccount.getBankcard()
												.getBank()
												+ "\n尾号"
												+ mAccount
														.getBankcard()
														.getCardid()
														.substring(
																mAccount.getBankcard()
																		.getCardid()
																		.length() - 4,
																mAccount.getBankcard()
																		.getCardid()
																		.length()));
							}
							// The balance is shown as the double's string form, so 1200.5 appears
							// as "￥1200.5".
							tv_balance.setText("￥" + mAccount.getBalance());
						}

					}

					@Override
					public void onLoadFailure(String errorMsg) {
						// Failures are only logged, so the balance and card views keep their
						// layout defaults.
						LogUtils.log(errorMsg.toString());
					}
				}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 200 together with a non-null Intent is treated as a saved card.
		if (resultCode == 200 && data != null) {
			tv_add_bank_card.setVisibility(View.GONE);
			tv_bank_card.setVisibility(View.VISIBLE);
			// If the account request has not finished yet, an empty MyAccount is created so the
			// returned card can still be stored.
			if (mAccount == null) {
				mAccount = new MyAccount();
			}
			mAccount.setBankcard((BankCard) data
					.getSerializableExtra("bankCard"));
			tv_bank_card.setText(mAccount.getBankcard().getBank()
					+ "\n尾号"
					+ mAccount
							.getBankcard()
							.getCardid()
							.substring(
									mAccount.getBankcard().getCardid().length() - 4,
									mAccount.getBankcard().getCardid()
											.length()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_withdraw_cash:
			withdrawCash();
			break;
		case R.id.ll_account_record:
			Intent intent = new Intent(this, MyAccountRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_add_bank_card:
			Intent addCardIntent = new Intent(this, AddBankCardActivity.class);
			startActivityForResult(addCardIntent, ADD_BANK_CARD);
			break;
		case R.id.tv_bank_card:
			Intent editCardIntent = new Intent(this, AddBankCardActivity.class);
			// The edit screen receives the current card under the key "bankCard", the same key
			// used to read it back in onActivityResult.
			editCardIntent.putExtra("bankCard", mAccount.getBankcard());
			startActivityForResult(editCardIntent, EDIT_BANK_CARD);
			break;
		}
	}

	/**
	 * 去提现页面，如果没有银行卡，显示请添加银行卡
	 */
	private void withdrawCash() {
		// Uses the same four-field rule as the display code, so a card that is shown also passes
		// this check.
		if (mAccount == null
				|| mAccount.getBankcard() == null
				|| TextUtils.isEmpty(mAccount.getBankcard().getBank())
				|| TextUtils.isEmpty(mAccount.getBankcard().getBranches())
				|| TextUtils.isEmpty(mAccount.getBankcard().getCardid())
				|| TextUtils.isEmpty(mAccount.getBankcard().getCardpeople())) {
			// Confirming the dialog opens the add-card screen with ADD_BANK_CARD; the null
			// negative listener means cancelling does nothing.
			UiUtils.showConfirmDialog(this, null, "请添加银行卡！",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent addCardIntent = new Intent(
									MyAccountActivity.this,
									AddBankCardActivity.class);
							startActivityForResult(addCardIntent,
									ADD_BANK_CARD);
						}
					}, null);
		} else {
			Intent intent = new Intent(this, WithdrawCashActivity.class);
			// The withdrawal screen receives the whole account object under "mAccount".
			intent.putExtra("mAccount", mAccount);
			startActivity(intent);
		}

	}

	// 提现成功后更新账户余额
	private class BalanceUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this action.
			if (BALANCE_UPDATE.equals(intent.getAction())) {
				String newBalance = intent.getStringExtra("newBalance");
				if (null != newBalance) {
					// The string is parsed with Double.valueOf, so "850.00" becomes 850.0 and is
					// displayed as "￥850.0".
					mAccount.setBalance(Double.valueOf(newBalance));
					tv_balance.setText("￥" + mAccount.getBalance());
				}
			}
		}
	}

}
