/*
 * Lists the privacy password actions that fit the current state and opens the lock screen for the
 * chosen one. The state is read from the "privacy" preference in onResume. The list and the click
 * handling therefore follow changes made on the screens this page opens.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;

/**
 * 设置隐私密码：未设置时可开启，已设置时可更改或关闭
 */
public class PrivacyPassWordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lv_privacy;
	private boolean hasPrivacy;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_privacy_password);
		setShownTitle(R.string.privacy_password);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_privacy = (ListView) findViewById(R.id.lv_privacy);
	}

	@Override
	protected void addListener() {
		lv_privacy.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到此页面时按当前隐私密码刷新选项
		String privacy = sharedPreferencesUtil.get("privacy", String.class);
		// Only a stored value of exactly four characters counts as set. Null, empty or any other
		// length shows the single enable row.
		hasPrivacy = null != privacy && privacy.length() == 4;
		String[] titles = hasPrivacy ? new String[] { "更改隐私密码", "关闭隐私密码" } : new String[] { "开启隐私密码" };
		lv_privacy.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_view_item_right, R.id.tv_title, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no password only one row exists, so any position opens the setup screen.
		if (!hasPrivacy) {
			startActivity(new Intent(this, CombinationLockActivity.class));
			return;
		}
		Intent intent = new Intent(this, CombinationLockAgainActivity.class);
		// 3 更改密码, 2 关闭密码
		intent.putExtra("type", position == 0 ? 3 : 2);
		startActivity(intent);
	}
}
