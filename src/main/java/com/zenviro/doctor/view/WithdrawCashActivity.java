/*
 * Withdraws money from the account passed in as the mAccount extra. processLogic shows the balance
 * in the amount hint and the bank and last four card digits in the label, then registers a
 * receiver. A click validates the amount, and withdrawCash posts it. On status 1 the success
 * screen opens and a separate broadcast carries the new balance; when that screen finishes it
 * sends WITHDRAW_SUCCESS, and the receiver closes this activity.
 */
package com.zenviro.doctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.MyAccount;
import com.zenviro.doctor.util.EditTextUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

public class WithdrawCashActivity extends BaseActivity {

	/**
	 * Sent by WithdrawCashSuccessActivity when it finishes.
	 */
	public static final String WITHDRAW_SUCCESS = "com.zenviro.doctor.withdraw.success";
	private Button btn_withdraw;
	private TextView tv_bank_card;
	EditText et_balance;
	MyAccount mAccount;
	private WithdrawSuccessReceiver mReceiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdraw_cash);
		setShownTitle(R.string.withdraw_cash);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);
		et_balance = (EditText) findViewById(R.id.et_balance);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
	}

	@Override
	protected void addListener() {
		btn_withdraw.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mAccount = (MyAccount) getIntent().getSerializableExtra("mAccount");
		// Every bank card field is checked because the label dereferences bank and cardid; if any
		// is missing, the hint and label keep their layout values.
		if (mAccount != null && mAccount.getBankcard() != null && mAccount.getBankcard().getBank() != null &&
				mAccount.getBankcard().getBranches() != null && mAccount.getBankcard().getCardid() != null &&
				mAccount.getBankcard().getCardpeople() != null) {
			et_balance.setHint("可提现金额" + mAccount.getBalance() + "元");
			// Shows the last four characters of the card id, e.g. 6222000012345678 gives 5678.
			tv_bank_card.setText(mAccount.getBankcard().getBank() + "\n尾号" + mAccount.getBankcard().getCardid().substring(mAccount.getBankcard().getCardid().length() - 4, mAccount.getBankcard().getCardid().length()));
		}
		mReceiver = new WithdrawSuccessReceiver();
		IntentFilter filter = new IntentFilter(WITHDRAW_SUCCESS);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_withdraw:
			// The pattern accepts digits with an optional decimal part or a leading dot, such as
			// 150, 150.5, 150. and .5, and rejects signs and letters.
			if (!EditTextUtils.isEmpty(et_balance) && et_balance.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
				// Range checks in order: not above the balance, at least 100, at most 5000. With a
				// balance of 3000, 4000 fails the first check and 50 fails the second.
				if (!(Double.parseDouble(et_balance.getText().toString().trim()) <= mAccount.getBalance())) {
					UiUtils.showShortToast(this, "提现金额不能多于余额！");
				} else if (!(Double.parseDouble(et_balance.getText().toString().trim()) >= 100)) {
					UiUtils.showShortToast(this, "提现金额大于100！");
				} else if (!(Double.parseDouble(et_balance.getText().toString().trim()) <= 5000)){
					UiUtils.showShortToast(this, "提现金额小于5000！");
				} else {
					withdrawCash();
				}
			} else {
				UiUtils.showShortToast(this, "请输入提现金额！");
			}
			break;
		}
	}
	
	/**
	 * 提现
	 */
	private void withdrawCash() {
		RequestParams params = new RequestParams();
		// The amount is sent with a leading minus sign, so entering 200 posts -200.
		params.put("amount", "-" + et_balance.getText().toString().trim());
		new HttpRequest(this, "https://www.clinic-app.example/service/mobiledoctorAccountWithdraw.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject result) {
				// Only status 1 is acted on; other replies and failures show nothing to the user.
				if (1 == result.optInt("status")) {
					Intent intent = new Intent(WithdrawCashActivity.this, WithdrawCashSuccessActivity.class);
					intent.putExtra("mAccount", mAccount);
					intent.putExtra("amount", et_balance.getText().toString().trim());
					startActivity(intent);
					// This action differs from WITHDRAW_SUCCESS and carries the reply's success
					// field as the new balance string.
					Intent broadCastIntent = new Intent("com.zenviro.doctor.withdraw.success.update");
					broadCastIntent.putExtra("newBalance", result.optString("success"));
					sendBroadcast(broadCastIntent);
				}
			}
			
			@Override
			public void onLoadFailure(String error) {
				LogUtils.log("whw", error);
			}
		}).execute();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver exists only after processLogic has run, hence the null check.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	private class WithdrawSuccessReceiver extends BroadcastReceiver {

		//收到广播时接收到的方法
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WITHDRAW_SUCCESS.equals(intent.getAction())) {
				WithdrawCashActivity.this.finish();
			}
		}
	}
}
