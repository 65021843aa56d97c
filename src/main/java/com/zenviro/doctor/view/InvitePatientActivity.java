/*
 * Shows an invitation text built from the stored doctor name. On the invite tap it checks the
 * typed phone number and hands that text to the phone's SMS app, addressed to the number; this
 * code itself sends nothing.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

/**
 * 邀请患者：把邀请短信交给手机的短信应用，发给输入的手机号
 */
public class InvitePatientActivity extends BaseActivity {
	private EditText et_phone;
	private TextView tv_invite_content;
	private Button bt_invite;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_invite_patient);
		setShownTitle(R.string.invite_patient);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_invite_content = (TextView) findViewById(R.id.tv_invite_content);
		bt_invite = (Button) findViewById(R.id.bt_invite);
	}

	@Override
	protected void addListener() {
		bt_invite.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// A missing "docname" becomes an empty string, so the format argument is never null.
		String docname = StringUtils.nullToEmpty(sharedPreferencesUtil.get("docname", String.class));
		tv_invite_content.setText(getString(R.string.invite_patient_content, docname));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_invite:
			String phone = et_phone.getText().toString().trim();
			if (!PhoneUtils.isPhoneNumber(phone)) {
				UiUtils.showShortToast(this, R.string.phone_error);
				break;
			}
			// The smsto: URI carries the recipient and the "sms_body" extra carries the text. The
			// text is taken from the shown view, so the message matches what the doctor sees.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
			intent.putExtra("sms_body", tv_invite_content.getText().toString());
			startActivity(intent);
			break;
		}
	}
}
