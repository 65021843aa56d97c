/*
 * Collects free-text feedback and a contact phone number, and posts them when the title bar's
 * right-hand "send" text is tapped. The click handler gates submission. Both fields must be
 * non-empty after trimming, and then the contact must pass the phone check. Only then does
 * postDataToServer re-read both fields, encode them and send them. A reply counts as a success
 * only when status is 1 and success is the string "ok", in which case the screen closes.
 */
package com.zenviro.doctor.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private EditText et_feed_back_content;
	private EditText et_feed_back_contact;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_feedback);
		setShownTitle(R.string.adviceback);
		// The right-hand title text serves as the submit button; addListener routes its clicks to
		// onClick below.
		setRightText(R.string.send);
	}

	@Override
	protected void findViews() {
		et_feed_back_content = (EditText) findViewById(R.id.et_feed_back_content);
		et_feed_back_contact = (EditText) findViewById(R.id.et_feed_back_contact);
	}

	@Override
	protected void addListener() {
		// tv_right comes from the base class and must already exist when this runs, since it is
		// not looked up in findViews.
		tv_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		// Base handling runs first, so shared title-bar clicks keep working before the send case
		// is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			if (isNull()) {
				UiUtils.showShortToast(this, R.string.something_empty);
			} else {
				// Trimmed before the phone check so leading or trailing spaces don't make a valid
				// number fail.
				String phoneNum = et_feed_back_contact.getText().toString().trim();
				if (PhoneUtils.isPhoneNumber(phoneNum)) {
					postDataToServer();
				} else {
					UiUtils.showShortToast(this, R.string.phone_error);
					return;
				}
			}
			break;
		}
	}

	/**
	 * Returns true when either field is empty after trimming; for example, content of only spaces
	 * counts as empty.
	 */
	private boolean isNull() {
		String content = et_feed_back_content.getText().toString().trim();
		String contact = et_feed_back_contact.getText().toString().trim();
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(contact)) {
			return true;
		}

		return false;
	}

	private void postDataToServer() {
		RequestParams params = new RequestParams();
		String content = et_feed_back_content.getText().toString().trim();
		String contact = et_feed_back_contact.getText().toString().trim();

		// Both values go through StringUtils.encode rather than being sent raw, and the contact is
		// sent under the key cellphone.
		params.put("content", StringUtils.encode(content));
		params.put("cellphone", StringUtils.encode(contact));

		new HttpRequest(this, "https://www.clinic.example/clinic/mobilefeedback.do", params, new OnLoadListener() {

			@Override
			public void onLoadSuccess(JSONObject result) {
				// Both conditions must hold. A missing status reads as 0 through optInt, and any
				// other success value shows the failure toast and keeps the screen open with the
				// input intact.
				if (1 == result.optInt("status") && "ok".equals(result.optString("success"))) {
					UiUtils.showShortToast(FeedbackActivity.this, R.string.send_success);
					finish();
				} else {
					UiUtils.showShortToast(FeedbackActivity.this, R.string.send_failed);
				}
			}

			@Override
			public void onLoadFailure(String error) {
				// Transport failures only toast; the typed text stays so the user can send again.
				UiUtils.showShortToast(FeedbackActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}
}
