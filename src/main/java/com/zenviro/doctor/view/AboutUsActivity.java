/*
 * Screen showing two list entries, feature introduction and feedback, each of which opens its own
 * activity when tapped. The BaseActivity hooks set the layout, find the list view, attach the
 * click listener and then set the adapter. The listener and adapter both use the list view found
 * in findViews.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;

public class AboutUsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private String[] titles  = new String[]{"功能介绍","意见反馈"};
	private ListView lv_about_us;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about_us);
		setShownTitle(R.string.about_us);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_about_us = (ListView) findViewById(R.id.lv_about_us);
	}

	@Override
	protected void addListener() {
		lv_about_us.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		lv_about_us.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_view_item_right, R.id.tv_title, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions follow the order of titles. Reordering that array means the cases here
		// must change with it.
		switch (position) {
		case 0:
			startActivity(new Intent(this, AboutZenviroActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		default:
			break;
		}
		
	}
}
