/*
 * Shows one follow-up record fetched by id and lets the doctor turn it into an SMS to the patient.
 * processLogic reads the id and a provisional title from the Intent. getDataFromServer then
 * replaces the shared detail field with the parsed record and fills the views. Tapping the alarm
 * button chains two more requests. getSMSFromServer asks for message text built from the record's
 * event and time and shows it in a confirm dialog, and on confirm sendMsg posts that text to the
 * record's user id. Both SMS steps read from detail, so they use whatever the last successful load
 * stored there.
 */
package com.zenviro.doctor.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.FollowupDetail;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

/**
 * 随访详细
 */
public class FollowUpDetailActivity extends BaseActivity {

	TextView		tv_type;
	TextView		tv_time;
	TextView		tv_remark;
	private Button	btn_alarm;

	/**
	 * Starts as an empty FollowupDetail in processLogic and is replaced by the parsed server
	 * record; the SMS requests read event, time and userid from it.
	 */
	FollowupDetail	detail;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_followup_detail);
		setShownTitle(R.string.follow_up_detail);
		// This screen has no right-hand title action; its only action is the alarm button.
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		btn_alarm = (Button) findViewById(R.id.btn_alarm);
	}

	@Override
	protected void addListener() {
		btn_alarm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_alarm:
			getSMSFromServer();
			break;
		}
	}

	@Override
	protected void processLogic() {
		detail = new FollowupDetail();
		Intent intent = getIntent();

		// The Intent's name shows as the title at once and is later replaced by the server's
		// realname once the record loads.
		String userrealname = intent.getStringExtra("name");
		if (!TextUtils.isEmpty(userrealname)) {
			setShownTitle(userrealname);
		}

		// -1 marks a missing id; in that case no request is made and the views keep their layout
		// text.
		int followUpId = intent.getIntExtra("id", -1);
		if (followUpId != -1) {
			getDataFromServer(followUpId);
		}
	}

	private void getDataFromServer(int followUpId) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(followUpId));
		new HttpRequest(this, "https://www.clinic.example/clinic/mobilefollowdetail.do", params, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject result) {
				// optInt returns 0 when status is missing or not numeric, so such replies fall
				// through to the failure toast.
				if (1 == result.optInt("status")) {
					// The record is expected as a JSON object under success; if it is absent,
					// nothing is shown and no toast appears.
					JSONObject object = result.optJSONObject("success");
					if (object != null) {
						Gson gson = new Gson();
						// Gson maps the object's fields onto FollowupDetail by name, and the
						// result overwrites the placeholder held in detail.
						detail = gson.fromJson(object.toString(), FollowupDetail.class);
						if (detail != null) {
							if (detail != null) {
								setShownTitle(detail.getRealname());
								tv_type.setText(detail.getEvent());
								// The time is shown after a fixed label prefix.
								tv_time.setText("\u968f\u8bbf\u65f6\u95f4\uff1a" + detail.getTime());
								tv_remark.setText(detail.getContext());
							} else {
								UiUtils.showShortToast(FollowUpDetailActivity.this, R.string.get_data_failure);
							}
						}
					}
				} else {
					UiUtils.showShortToast(FollowUpDetailActivity.this, R.string.get_data_failure);
				}
			}

			@Override
			public void onLoadFailure(String error) {
				UiUtils.showShortToast(FollowUpDetailActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}

	private void getSMSFromServer() {
		RequestParams params = new RequestParams();
		// Event and time are sent as stored in detail, without encoding, unlike the message text
		// in sendMsg.
		params.put("event", detail.getEvent());
		params.put("time", detail.getTime());
		new HttpRequest(this, "https://www.clinic.example/clinic/mobilefollowsmscontext.do", params, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject response) {
				// A status other than 1 shows nothing at all, neither a dialog nor a toast.
				if (1 == response.optInt("status")) {
					// The message arrives encoded under success and is decoded once here; this
					// decoded text is both displayed and passed to sendMsg.
					final String msg = StringUtils.decode(response.optString("success"));

					UiUtils.showConfirmDialog(FollowUpDetailActivity.this, "\u77ed\u4fe1\u63d0\u793a", msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendMsg(msg);
						}
					}, new DialogInterface.OnClickListener() {
						// The negative button does nothing beyond dismissing the dialog, so no SMS
						// is sent.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
			}

			@Override
			public void onLoadFailure(String error) {
				UiUtils.showShortToast(FollowUpDetailActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}

	final void sendMsg(final String txt) {
		RequestParams params = new RequestParams();
		params.put("userid", String.valueOf(detail.getUserid()));
		// The text is encoded again before sending, mirroring the decode in getSMSFromServer.
		params.put("context", StringUtils.encode(txt));
		new HttpRequest(this, "https://www.clinic.example/clinic/mobilefollowsms.do", params, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject result) {
				// Here success is read as a number, and a value of at least 1 counts as sent. For
				// example, {"status":1,"success":1} toasts and closes the screen, while success 0
				// leaves it open with no toast.
				if (result.optInt("status") == 1 && result.optInt("success") >= 1) {
					UiUtils.showShortToast(FollowUpDetailActivity.this, R.string.sms_sent_already);
					finish();
				}
			}

			@Override
			public void onLoadFailure(String error) {
				UiUtils.showShortToast(FollowUpDetailActivity.this, R.string.sms_sent_failure);
			}
		}).execute();
	}
}
