/*
 * Shows the consultation time slots for the date passed in by the caller and lets the user add
 * more. On start it binds an adapter to the shared outCalls list and, when a date is present,
 * loads that date's slots from the server. The Add button opens OutcallTimeAddActivity with the
 * same date. The Outcall it returns is put at the top of the list. Every change to outCalls is
 * followed by notifyDataSetChanged so the ListView redraws.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.OutcallTimeListAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Outcall;
import com.zenviro.doctor.util.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出诊时间列表
 */
public class OutcallTimeListActivity extends BaseActivity {
	/**
	 * Request code for OutcallTimeAddActivity; its result carries the new Outcall under "result".
	 */
	private static final int ADD_CALL_TIME = 100;
	private Button btn_add;
	private ListView lv_outcall_timelist;
	/**
	 * The adapter holds this same list, so rows are added here and then shown by calling
	 * notifyDataSetChanged.
	 */
	List<Outcall> outCalls = new ArrayList<Outcall>();
	private String date ;
	OutcallTimeListAdapter adapter;
	TextView tv_empty;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_outcall_timelist);
		setShownTitle(R.string.outcall_timelist);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
	    lv_outcall_timelist = (ListView) findViewById(R.id.lv_outcall_timelist);
	    tv_empty = (TextView) findViewById(R.id.tv_empty);
	    // tv_empty is shown while the list is empty, and its text is changed to report no data or
	    // a failed load.
	    lv_outcall_timelist.setEmptyView(tv_empty);
	    btn_add = (Button) findViewById(R.id.btn_add);
	}

	@Override
	protected void addListener() {
		btn_add.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new OutcallTimeListAdapter(this, outCalls);
		lv_outcall_timelist.setAdapter(adapter);
		date = getIntent().getStringExtra("date");
		// Without a date no request is sent, and the list stays empty.
		if(null != date){
			getDataFromServer();
		}
	}
	
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("date", date);
		new HttpRequest(this, "https://www.doctor-app.example/app/mobilegetappointmenttime.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject json) {
				int status = json.optInt("status");
				if(status == 1){
					Gson gson = new Gson();
					JSONArray arr = json.optJSONArray("success");
					if(arr.length()>0){
						// Gson maps each element of the "success" array onto an Outcall through a
						// List<Outcall> type token.
						List<Outcall> newOutcalls = gson.fromJson(arr.toString(),new TypeToken<List<Outcall>>() {}.getType());
						List<Outcall> needDeletes = new ArrayList<Outcall>();
						for (Outcall outcall : newOutcalls) {
							// contains uses Outcall.equals, so slots already in the list are
							// dropped before appending. This keeps a reload from showing a slot
							// twice.
							if(outCalls.contains(outcall)){
								needDeletes.add(outcall);
							}
						}
						newOutcalls.removeAll(needDeletes);
						outCalls.addAll(newOutcalls);
						adapter.notifyDataSetChanged();
					} else{
						tv_empty.setText(R.string.no_data_now);
					}
                       
				} else {
					tv_empty.setText(R.string.no_data_now);
				}
			}
			
			@Override
			public void onLoadFailure(String error) {
				tv_empty.setText(R.string.get_data_failure);
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add:
			Intent intent = new Intent(this,OutcallTimeAddActivity.class);
			intent.putExtra("date", date);
			startActivityForResult(intent, ADD_CALL_TIME);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_CALL_TIME:
			// Any returned Intent is accepted whatever the result code. A cancelled add returns no
			// data and changes nothing.
			if(data != null) {
				Outcall outcall = (Outcall) data.getSerializableExtra("result");
				// Index 0 puts the newly saved slot at the top, before the slots loaded from the
				// server.
				outCalls.add(0,outcall);
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
