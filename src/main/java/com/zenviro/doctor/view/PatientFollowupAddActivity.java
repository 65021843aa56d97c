/*
 * Form for adding one follow-up record for the patient id passed in. The user picks an event from
 * a popup and a date from a picker, then types a remark; the right-hand title text acts as the
 * save button. On save, the three fields are validated and posted. When the reply has status 1, a
 * PatientFollowup is built from the same widget text and returned under "follow" for the list
 * screen to put at the top. The widgets' text is the only form state: validation, the request and
 * the returned object all read it.
 */
package com.zenviro.doctor.view;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.PatientFollowup;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.FollowupEventPopupWindow;

import org.json.JSONObject;

/**
 * 添加随访记录
 */
public class PatientFollowupAddActivity extends BaseActivity {

	/**
	 * Filled only by the popup's listener, so empty text means no event has been picked yet.
	 */
	TextView tv_event;// 随访事件
	private LinearLayout ll_event;// 选择随访事件的布局
	/**
	 * Filled by the date picker through DateUtils.formatDateString and sent as "remindertime"
	 * exactly as shown.
	 */
	TextView tv_time;// 随访时间
	private LinearLayout ll_time;// 选择时间的布局
	EditText et_remark;// 随访记录的文字内容
	FollowupEventPopupWindow popupWindow;
	/**
	 * If the caller passed no id this stays -1, and postDataToServer then does nothing, with no
	 * message.
	 */
	private int userid = -1;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_patient_followup_add);
		setShownTitle(R.string.new_followup);
		setRightText(R.string.save);
	}

	@Override
	protected void findViews() {
		ll_event = (LinearLayout) findViewById(R.id.ll_event);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_event = (TextView) findViewById(R.id.tv_event);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_remark = (EditText) findViewById(R.id.et_remark);
	}

	@Override
	protected void addListener() {
		ll_event.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		// tv_right comes from BaseActivity; setRightText in loadViewLayout gives it the save
		// label.
		tv_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		getDataFromLastActivity();
		
		// The popup's listener writes the chosen event into tv_event, which isNull and
		// postDataToServer later read.
		popupWindow = new FollowupEventPopupWindow(this);
		//增加监听器
		popupWindow.setOnFollowupEventChangedListener(new FollowupEventPopupWindow.OnFollowupEventChangedListener() {
			
			@Override
			public void onFollowupEventChanged(String event) {
				//得到对应的事件
				tv_event.setText(event);
			}
		});
	}
	/**
	 * 从上一个Activity中得到数据
	 */
	private void getDataFromLastActivity(){
		userid = getIntent().getIntExtra("userid", -1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_time:// 选择随访时间
			// 选择时间时，弹出一个DatePickerDialog
			UiUtils.showDatePicker(PatientFollowupAddActivity.this, "请选择随访时间",
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							tv_time.setText(DateUtils.formatDateString(year,
									monthOfYear, dayOfMonth));// 将选择的时间显示在控件上
						}

					});
			break;
		case R.id.ll_event://选择随访事件,popupwindow
			// Only while no event is chosen, a runnable 300 ms later hands the popup the current,
			// still empty, text through setShowKey; it runs after the showAtLocation call below.
			if(TextUtils.isEmpty(tv_event.getText().toString())){
				//如果没有值
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//延时初始化popuWindow内容
						popupWindow.setShowKey(tv_event.getText().toString());
					}
				}, 300);
			}
			// 显示窗口
			popupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.tv_right://右上角的文字，作为保存
			// isNull shows a toast for the first missing field and returns true, which stops the
			// save there.
			if(!isNull()){
				//如果不为空，则说明已经完成
				postDataToServer();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 将数据传送至服务器端保存
	 */
	private void postDataToServer(){
		if(userid != -1){
			RequestParams params = new RequestParams();
			params.put("userid", String.valueOf(userid));
			// The event and the remark go through StringUtils.encode; the time is sent as
			// displayed.
			params.put("event", StringUtils.encode(tv_event.getText().toString().trim()));
			params.put("remindertime", tv_time.getText().toString().trim());
			params.put("context", StringUtils.encode(et_remark.getText().toString().trim()));
			HttpRequest httpRequest = new HttpRequest(this, "https://api.clinic.example/service/mobilefollowadd.do", params, new HttpRequest.OnLoadListener() {
				
				@Override
				public void onLoadSuccess(JSONObject response) {
					
					// Any status other than 1 leaves the screen open with no message.
					int status = response.optInt("status");
					if(status == 1){//如果成功，则将新增的记录返回上一界面
						// The returned record is built from the form fields, not from the reply,
						// and only these three setters are called.
						PatientFollowup followup = new PatientFollowup();
						followup.setContext(et_remark.getText().toString().trim());
						followup.setEvent(tv_event.getText().toString().trim());
						followup.setRemindertime(tv_time.getText().toString().trim());
					
						Intent intent = new Intent();
						intent.putExtra("follow", followup);
						// The list screen ignores the value 100; it looks only at its request code
						// and the "follow" extra.
						setResult(100, intent);
						finish();
					}
				}
				
				@Override
				public void onLoadFailure(String message) {
					UiUtils.showShortToast(PatientFollowupAddActivity.this.getBaseContext(), R.string.get_data_failure);
					
				}
			});
			httpRequest.execute();
		}
	}

	/**
	 * 判断数据是否填写完整，若未填写完整，则弹出提示
	 */
	private boolean isNull() {
		// The flag starts true and turns false only when all three checks pass. They run in the
		// order event, time, remark, so only the first missing one is reported. Only the remark is
		// trimmed, so a remark of spaces counts as empty.
		boolean isNull = true;
		if (TextUtils.isEmpty(tv_event.getText().toString())) {
			// 如果没有选择随访事件，则弹出提示
			UiUtils.showShortToast(this, R.string.choose_event);

		} else if (TextUtils.isEmpty(tv_time.getText().toString())) {
			// 如果没有选择时间，则弹出提示
			UiUtils.showShortToast(this, R.string.choose_time);
		} else if (TextUtils.isEmpty(et_remark.getText().toString().trim())) {
			// 如果没有填写随访记录，则弹出提示
			UiUtils.showShortToast(this, R.string.choose_note);
		} else {
			isNull = false;
		}
		return isNull;
	}

}
