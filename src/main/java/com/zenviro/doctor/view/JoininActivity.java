/*
 * Collects a new doctor's real name, phone, user name and password, then posts them to the
 * registration service. The join button stays disabled until all five fields have text, and
 * afterTextChanged recomputes that after every edit of any field. On tap, onClick runs the checks
 * in a fixed order and shows only the first failure as a toast. When all checks pass,
 * postDataToServer sends the request: a server status of 1 closes the page, and anything else
 * shows the server's error text.
 */
package com.zenviro.doctor.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

/**
 * 注册成为新医生
 */
public class JoininActivity extends BaseActivity implements TextWatcher {

	private EditText et_realname, et_phone, et_username, et_password, et_confirm_password;
	private Button bt_join;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_joinin);
		setShownTitle(R.string.join);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		et_realname = (EditText) findViewById(R.id.et_realname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		bt_join = (Button) findViewById(R.id.bt_join);
	}

	@Override
	protected void addListener() {
		bt_join.setOnClickListener(this);
		// The button starts disabled because no field has text yet; afterTextChanged enables it
		// later.
		bt_join.setEnabled(false);
		et_realname.addTextChangedListener(this);
		et_phone.addTextChangedListener(this);
		et_username.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
		et_confirm_password.addTextChangedListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_join:
			// The password is not trimmed. Leading or trailing spaces count toward the length and
			// are then refused by the space check.
			String password = et_password.getText().toString();
			if (!PhoneUtils.isPhoneNumber(et_phone.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.phone_error);
			} else if (!PhoneUtils.isValidUserName(et_username.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.user_name_error);
			} else if (password.length() < 6 || password.length() > 16) {
				UiUtils.showShortToast(this, "密码6-16个字符");
			} else if (password.contains(" ") || password.contains("　")) {
				UiUtils.showShortToast(this, "密码中不能包含空格！");
			} else if (!password.equals(et_confirm_password.getText().toString())) {
				UiUtils.showShortToast(this, R.string.confirm_password_fail);
			} else {
				postDataToServer();
			}
			break;
		default:
			break;
		}
	}

	private void postDataToServer() {
		RequestParams params = new RequestParams();
		params.put("realname", StringUtils.encode(et_realname.getText().toString().trim()));
		params.put("cellphone", et_phone.getText().toString().trim());
		params.put("docname", et_username.getText().toString().trim());
		// The password is sent exactly as typed, matching the checks above.
		params.put("password", et_password.getText().toString());
		new HttpRequest(this, "https://www.doctor-service.example/service/mobiledoctorregister.do", params, new HttpRequest.OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject object) {
				// optInt gives 0 when "status" is missing, so a reply without it counts as a
				// failure.
				if (1 == object.optInt("status")) {
					UiUtils.showShortToast(JoininActivity.this, R.string.join_success);
					finish();
				} else {
					UiUtils.showShortToast(JoininActivity.this, StringUtils.decode(object.optString("error").trim()));
				}
			}

			@Override
			public void onLoadFailure(String error) {
				UiUtils.showShortToast(JoininActivity.this, R.string.join_failure);
			}
		}).execute();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only emptiness is tested here, so whitespace-only text still enables the button and is
		// left to the checks in onClick.
		bt_join.setEnabled(!TextUtils.isEmpty(et_realname.getText()) && !TextUtils.isEmpty(et_phone.getText())
				&& !TextUtils.isEmpty(et_username.getText()) && !TextUtils.isEmpty(et_password.getText())
				&& !TextUtils.isEmpty(et_confirm_password.getText()));
	}
}
