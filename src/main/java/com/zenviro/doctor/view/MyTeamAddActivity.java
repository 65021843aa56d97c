/*
 * Collects a real name, phone, username and password for a new team doctor and posts them to the
 * server. The add button is enabled only while all four fields hold text, and a click first checks
 * the phone and username with PhoneUtils. On status 1 it builds a DocInfo from the returned docid
 * and the entered name and sets it as the result read by MyTeamActivity. It then offers to send an
 * invitation text that carries the login details, and either dialog button finishes the activity.
 */
package com.zenviro.doctor.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.DocInfo;
import com.zenviro.doctor.domain.Territory;
import com.zenviro.doctor.domain.WorkingPosition;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyTeamAddActivity extends BaseActivity implements TextWatcher{

	private Button bt_add;
	private EditText et_username;
	private EditText et_phone;
	EditText et_realname;
	private EditText et_password;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_team_add);
		setShownTitle(R.string.add_team_doc);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		et_realname = (EditText) findViewById(R.id.et_realname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_add = (Button) findViewById(R.id.bt_add);
	}
	
	@Override
	protected void addListener() {
		bt_add.setOnClickListener(this);
		// Starts disabled; afterTextChanged turns it on once every field has text.
		bt_add.setEnabled(false);
		// One watcher serves all four fields, and every edit checks all four fields again.
		et_realname.addTextChangedListener(this);
		et_phone.addTextChangedListener(this);
		et_username.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
	}
	
	

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add:
			// The phone is checked before the username; the first failed check shows its toast and
			// returns, so nothing is sent.
			if (!PhoneUtils.isPhoneNumber(et_phone.getText().toString().trim())) {
				UiUtils.showShortToast(MyTeamAddActivity.this,
						R.string.phone_error);
				return;
			}
			
			if (!PhoneUtils.isValidUserName(et_username.getText().toString()
					.trim())) {
				UiUtils.showShortToast(MyTeamAddActivity.this,
						R.string.user_name_error);
				return;
			}
			postDataToServer();
			break;
		default:
			break;
		}
	}
	

	private void postDataToServer() {
		RequestParams params = new RequestParams();
		// The real name goes out under "teamName"; every value is trimmed and passed through
		// StringUtils.encode.
		params.put("teamName", StringUtils.encode(et_realname.getText().toString().trim()));
		params.put("tel", StringUtils.encode(et_phone.getText().toString().trim()));
		params.put("userName", StringUtils.encode(et_username.getText().toString().trim()));
		params.put("pass", StringUtils.encode(et_password.getText().toString().trim()));
		String url = "https://www.medteam.example/app/mobileaddteamdoctor.do";
		HttpRequest request = new HttpRequest(this, url, params, new OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject response) {
				int status = response.optInt("status");
				if(1 == status){
					// The new doctor's id is read from the object under "success".
					int docid = response.optJSONObject("success").optInt("docid");
					Intent data = new Intent();
					DocInfo info = new DocInfo();
					info.setDocid(docid);
					// The reply carries only the docid, so the rest of the DocInfo comes from the
					// form or from empty values: dockey 0, no territories and a blank working
					// position.
					info.setDockey(0);
					info.setRealname(et_realname.getText().toString().trim());
					info.setTerritory(new ArrayList<Territory>());
					info.setWorkingPosition(new WorkingPosition());
					data.putExtra("docInfo", info);
					// The result is set before the dialog appears, so it reaches MyTeamActivity
					// whichever button finishes the activity.
					setResult(23, data);
					showMessageDialog();
					return;
				}
				String error = response.optString("error");
				// Only this exact server error text gets the "already added" toast; any other
				// error gets the generic failure message.
				if("Cellphone has been registered!".equals(error)){
					UiUtils.showShortToast(MyTeamAddActivity.this, "该号码已经被添加过！");
				}else {
					UiUtils.showShortToast(MyTeamAddActivity.this, R.string.add_failed_useris);
				}
			}
			
			@Override  
			public void onLoadFailure(String message) {
				UiUtils.showShortToast(MyTeamAddActivity.this, R.string.get_data_failure);
			}
		});
		request.execute();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty does not trim, so a field holding only spaces still counts as filled
		// here.
		if(!TextUtils.isEmpty(et_realname.getText()) 
				&& !TextUtils.isEmpty(et_phone.getText())
				&& !TextUtils.isEmpty(et_username.getText())
				&& !TextUtils.isEmpty(et_password.getText())){
			bt_add.setEnabled(true);
		}else {
			bt_add.setEnabled(false);
		}
	}
	
	
	

	final void showMessageDialog() {
		// The stored doctor name is passed through StringUtils.decode before it is put into the
		// invitation text.
		final String docname = sharedPreferencesUtil.get("docname", String.class);
		// The text carries the username and password exactly as they are sent in postDataToServer,
		// trimmed.
		final String message = "    我是"+StringUtils.decode(docname)+"医生，我正在使用康途医生手机APP，" +
				"邀请您加入我的团队www.medteam.example，用户名："+et_username.getText().toString().trim() +
				"密码："+et_password.getText().toString().trim();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sms_alert);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text request is started and the activity finishes right away, without
				// waiting for the reply.
				postForSendMessage(message);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	final void postForSendMessage(String message){
		RequestParams params = new RequestParams();
		// The phone number is sent as typed and trimmed, while the message content is encoded.
		params.put("cellphone", et_phone.getText().toString().trim());
		params.put("messagecontent", StringUtils.encode(message));
		String url = "https://www.medteam.example/app/mobilesendteamdoctorsms.do";
		HttpRequest request = new HttpRequest(this, url, params, new OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject response) {
				int status = response.optInt("status");
				// A reply with any status other than 1 shows nothing.
				if(1 == status){
					UiUtils.showShortToast(MyTeamAddActivity.this, R.string.send_success);
				} 
			}
			
			@Override
			public void onLoadFailure(String message) {
				UiUtils.showShortToast(MyTeamAddActivity.this, R.string.get_data_failure);
			}
		});
		request.execute();
	}
}
