/*
 * Lets a signed-in user change their password. Three masked fields share one text watcher that
 * enables the confirm button once all hold non-blank text. A click runs local checks against the
 * stored password and the length and space rules, then postDataToServer compares the confirmation
 * and posts all three values. On a server success loginOut resets push registration, sends the
 * quit broadcast, clears preferences except appid and privacy, and opens LoginActivity.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements TextWatcher {
	private EditText et_original_pass;
	EditText et_new_pass;
	private EditText et_confirm_pass;
	private Button btn_confirm;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_update_pass);
		setShownTitle(R.string.updatepass);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		et_original_pass = (EditText) findViewById(R.id.et_original_pass);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_confirm_pass = (EditText) findViewById(R.id.et_confirm_pass);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	protected void addListener() {
		btn_confirm.setOnClickListener(this);
		et_original_pass.addTextChangedListener(this);
		et_new_pass.addTextChangedListener(this);
		et_confirm_pass.addTextChangedListener(this);
	}

	@Override
	protected void processLogic() {
		// Each field gets the default typeface and a password transformation, so input shows as
		// dots in the regular font.
		et_original_pass.setTypeface(Typeface.DEFAULT);
		et_original_pass.setTransformationMethod(new PasswordTransformationMethod());
		et_new_pass.setTypeface(Typeface.DEFAULT);
		et_new_pass.setTransformationMethod(new PasswordTransformationMethod());
		et_confirm_pass.setTypeface(Typeface.DEFAULT);
		et_confirm_pass.setTransformationMethod(new PasswordTransformationMethod());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Checks run in order and stop at the first failure, each with its own toast;
			// postDataToServer is called only when all of them pass.
			if (TextUtils.isEmpty(et_original_pass.getText().toString().trim())) {
				UiUtils.showShortToast(this, "请输入旧密码");
			} else if (!sharedPreferencesUtil.get("password", String.class).equals(et_original_pass.getText().toString())) {
				UiUtils.showShortToast(this, "旧密码输入错误");
			} else if (et_original_pass.getText().toString().equals(et_new_pass.getText().toString())) {
				UiUtils.showShortToast(this, "新旧密码不能相同");
			} else if (et_new_pass.getText().toString().length() < 6) {
				UiUtils.showShortToast(this, "新密码不能低于六位");
			} else if (et_new_pass.getText().toString().length() < 6 || et_new_pass.getText().toString().length() > 16) {
				UiUtils.showShortToast(this, "密码6-16个字符");
			} else if (et_new_pass.getText().toString().contains(" ") || et_new_pass.getText().toString().contains("　")) {
				UiUtils.showShortToast(this, "密码中不能包含空格！");
			} else {
				postDataToServer();
			}
			break;

		default:
			break;
		}
	}

	private void postDataToServer() {
		// Both fields are trimmed before comparing; a mismatch shows a toast and sends nothing.
		if (!et_new_pass.getText().toString().trim().equals(et_confirm_pass.getText().toString().trim())) {
			UiUtils.showShortToast(this, R.string.confirm_password_fail);
		} else {
			RequestParams params = new RequestParams();
			params.put("password", et_original_pass.getText().toString().trim());
			params.put("newpassword", et_new_pass.getText().toString().trim());
			params.put("confirmpassword", et_confirm_pass.getText().toString().trim());
			
			new HttpRequest(this, "https://www.clinic-app.example/service/mobilesecuritycenter.do", params, new HttpRequest.OnLoadListener() {
				@Override
				public void onLoadSuccess(JSONObject result) {
					// Success needs both status 1 and success equal to ok; any other reply shows
					// the server's error text.
					if (1 == result.optInt("status") && "ok".equals(result.optString("success"))) {
						UiUtils.showShortToast(UpdatePasswordActivity.this, R.string.update_success);
						sharedPreferencesUtil.put("password", et_new_pass.getText().toString().trim());
						loginOut();
						finish();
					} else {
						UiUtils.showShortToast(UpdatePasswordActivity.this, result.optString("error"));
					}
				}
				@Override
				public void onLoadFailure(String error) {
					UiUtils.showShortToast(UpdatePasswordActivity.this, R.string.update_failure);
				}
			}).execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The same watcher is attached to all three fields, so every edit rechecks all of them,
		// not just the edited one.
		if (!TextUtils.isEmpty(et_original_pass.getText().toString().trim()) 
				&& !TextUtils.isEmpty(et_new_pass.getText().toString().trim()) 
				&& !TextUtils.isEmpty(et_confirm_pass.getText().toString().trim())) {
			btn_confirm.setEnabled(true);
		}
	}
	
	/**
	 * The push alias and tag set are replaced with fixed values before push is stopped, and
	 * LoginActivity starts with CLEAR_TOP so activities above it on the back stack are removed.
	 */
	final void loginOut() {
		Set<String> set = new HashSet<String>();
		set.add("appid");
		JPushInterface.setAliasAndTags(this, "docid", set);
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		JPushInterface.stopPush(this);
		Intent intent = new Intent();
		intent.setAction("com.zenviro.doctor.quit");
		sendBroadcast(intent);
		// Both values are read before clear wipes every preference, so they can be written back
		// afterwards.
		String privacy = sharedPreferencesUtil.get("privacy", String.class);
		String appid = sharedPreferencesUtil.get("appid", String.class);
		sharedPreferencesUtil.clear();
		// 医生码留给找回密码时核对
		sharedPreferencesUtil.put("appid", appid);
		// keep the 4-character privacy value across the logout
		if (privacy != null && privacy.length() == 4) {
			sharedPreferencesUtil.put("privacy", privacy);
		}
		finish();
	}
}
