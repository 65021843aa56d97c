/*
 * Composes one message and sends it to chosen patient groups and individual patients. The choices
 * live as checked flags on the shared PatientList singleton and are edited in ChoiceGroupActivity.
 * When this screen restarts, getChoiceInfo turns the flags into separator-joined name and id
 * strings, and showName2View displays the names. Sending posts the trimmed text, recipient ids
 * unless no group is unchecked, and a delivery model chosen from the two checkboxes. onDestroy
 * clears every flag, so the next visit starts with nothing selected.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 群发消息界面
 */
public class SendGroupMessageActivity extends BaseActivity implements TextWatcher,CompoundButton.OnCheckedChangeListener{
	
	private RelativeLayout rl_choice_group;
	private ImageView iv_add;
	private EditText et_group;
	private CheckBox cb_short_message;
	private CheckBox cb_app_message;
	private Button bt_send;
	EditText et_message;
	
	/**
	 * Every entry in these builders is followed by its separator ("、" for names, "," for ids).
	 * Their last character is therefore a trailing separator, which readers cut off.
	 */
	private StringBuilder groupName;//组名合集
	private StringBuilder groupGid;//组id合集
	 
	private StringBuilder patientName;//病人名合集
	private StringBuilder patientId;//病人id合集
	
	private StringBuilder groupPatientsId;//已选组病人ID合集

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_send_group_message);
		setShownTitle(R.string.group_message);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		rl_choice_group = (RelativeLayout) findViewById(R.id.rl_choice_group);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		
		et_group = (EditText) findViewById(R.id.et_group);
		et_message = (EditText) findViewById(R.id.et_message);
		
		cb_short_message = (CheckBox) findViewById(R.id.cb_short_message);
		cb_app_message = (CheckBox) findViewById(R.id.cb_app_message);
		
		bt_send = (Button) findViewById(R.id.bt_send);
	}

	@Override
	protected void addListener() {
		rl_choice_group.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		et_group.setOnClickListener(this);
		
		cb_short_message.setOnCheckedChangeListener(this);
		cb_app_message.setOnCheckedChangeListener(this);
		
		bt_send.setOnClickListener(this);
		
		et_group.addTextChangedListener(this);
		et_message.addTextChangedListener(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rl_choice_group:
		case R.id.iv_add:
		case R.id.et_group:
			Intent intent = new Intent(
					SendGroupMessageActivity.this,
					ChoiceGroupActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_send:
			postDataToServer();
		}
		// BaseActivity still receives every click after the local cases run.
		super.onClick(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		case R.id.cb_short_message:
			break;
		case R.id.cb_app_message:
			break;
		}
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
		// Both fields share this watcher, so an edit to either rechecks both. Only the message is
		// trimmed, so a message of nothing but spaces keeps the send button disabled.
		if(TextUtils.isEmpty(et_group.getText().toString())
				|| TextUtils.isEmpty(et_message.getText().toString().trim())) {
			bt_send.setEnabled(false);
		} else {
			bt_send.setEnabled(true);
		}
	}
	
	private void postDataToServer() {
		RequestParams params = new RequestParams();
		params.put("messagecontent", StringUtils.encode(et_message.getText().toString().trim()));
		// A comma in patientId means at least one individual patient is checked. Then the ids of
		// checked groups' members and of the patients are joined, e.g. "3,4," plus "9," sends gid
		// "3,4,9" with type "1". Otherwise gid is the group ids without the last comma, e.g.
		// "12,15," becomes "12,15", and no type is sent.
		if(!isCheckAllGroup()) {
			if (patientId.toString().contains(",")) {
				params.put("type", "1");
				StringBuilder patientIds = new StringBuilder(groupPatientsId.toString())
						.append(patientId.toString());
				params.put("gid", patientIds.substring(0, patientIds.length() - 1));
			} else {
				params.put("gid", groupGid.toString().substring(0, groupGid.length() - 1));
			} 
		}
		// At most one of these three checks matches, so only one model is set; with neither box
		// checked, no model is sent.
		if(cb_short_message.isChecked() && !cb_app_message.isChecked()) {
			//短信
			params.put("model", "sms");
		} 
		if (cb_app_message.isChecked() && !cb_short_message.isChecked() ) {
			//应用内消息
			params.put("model", "online");
		}
		if (cb_app_message.isChecked() && cb_short_message.isChecked() ) {
			//两者
			params.put("model", "all");
		}
		
		new HttpRequest(SendGroupMessageActivity.this, "https://www.host.example/app/mobilesendsmsonchat.do", params,
				new OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject json) {
						if(1 == json.optInt("status")) {
							JSONObject success = json.optJSONObject("success");
							et_message.setText("");
							UiUtils.showShortToast(SendGroupMessageActivity.this, "消息发送成功");
							success.optInt("sms");
							success.optInt("online");
						}
					}
					@Override
					public void onLoadFailure(String error) {
						UiUtils.showShortToast(SendGroupMessageActivity.this,
								R.string.send_failed);
					}
				}).execute();
	}
	
	/**
	 * Returns true when no group in PatientList is unchecked, which includes an empty list. In
	 * that case postDataToServer sends no gid at all.
	 */
	private boolean isCheckAllGroup() {
		boolean check = true;
		int size = PatientList.getInstance().getData().size();
		for (int i = 0; i < size; i++) {
			if(!PatientList.getInstance().getData().get(i).isChecked()) {
				check = false;
				break;
			}
		}
		return check;
	}

	@Override
	protected void onRestart() {
		// Runs when this screen returns to the front, such as after ChoiceGroupActivity closes, so
		// the choice strings are rebuilt from the current flags each time.
		super.onRestart();
		getChoiceInfo();
		showName2View();
	}

	private void showName2View() {
		// A "、" in either builder means at least one name was added. The joined text drops its
		// final "、", e.g. groups "G1、" and patients "P2、" show "G1、P2".
		if (groupName.toString().contains("、")
				|| patientName.toString().contains("、")) {
			StringBuilder names = new StringBuilder(groupName
					.toString()).append(patientName.toString());
			et_group.setText(names.substring(0, names.length() - 1));
		} else {
			et_group.setText("");
		}
	}

	/**
	 * Rebuilds all five builders from scratch. A checked group adds its name, its gid and every
	 * member's userid. In an unchecked group only the checked members add their names and ids, so
	 * members of a fully checked group are never listed a second time as individuals.
	 */
	private void getChoiceInfo() {
		groupName = new StringBuilder();
		groupGid = new StringBuilder();
		groupPatientsId = new StringBuilder();
		
		patientName = new StringBuilder();
		patientId = new StringBuilder();
		int size = PatientList.getInstance().getData().size();
		for (int i = 0; i < size; i++) {
			if(PatientList.getInstance().getData().get(i).isChecked()) {
				groupName.append(StringUtils.decode(PatientList.getInstance().getData().get(i).getGroupname()));
				groupName.append("、");
				groupGid.append(PatientList.getInstance().getData().get(i).getGid());
				groupGid.append(",");
				List<Patient> groupusers = PatientList.getInstance().getData().get(i).getGroupusers();
				int userCount = groupusers.size();
				for (int j = 0; j < userCount; j++) {
					groupPatientsId.append(
							PatientList.getInstance().getData().get(i).getGroupusers().get(j).getUserid());
					groupPatientsId.append(",");
				}
			} else {
				int userCount = PatientList.getInstance().getData().get(i).getGroupusers().size();
				for (int j = 0; j < userCount; j++) {
					if (PatientList.getInstance().getData().get(i).getGroupusers().get(j).isChecked()) {
						patientName.append(StringUtils.decode(PatientList.getInstance()
								.getData().get(i).getGroupusers().get(j).getName()));
						patientName.append("、");
						patientId.append(PatientList.getInstance()
								.getData().get(i).getGroupusers().get(j).getUserid());
						patientId.append(",");
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the shared singleton's flags before teardown; otherwise the choices would still
		// be checked the next time ChoiceGroupActivity reads PatientList.
		clearChoice();
		super.onDestroy();
	}

	private void clearChoice() {
		int size = PatientList.getInstance().getData().size();
		for (int i = 0; i < size; i++) {
			PatientList.getInstance().getData().get(i).setChecked(false);
			int userCount = PatientList.getInstance().getData().get(i).getGroupusers().size();
			for (int j = 0; j < userCount; j++) {
				PatientList.getInstance().getData().get(i).getGroupusers().get(j).setChecked(false);
			}
		}
	}
}
