/*
 * Moves one patient relation into another group. The groups come from the local PatientGroupDao,
 * and the row whose "gname" equals the passed groupName is preselected. Tapping a different group
 * posts relationid and that group's gid. After a confirmed move, getGroupData fetches the doctor's
 * full group list, stores it through the dao and sets groupName, so tapping the same group again
 * sends nothing. One progress dialog covers both requests and is dismissed at each end point.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.GroupChangeAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.database.dao.PatientGroupDao;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.util.ServerAddress;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.CustomProgressDialog;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 将患者移动到其他分组
 */
public class PatientGroupChangeActivity extends BaseActivity {
	/**
	 * Name of the patient's current group, compared with each row's "gname"; getGroupData replaces
	 * it after a move.
	 */
	String groupName;
	/**
	 * Identifies the patient-group link sent with the move request.
	 */
	String relationid;
	private ListView lv_change_group;
	private PatientGroupDao dao;
	CustomProgressDialog dialog;
	/**
	 * One client is shared by the move request and the list reload.
	 */
	AsyncHttpClient httpClient;//http请求

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_group_change);
		setRightTextVisibility(false);
		setShownTitle(R.string.move_to_group);
		//得到所需要的数据
		Intent intent = getIntent();
		// Read in loadViewLayout, so both values are set before processLogic compares against
		// them.
		groupName = intent.getStringExtra("groupName");
		relationid = intent.getStringExtra("relationid");
	}

	@Override
	protected void findViews() {
		lv_change_group = (ListView) findViewById(R.id.lv_change_group);
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void processLogic() {
		dialog = new CustomProgressDialog(this);
		httpClient = new AsyncHttpClient();
		dao = new PatientGroupDao(this);
		// Each map is read for its "gname" and "gid" keys.
		final List<Map<String, String>> list = dao.getGroupMaps();
		final GroupChangeAdapter adapter = new GroupChangeAdapter(this, list);
		//对groupName进行判断，得到对应groupName在集合中的位置
		for (int i = 0; i < list.size(); i++) {
			if(groupName.equals(list.get(i).get("gname"))){
				adapter.setSelectedPosition(i);
			}
		}
		lv_change_group.setAdapter(adapter);
		lv_change_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight moves to the tapped row before any request, and it stays there
				// even when the move fails.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				// Final so the reply handler can pass it on to getGroupData.
				final String gname = list.get(position).get("gname");
				if(!groupName.equals(gname)){//如果所选分组就是当前分组，则不作处理
					//将数据提交更改
				String gid = list.get(position).get("gid");
				//为gid赋值,执行更改
				final RequestParams params = new RequestParams();
				params.put("relationid", relationid);
				params.put("gid", gid);
				// This dialog is dismissed on failure or on a non-ok reply; otherwise it stays up
				// until the list reload ends.
				dialog.show();
				httpClient.post(ServerAddress.resolve("https://api.clinic.example/service/mobileusergroupgid.do"), params, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						UiUtils.showShortToast(PatientGroupChangeActivity.this.getBaseContext(), R.string.move_to_group_failure);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {// 如果请求成功
						try {
							String status = response.getString("status");
							// Both the string status "1" and success "ok" are required. getString
							// throws JSONException for a missing key, which the catch only prints.
							if("1".equals(status) && "ok".equals(response.getString("success"))){
								getGroupData(gname);
							} else {
								dialog.dismiss();
								UiUtils.showShortToast(PatientGroupChangeActivity.this.getBaseContext(), R.string.move_to_group_failure);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
				}
			}
			
		});
	}

	/**
	 * 重新从服务器获取分组列表
	 * 
	 * @param groupname
	 */
	final void getGroupData(final String groupname) {
		// 患者已移到该分组
		groupName = groupname;
		// 先去服务器中获取分组
		PreferencesUtil pu = new PreferencesUtil(PatientGroupChangeActivity.this);
		// groupName is already updated above, before this fetch, so a failed reload still counts
		// the patient as moved. docid from preferences selects the doctor whose groups are
		// returned.
		String docid = pu.get("docid", String.class);
		RequestParams params = new RequestParams();
		params.put("docid", docid);
		httpClient.post(ServerAddress.resolve("https://api.clinic.example/service/mobileusergrouplist.do"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						UiUtils.showShortToast(PatientGroupChangeActivity.this.getBaseContext(), R.string.get_data_failure);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {// 如果请求成功
						// Ends the dialog span that started when the move was posted.
						dialog.dismiss();
						// 保存新的分组列表
						dao.saveGroups(new Gson().fromJson(response.optJSONObject("success").toString(), PatientList.class).getData());
						UiUtils.showShortToast(PatientGroupChangeActivity.this.getBaseContext(), R.string.move_to_group_success);
						super.onSuccess(statusCode, headers, response);
					}
				});

	}

}
