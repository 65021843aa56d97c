/*
 * Settings screen with three list entries that open the privacy password, password change and
 * about screens, plus a logout button. Logout takes two steps: postForLoginOut asks the server,
 * and only a reply with status 1 and success "ok" leads to loginOut. loginOut wipes local session
 * state, keeps two stored values and returns to the login screen. The order of the list titles
 * must match the position cases in onItemClick.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.AccountUtil;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.PatientList;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class BasicSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv_setting;
	private Button bt_login_out;
	/**
	 * Order matters: positions 0, 1 and 2 in onItemClick open the screens for these entries in
	 * this same order.
	 */
	private String[] titles = new String[] { "设置隐私密码", "修改登录密码", "关于我们" };
	private String privacy;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_basic_setting);
		setShownTitle(R.string.setting);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_setting = (ListView) findViewById(R.id.lv_setting);
		bt_login_out = (Button) findViewById(R.id.bt_login_out);
	}

	@Override
	protected void addListener() {
		lv_setting.setOnItemClickListener(this);
		bt_login_out.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_view_item_right,
				R.id.tv_title, titles);
		lv_setting.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_login_out:
			postForLoginOut();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交给服务器请求退出
	 */
	private void postForLoginOut() {
		RequestParams params = new RequestParams();

		new HttpRequest(this, "https://www.clinic.example/clinic/mobiledoctorloginout.do", params, new OnLoadListener() {

			@Override
			public void onLoadSuccess(JSONObject object) {
				// Both checks must pass; a reply with status 1 but any other success value counts
				// as an error and shows the decoded error text.
				if (1 == object.optInt("status") && "ok".equals(object.optString("success"))) {
					loginOut();
				} else {
					UiUtils.showShortToast(BasicSettingActivity.this, StringUtils.decode(object.optString("error")));
				}
			}

			@Override
			public void onLoadFailure(String error) {
				UiUtils.showShortToast(BasicSettingActivity.this, error);
			}
		}).execute();
	}

	final void loginOut() {
		// Both values are read before the preferences are cleared below, so they can be written
		// back after the wipe.
		privacy = sharedPreferencesUtil.get("privacy", String.class);
		String appid = sharedPreferencesUtil.get("appid", String.class);
		Set<String> tags = new HashSet<String>();
		tags.add("appid");
		JPushInterface.setAliasAndTags(this, "docid", tags);
		sharedPreferencesUtil.clear();
		// Only a four-character privacy value is written back; a null value or any other length is
		// dropped along with the rest.
		if (null != privacy && privacy.length() == 4) {
			// 清空后，再次设置隐私码
			sharedPreferencesUtil.put("privacy", privacy);
		}
		// 医生码留给找回密码时核对
		sharedPreferencesUtil.put("appid", appid);
		AccountUtil.clearAccount(BasicSettingActivity.this);
		// The shared patient list singleton is reset so the next account starts with no count and
		// no entries from this one.
		PatientList.getInstance().setCount(0);
		if (PatientList.getInstance().getData() != null) {
			PatientList.getInstance().getData().clear();
		}
		// Sent before the login screen starts, so receivers registered for this action hear of the
		// logout first.
		Intent intent = new Intent("com.zenviro.doctor.quit");
		sendBroadcast(intent);
		startActivity(new Intent(BasicSettingActivity.this, LoginActivity.class));
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Positions follow the titles array; any other position does nothing.
		switch (position) {
		case 0:
			intent = new Intent(this, PrivacyPassWordActivity.class);
			startActivity(intent);
			break;
		case 1:
			startActivity(new Intent(this, UpdatePasswordActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}
}
