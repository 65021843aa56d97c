/*
 * Form for creating or editing one outcall time-slot setting, made up of a fee, a number of people
 * picked from a wheel popup, and an address chosen on OutcallSettingAddressActivity. The "id"
 * extra decides the mode: -1 means a new setting, and any other value prefills the form from the
 * "reserveTimeSlot" extra and shows the delete text on the right. The date and time extras are
 * passed through to the server unchanged. A successful save returns the server's slot with result
 * code 1258, a successful delete returns the deleted id with 856, and both then finish.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ReserveTimeSlot;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.BaseWheelViewPopupWindow;
import com.zenviro.doctor.view.ui.PersonNumPopupWindow;

import org.json.JSONObject;

public class OutcallSettingPostActivity extends BaseActivity implements BaseWheelViewPopupWindow.OnWheelViewSelectedListener {
	public static final int CHOICE_ADDRESS = 753;

	private TextView tv_area;
	private Button bt_confirm;
	EditText et_fee;
	TextView tv_person_num;
	PersonNumPopupWindow personNumPop;
	private String date;
	private String time;
	/**
	 * -1 marks a new setting, and any other value is the server id of the setting being edited.
	 */
	private int id = -1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_out_call_setting_post);
		setShownTitle(R.string.outcall_setting);
		setRightText(R.string.delete);
	}
	
	@Override
	protected void findViews() {
		et_fee = (EditText) findViewById(R.id.et_fee);
		tv_person_num = (TextView) findViewById(R.id.tv_person_num);
		tv_area = (TextView) findViewById(R.id.tv_area);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
	}

	@Override
	protected void addListener() {
		tv_person_num.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		personNumPop = new PersonNumPopupWindow(this);
		personNumPop.setListener(this);
		// Defaults are set before getDataFromLastActivity, so an edited setting's values replace
		// them.
		tv_person_num.setText("1人");
		et_fee.setText("200");
		getDataFromLastActivity();
		// Runs after the intent is read, so the cursor lands at the end of whichever fee is
		// finally shown.
		et_fee.setSelection(et_fee.getText().toString().length());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UiUtils.showKeyboard(et_fee);
			}
		}, 300);
		
	}

	/**
	 * 从上个activity获取数据
	 */
	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		id = intent.getIntExtra("id", -1);
		date = intent.getStringExtra("date");
		time = intent.getStringExtra("time");
		// The delete text is hidden by default and shown again below only when editing.
		setRightTextVisibility(false);
		if (id != -1) {
			ReserveTimeSlot timeSlot = (ReserveTimeSlot) intent.getSerializableExtra("reserveTimeSlot");
			tv_area.setText(timeSlot.getAddress());
			// Uses the same one-character suffix that postDataForServer strips before sending the
			// count.
			tv_person_num.setText(timeSlot.getTotal() + "人");
			et_fee.setText(String.valueOf(timeSlot.getCost()));
			setRightTextVisibility(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		UiUtils.hideKeyboard(this);
		// Before any click is handled, a fee of zero or less is reset to 200. For example, "0" or
		// "-5" becomes "200", while an empty fee is left for the confirm check.
		if (!TextUtils.isEmpty(et_fee.getText().toString().trim()) && Integer.parseInt(et_fee.getText().toString().trim()) <= 0) {
			et_fee.setText("200");
		}
		switch (v.getId()) {
		case R.id.tv_person_num:			
			personNumPop.showAtLocation(findViewById(R.id.rl_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_person_num.getText().toString())) {
				new Handler().postDelayed(new Runnable() {					
					@Override
					public void run() {
						personNumPop.setShowKey(tv_person_num.getText().toString());
					}
				}, 300);
			}
			break;
		case R.id.tv_area:
			Intent intent = new Intent(this, OutcallSettingAddressActivity.class);
			// The current address is passed so the address screen can preselect the matching row.
			if (!TextUtils.isEmpty(tv_area.getText().toString().trim())) {
				intent.putExtra("address", tv_area.getText().toString().trim());
			}
			startActivityForResult(intent, CHOICE_ADDRESS);
			break;
		case R.id.bt_confirm:
			// Checks run in the order fee, people, address. The first empty field shows a toast
			// and nothing is posted.
			if (TextUtils.isEmpty(et_fee.getText().toString().trim())) {
				UiUtils.showShortToast(this, "费用为空");
				break;
			}
			if (TextUtils.isEmpty(tv_person_num.getText().toString().trim())) {
				UiUtils.showShortToast(this, "人数为空");
				break;
			}
			if (TextUtils.isEmpty(tv_area.getText().toString().trim())) {
				UiUtils.showShortToast(this, "地址为空");
				break;
			}
			postDataForServer();
			break;
		case R.id.tv_right:
			if (id != -1) {
				postToServerForDelete();
			}
			break;
		}
	}
	
	/**
	 * 只是上传数据，不管是添加还是修改。将数据提交给服务器
	 */
	public void postDataForServer() {
		RequestParams params = new RequestParams();
		// The id is sent only when editing, so the same endpoint creates a setting when it is
		// absent.
		if (id != -1) {
			params.put("id", String.valueOf(id));
		}
		params.put("address", StringUtils.encode(tv_area.getText().toString().trim()));
		String total = tv_person_num.getText().toString().trim();
		// Drops the last character, the suffix, so "3人" is sent as "3".
		params.put("total", total.substring(0, total.length() - 1));
		params.put("date", date);
		params.put("time", time);
		params.put("cost", et_fee.getText().toString().trim());
		new HttpRequest(OutcallSettingPostActivity.this, "https://www.doctor-service.example/app/mobileAddAskSet.do", params, new OnLoadListener() {		
			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				if (jsonObject.optInt("status") == 1) {
					Gson gson = new Gson();
					String jsonString = jsonObject.optString("success");
					// The "success" field holds the saved slot as JSON, which is handed back to
					// the caller whole.
					ReserveTimeSlot timeSlot = gson.fromJson(jsonString, ReserveTimeSlot.class);
					Intent intent = new Intent();
					intent.putExtra("reserveTimeSlot", timeSlot);
					setResult(1258, intent);
					finish();
				} else {
					LogUtils.debug("OutcallSettingPostActivity", jsonObject.toString());
				}
			}
			
			@Override
			public void onLoadFailure(String strError) {
				LogUtils.debug("OutcallSettingPostActivity", strError.toString());
			}
		}).execute();
	}
	
	/**
	 * 删除该条时间段设置
	 */
	public void postToServerForDelete() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		new HttpRequest(OutcallSettingPostActivity.this, "https://www.doctor-service.example/app/mobileDelAskSet.do", params, new OnLoadListener() {			
			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				if (jsonObject.optInt("status") == 1) {
					// The server echoes the deleted id in "success", and that value is what the
					// caller receives as "deleteId".
					int deleteId= jsonObject.optInt("success");
					Intent intent = new Intent();
					intent.putExtra("deleteId", deleteId);
					setResult(856, intent);
					finish();
				} else {
					LogUtils.debug("OutcallSettingPostActivity", jsonObject.toString());
				}
			}
			
			@Override
			public void onLoadFailure(String strError) {
				LogUtils.debug("OutcallSettingPostActivity", String.valueOf(strError));				
			}
		}).execute();
	}
	
	@Override
	public void onWheelViewSelected(String value) {
		// The text is shown as-is, and postDataForServer later drops its last character as the
		// suffix.
		tv_person_num.setText(value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
			case CHOICE_ADDRESS:
				// The address screen supplies data only when it had a selection, so backing out
				// without one leaves this field unchanged.
				String newAddress = data.getStringExtra("address");
				tv_area.setText(newAddress);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
