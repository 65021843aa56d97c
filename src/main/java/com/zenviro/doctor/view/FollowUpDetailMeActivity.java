/*
 * Lists the follow-up records of one patient, whose id and name come from the launching Intent.
 * processLogic builds an empty list, binds it to a PatientFollowupAdapter and reads the Intent,
 * then requests the records only when an id is present. A successful reply is appended to the same
 * list the adapter holds, and the adapter is notified. tv_empty is the list's empty view: it shows
 * loading text, then no-data text, or it disappears on failure.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientFollowupAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.PatientFollowup;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的随访记录
 */
public class FollowUpDetailMeActivity extends BaseActivity {

	private ListView			lv_follow_up_detail_me;
	/**
	 * This list is the adapter's backing list, so additions show only after notifyDataSetChanged.
	 */
	List<PatientFollowup>		followupDetailListMe;
	PatientFollowupAdapter		adapter;
	/**
	 * -1 means no patient id was passed; in that case no request is made and the empty view keeps
	 * showing the loading text.
	 */
	private int					followuserid	= -1;

	TextView					tv_empty;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_follow_up_detail_me);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_follow_up_detail_me = (ListView) findViewById(R.id.lv_follow_up_detail_me);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// Loading text stays visible as the empty view until the request settles.
		tv_empty.setText(R.string.loading);
		lv_follow_up_detail_me.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void processLogic() {
		followupDetailListMe = new ArrayList<PatientFollowup>();
		adapter = new PatientFollowupAdapter(this, followupDetailListMe);
		lv_follow_up_detail_me.setAdapter(adapter);

		// Must run before the check below, which reads the followuserid it sets.
		getDataFromLastActivoty();

		if (followuserid != -1) {
			getDataFromServer();
		}
	}

	private void getDataFromLastActivoty() {
		Intent intent = getIntent();
		followuserid = intent.getIntExtra("followuserid", -1);
		String name = intent.getStringExtra("name");
		setShownTitle(name);
	}

	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("userid", String.valueOf(followuserid));

		new HttpRequest(this, "https://www.clinic.example/clinic/mobilefollowown.do", params, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject result) {
				JSONArray success = result.optJSONArray("success");
				// A missing or empty success array counts as no data and replaces the loading
				// text.
				if (success != null && success.length() > 0) {
					Gson gson = new Gson();

					List<PatientFollowup> followupListDetail = gson.fromJson(success.toString(), new TypeToken<List<PatientFollowup>>() {
					}.getType());

					// If Gson yields an empty list, the method returns early and the loading text
					// stays.
					if (followupListDetail == null || followupListDetail.size() == 0) {
						return;
					}

					// Appended rather than replaced, so each successful call adds to what is
					// already listed.
					followupDetailListMe.addAll(followupListDetail);
					adapter.notifyDataSetChanged();
				} else {
					tv_empty.setText(R.string.no_data);
				}

			}

			@Override
			public void onLoadFailure(String error) {
				// Hiding the empty view leaves a blank list, and the toast is the only failure
				// message.
				tv_empty.setVisibility(View.GONE);
				UiUtils.showShortToast(FollowUpDetailMeActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}
}
