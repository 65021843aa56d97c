/*
 * Shows a patient's follow-up records in a list backed by the shared followups list, which both
 * data paths change in place before notifying the adapter. processLogic binds the adapter, reads
 * the patient id from the intent and loads records from the server only when an id was passed.
 * Server records are added at the end, skipping ones already in the list. A record saved on the
 * add screen comes back through onActivityResult and is put at the top. processLogic uses views
 * set in findViews, so findViews must run first.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientFollowupRecordAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.PatientFollowup;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随访记录界面
 */
public class PatientFollowupActivity extends BaseActivity {

	private ListView lv_followup;
	private Button btn_new_followup;
	/**
	 * Passed to the adapter once and only changed in place; giving the field a new list would
	 * leave the adapter drawing the old one.
	 */
	List<PatientFollowup> followups = new ArrayList<PatientFollowup>();
	PatientFollowupRecordAdapter adapter;
	TextView tv_empty;//listview中的无数据提示
	/**
	 * -1 means the intent had no id: nothing is fetched, and the add screen gets -1 too, so it
	 * posts nothing.
	 */
	private int userid = -1;
	/**
	 * Request code that onActivityResult matches to take the new record.
	 */
	private static final int ADD_FOLLOW = 200;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_patient_followup);
		setShownTitle(R.string.followup_patient);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_followup = (ListView) findViewById(R.id.lv_followup);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// The empty view shows whenever the list has no rows, so it is also where the "no data"
		// text set after an empty reply appears.
		lv_followup.setEmptyView(tv_empty);
		btn_new_followup = (Button) findViewById(R.id.btn_new_followup);
	}

	@Override
	protected void addListener() {
		btn_new_followup.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new PatientFollowupRecordAdapter(PatientFollowupActivity.this,followups);
		lv_followup.setAdapter(adapter);

		// The "userid" key must match the one the add screen reads.
		userid = getIntent().getIntExtra("userid", -1);
		if(userid != -1){
			getDataFromServer();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_new_followup://转跳至新增随访界面
			Intent intent = new Intent(this,PatientFollowupAddActivity.class);
			intent.putExtra("userid", userid);
			startActivityForResult(intent, ADD_FOLLOW);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取服务器端数据
	 */
	private void getDataFromServer(){
		RequestParams params = new RequestParams();
		params.put("userid", String.valueOf(userid));
		HttpRequest httpRequest = new HttpRequest(this, "https://api.clinic.example/service/mobilefollowown.do",
				params, new HttpRequest.OnLoadListener() {

			@Override
			public void onLoadSuccess(JSONObject response) {
				// optInt gives 0 for a missing status, so any reply other than 1 leaves the list
				// unchanged with no message.
				int status = response.optInt("status");
				if(status == 1){
					Gson gson = new Gson();
					JSONArray array = response.optJSONArray("success");
					
					if(array.length() > 0){
						//去掉列表中已有的记录，只添加新的数据
						List<PatientFollowup> followupTemp = gson.fromJson(array.toString(), new TypeToken<List<PatientFollowup>>(){}.getType());
						// Matches are gathered first and removed afterwards, because removing from
						// followupTemp inside the for-each would throw
						// ConcurrentModificationException. contains relies on PatientFollowup's
						// equals. Example: the list holds A and B and the server returns B and C,
						// so only C is added.
						List<PatientFollowup> duplicateFollowups = new ArrayList<PatientFollowup>();
						for (PatientFollowup pf : followupTemp) {
							if(followups.contains(pf)){
								duplicateFollowups.add(pf);
							}
						}
						followupTemp.removeAll(duplicateFollowups);
						
						followups.addAll(followupTemp);//添加在尾部
						adapter.notifyDataSetChanged();
					}else{
						// An empty array only changes the empty view's text.
						tv_empty.setText(R.string.no_data_now);
					}
				}
			}

			@Override
			public void onLoadFailure(String message) {
				// On failure a toast is shown and the list is kept as it is.
				UiUtils.showShortToast(PatientFollowupActivity.this.getBaseContext(),
						R.string.get_data_failure);
			}
		});
		httpRequest.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the returned intent and the request code are checked; the result code is not
		// consulted.
		if(data != null){
			switch (requestCode) {
			case ADD_FOLLOW:
				PatientFollowup follow = (PatientFollowup) data.getSerializableExtra("follow");
				if(follow != null){
					// Index 0 puts the new record first, while server records go to the end.
					followups.add(0, follow);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
