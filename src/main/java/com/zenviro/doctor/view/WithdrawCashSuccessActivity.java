/*
 * Shows the result of a withdrawal: the bank and last four card digits from the mAccount extra,
 * and the amount string formatted to two decimals. Every path that finishes the screen broadcasts
 * WITHDRAW_SUCCESS, so the withdrawal screen closes as well.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.MyAccount;

import java.text.DecimalFormat;

/**
 * 提现成功
 */
public class WithdrawCashSuccessActivity extends BaseActivity {

	private Button btn_finish;
	private TextView tv_bank_card;
	private TextView tv_withdraw_amount;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdraw_success);
		setShownTitle(R.string.withdraw_cash);
		// The back icon is hidden, leaving the finish button as the visible way out.
		setBackIconVisibility(false);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);
		tv_withdraw_amount = (TextView) findViewById(R.id.tv_withdraw_amount);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	protected void addListener() {
		btn_finish.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		MyAccount mAccount = (MyAccount) getIntent().getSerializableExtra("mAccount");
		if (mAccount != null && mAccount.getBankcard() != null) {
			tv_bank_card.setText(mAccount.getBankcard().getBank() + "\t尾号" + mAccount.getBankcard().getCardid().substring(mAccount.getBankcard().getCardid().length() - 4, mAccount.getBankcard().getCardid().length()));
		}
		
		String amount = getIntent().getStringExtra("amount");
		// The pattern ##.00 always shows two decimals: 200 becomes 200.00 and 0.5 becomes .50.
		DecimalFormat df=new DecimalFormat("##.00");
		tv_withdraw_amount.setText("￥" + df.format(Double.valueOf(amount)));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		}
	}
	
	@Override
	public void finish() {
		// Sent before super.finish(), so the withdrawal screen closes however this one is left.
		Intent intent = new Intent(WithdrawCashActivity.WITHDRAW_SUCCESS);
		sendBroadcast(intent);
		super.finish();
	}
}
