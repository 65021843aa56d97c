/*
 * Form for entering a bank card's bank, branch, card number and owner. If the launching intent
 * carries a BankCard, the fields are pre-filled from it. Save posts the four fields to the
 * edit-bank-account endpoint. On status 1 the returned success object is parsed into a BankCard
 * and handed back with result code 200 before the page closes. Any other reply, and any request
 * failure, shows the same failure toast and keeps the form open.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.BankCard;

import org.json.JSONObject;

/**
 * 新增银行卡页面
 * 
 *
 */
public class AddBankCardActivity extends BaseActivity{

	private EditText et_bank;
	private EditText et_subbranch;
	private EditText et_card_num;
	private EditText et_card_owner;
	private Button btn_save;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_bank_card);
		setShownTitle(R.string.add_bank_card);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		et_bank = (EditText) findViewById(R.id.et_bank);
		et_subbranch = (EditText) findViewById(R.id.et_subbranch);
		et_card_num = (EditText) findViewById(R.id.et_card_num);
		et_card_owner = (EditText) findViewById(R.id.et_card_owner);
		btn_save = (Button) findViewById(R.id.btn_save);
		
	}

	@Override
	protected void addListener() {
		btn_save.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The bankCard extra is optional. When it is absent the fields stay empty and the form is
		// used to add a new card.
		BankCard bankCard = (BankCard) getIntent().getSerializableExtra("bankCard");
		if(bankCard != null){
			et_bank.setText(bankCard.getBank());
			et_subbranch.setText(bankCard.getBranches());
			et_card_num.setText(bankCard.getCardid());
			et_card_owner.setText(bankCard.getCardpeople());
		}
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first, and only btn_save is handled here.
		super.onClick(v);
		
		switch(v.getId()){
		case R.id.btn_save:
			addBankCard();
			break;
		}
		
		
	}

	private void addBankCard() {
		RequestParams params = new RequestParams();
		// Bank, branch and owner are passed through StringUtils.encode, while the card number is
		// sent only trimmed.
		params.put("bank", StringUtils.encode(et_bank.getText().toString().trim()));
		params.put("branches", StringUtils.encode(et_subbranch.getText().toString().trim()));
		params.put("cardid", et_card_num.getText().toString().trim());
		params.put("cardpeople", StringUtils.encode(et_card_owner.getText().toString().trim()));
		
		new HttpRequest(this, "https://www.app.example/app/mobileeditBankCount.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				if (1 == jsonObject.optInt("status")) {
					UiUtils.showShortToast(AddBankCardActivity.this, "添加成功！");
					Intent data = new Intent();
					// The success field is read as a string and parsed with Gson. The card is
					// returned under the same bankCard key that processLogic reads, so the caller
					// can pass it straight back in.
					data.putExtra("bankCard", new Gson().fromJson(jsonObject.optString("success"), BankCard.class));
					// The calling screen must check for result code 200 to pick up the saved card.
					setResult(200, data );
					finish();
				}else {
					UiUtils.showShortToast(AddBankCardActivity.this, "添加失败，请稍候重试！");
				}
			}
			
			@Override
			public void onLoadFailure(String response) {
				UiUtils.showShortToast(AddBankCardActivity.this, "添加失败，请稍候重试！");
			}
		}).execute();
		
		
		
	}
	
	

}
