/*
 * Lets the user pick one entry from Constants.durationNames and returns its index to the caller.
 * The previous choice arrives as "selectPosition" and is highlighted. A tap marks the row, returns
 * the index under "position" with result code 100, and finishes at once.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.StringSelectAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;

import java.util.Arrays;

public class LoopSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lv_loop_setting;
	private TextView tv_empty;
	private StringSelectAdapter adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_with_lv);
		setShownTitle(R.string.loop_setting);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_loop_setting = (ListView) findViewById(R.id.lv);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_loop_setting.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {
		lv_loop_setting.setOnItemClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new StringSelectAdapter(this, Arrays.asList(Constants.durationNames));
		lv_loop_setting.setAdapter(adapter);
		getDataFromLastActivity();
	}

	/**
	 * get data from last activity.
	 */
	private void getDataFromLastActivity() {
		// -2 is the default when the extra is missing and -1 means no choice; both leave every row
		// unmarked, while selectPosition 3 marks the fourth duration.
		int position = getIntent().getIntExtra("selectPosition", -2);
		if (position != -1 && position != -2) {
			adapter.setSelectedPosition(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(100, intent);
		finish();
	}

}
