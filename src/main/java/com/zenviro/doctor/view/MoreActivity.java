/*
 * Shows a fixed menu of three text items, each starting a different activity with an explicit
 * intent and no extras. The hook methods inherited from BaseActivity set the layout and title,
 * look up the three views and register this activity as their click listener. onClick picks the
 * target activity by view id. No data is loaded, so processLogic is empty.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;

public class MoreActivity extends BaseActivity {

	private TextView tv_judge_mgnt,tv_group_msg,tv_invite_patient;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_more);
		setShownTitle(R.string.more);
		// Hides the title bar's right-hand text, since this screen has no action there.
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		tv_judge_mgnt = (TextView) findViewById(R.id.tv_judge_mgnt);
		tv_group_msg = (TextView) findViewById(R.id.tv_group_msg);
		tv_invite_patient = (TextView) findViewById(R.id.tv_invite_patient);
	}

	@Override
	protected void addListener() {
		tv_judge_mgnt.setOnClickListener(this);
		tv_group_msg.setOnClickListener(this);
		tv_invite_patient.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; any id that matches none of the three cases below is left
		// to it alone.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_judge_mgnt:
			startActivity(new Intent(this,JudgeManageActivity.class));
			break;
		case R.id.tv_group_msg:
			startActivity(new Intent(this, SendGroupMessageActivity.class));
			break;
		case R.id.tv_invite_patient:
			startActivity(new Intent(this,InvitePatientActivity.class));
			break;
		}
	}
}
