/*
 * Logs a doctor in and stores the returned token and profile in shared preferences, or skips the
 * form when a username and password are already stored. processLogic saves the device id and reads
 * the privacy code before calling autoLogin, so enterMain sees both. After a successful login the
 * credentials and profile fields are saved, then enterMain resumes push. It opens either the
 * app-lock screen, when a four-character privacy code exists, or the main screen, and finishes
 * this activity in both cases. onResume stops push while this screen is shown. Text watchers keep
 * the login button enabled only while both fields hold text.
 */
package com.zenviro.doctor.view;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.LoginData;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button bt_login;
	private EditText et_username;
	EditText et_password;
	private TextView tv_join, tv_forgetpass;
	/**
	 * Device id read back from preferences in autoLogin and sent as the imei parameter of every
	 * login request.
	 */
	private String imei;
	/**
	 * Stored privacy code; enterMain treats only a value of exactly four characters as set.
	 */
	private String privacy;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
		setBackIconVisibility(false);
		setRightTextVisibility(false);
		setShownTitle(R.string.login_zenviro);
	}

	@Override
	protected void findViews() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_join = (TextView) findViewById(R.id.tv_join);
		tv_forgetpass = (TextView) findViewById(R.id.tv_forgetpass);
	}

	@Override
	protected void addListener() {
		bt_login.setOnClickListener(this);
		tv_join.setOnClickListener(this);
		tv_forgetpass.setOnClickListener(this);
		// 添加edittext监听器
		editTextChangeListener();
	}

	@Override
	protected void processLogic() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Written before autoLogin runs, because autoLogin reads this key back into imei.
		sharedPreferencesUtil.put("imei", telephonyManager.getDeviceId());
		privacy = sharedPreferencesUtil.get("privacy", String.class);
		autoLogin();
	}

	/**
	 * 如果已保存用户名和密码，直接进入主界面
	 */
	private void autoLogin() {
		String username = sharedPreferencesUtil.get("loginname", String.class);
		String password = sharedPreferencesUtil.get("password", String.class);
		imei = sharedPreferencesUtil.get("imei", String.class);
		// Both stored values must be non-null; saveLoginInfo writes them together after a
		// successful login.
		if (username != null && password != null) {
			enterMain();
		}
	}

	final void enterMain() {
		// 已有登录的医生，恢复推送
		JPushInterface.resumePush(getApplicationContext());
		// A four-character code routes through the lock screen, which receives the code and type
		// 4; any other value, null included, goes straight to the main screen.
		if(null!=privacy && privacy.length()==4){
			Intent intent = new Intent(LoginActivity.this,AppLockInputActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("password", privacy);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_join:
			startActivity(new Intent(this, JoininActivity.class));
			break;
		case R.id.bt_login:
			UiUtils.hideKeyboard(LoginActivity.this);
			loginToServer();
			break;
		case R.id.tv_forgetpass:
			startActivity(new Intent(this, ResetPassWordActivity.class));
			break;
		default:
			break;
		}
	}

	private void loginToServer() {
		// Only opens the network settings when offline; the login attempt goes ahead either way.
		checkNet();
		// Trimmed values are both sent and saved, so stored credentials never carry surrounding
		// spaces.
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			final RequestParams params = new RequestParams();
			params.put("imei", imei);
			params.put("docname", username);
			params.put("password", password);
			params.put("cip", "203.0.113.10");
			params.put("sysinfo", "Android");
			final HttpRequest request = new HttpRequest(this, "https://www.doctor-service.example/service/mobiledoctorlogin.do", params, new HttpRequest.OnLoadListener() {
				@Override
				public void onLoadSuccess(JSONObject object) {
					// Status 1 marks success; any other status shows an error and clears the
					// password field. The token and profile are saved only when a success object
					// is present, while enterMain runs for any status 1 response.
					if (1 == object.optInt("status")) {
						JSONObject success = object.optJSONObject("success");
						if (null != success) {
							sharedPreferencesUtil.put("token", success.optString("token"));
							JSONObject data = success.optJSONObject("data");
							LoginData loginData = new Gson().fromJson(data.toString(), LoginData.class);
							// save data
							saveLoginInfo(username, password, loginData);
						}
						enterMain();

					} else { // login failed
						// The fixed "user or pass error" text maps to a local wrong-credentials
						// toast; any other error text is passed through StringUtils.decode before
						// it is shown.
						if ("user or pass error".equals(object.optString("error").trim()))
							UiUtils.showShortToast(getBaseContext(), "用户名或密码错误！");
						else
							UiUtils.showShortToast(getBaseContext(), StringUtils.decode(object.optString("error").trim()));

						et_password.setText("");// clear password
					}
				}

				@Override
				public void onLoadFailure(String error) {
					UiUtils.showShortToast(getBaseContext(), R.string.login_failure);
				}
			});
			request.execute();
		} else
			UiUtils.showShortToast(getBaseContext(), R.string.user_pass_not_empty);
	}

	private void checkNet() {
		if (!StringUtils.isNetworkAvailable(this)) {
			StringUtils.openNetworkSettings(this);
		}
	}

	/**
	 * Writes the entered credentials that autoLogin checks on later launches, and each LoginData
	 * field under its own preference key.
	 */
	final void saveLoginInfo(String userName, String password, LoginData loginData) {
		sharedPreferencesUtil.put("loginname", userName);
		sharedPreferencesUtil.put("password", password);
		sharedPreferencesUtil.put("docid", loginData.getDocid());
		sharedPreferencesUtil.put("appid", loginData.getAppid());
		sharedPreferencesUtil.put("docname", loginData.getDocname());
		sharedPreferencesUtil.put("avator", loginData.getAvator());
		sharedPreferencesUtil.put("detaildepartment", loginData.getDetaildepartment());
		sharedPreferencesUtil.put("hospital", loginData.getHospital());
		sharedPreferencesUtil.put("dockey", loginData.getDockey());
	}

	// edittext监听器
	private void editTextChangeListener() {
		// Disabled at start because both fields are empty; EditTextWatcher enables it once both
		// hold text.
		bt_login.setEnabled(false);
		et_username.addTextChangedListener(new EditTextWatcher());
		et_password.addTextChangedListener(new EditTextWatcher());
	}

	// edittext监听器
	private class EditTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(et_username.getText()) || TextUtils.isEmpty(et_password.getText()))
				bt_login.setEnabled(false);
			else
				bt_login.setEnabled(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Push is stopped whenever this screen comes to the foreground; enterMain resumes it
		// before leaving.
		JPushInterface.stopPush(getApplicationContext());
		super.onResume();
	}

}
