/*
 * Shows a paged list of follow-up plans with pull-to-refresh and opens a patient's own follow-up
 * records when a row is tapped. processLogic binds followupList to the adapter and loads page 1
 * with a dialog and the cache. Each pull calls getDataFromServer with the current PAGE, without a
 * dialog or cache. Every status-1 reply advances PAGE, and new rows are merged into followupList,
 * so the list grows across pulls rather than being replaced.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.FollowupListAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Followup;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.UiUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随访计划
 */
public class FollowUpInfoActivity extends BaseActivity {

	PullToRefreshListView	ptrl_followup;
	TextView				tv_empty;

	/**
	 * Shared by the adapter and the row click handler, and rows are only ever added to it.
	 */
	List<Followup>			followupList	= new ArrayList<Followup>();
	FollowupListAdapter		adapter;
	/**
	 * The next page to request; it starts at 1 and advances after each status-1 reply.
	 */
	int						PAGE			= 1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_followup_info);
		setShownTitle(R.string.follow_ups);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		ptrl_followup = (PullToRefreshListView) findViewById(R.id.ptrl_followup);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ptrl_followup.setEmptyView(tv_empty);
		ptrl_followup.getRefreshableView().setDividerHeight(0);//去黑线
	}

	@Override
	protected void addListener() {

		ptrl_followup.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the current PAGE, so each pull asks for the page after the last successful
				// one; after the first load, for example, PAGE is 2.
				getDataFromServer(PAGE, false, false);
			}

		});
		ptrl_followup.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one against followupList, so tapping position 1 reads
				// index 0.
				Intent intent = new Intent(FollowUpInfoActivity.this, FollowUpDetailMeActivity.class);
				// 跳转到详情页
				intent.putExtra("id", followupList.get(position - 1).getId());
				// FollowUpDetailMeActivity loads its records from followuserid and uses name as
				// its title.
				intent.putExtra("followuserid", followupList.get(position - 1).getFollowuserid());
				intent.putExtra("name", followupList.get(position - 1).getFollowusername());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void processLogic() {
		adapter = new FollowupListAdapter(getBaseContext(), followupList);
		ptrl_followup.setAdapter(adapter);

		getDataFromServer(PAGE, true, true);
	}

	final void getDataFromServer(final int page, boolean isShowDialog, boolean useCache) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		// The fixed "after" value is sent with every page request.
		params.put("param", "after");

		new HttpRequest(this, "https://www.clinic.example/clinic/mobilefollow.do", params, isShowDialog, useCache, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject response) {
				if (response.optInt("status") == 1) {
					// PAGE advances on any status-1 reply, including one whose array is empty.
					PAGE += 1;
					JSONArray array = response.optJSONArray("success");
					if (array != null && array.length() > 0) {
						Gson gson = new Gson();
						List<Followup> followupList_update_onload = gson.fromJson(array.toString(), new TypeToken<List<Followup>>() {
						}.getType());
						// removeAll drops incoming rows equal to ones already held, by
						// Followup.equals, before appending, so a repeated page adds no
						// duplicates.
						followupList_update_onload.removeAll(followupList);
						followupList.addAll(followupList_update_onload);
						adapter.notifyDataSetChanged();

					} else {
						tv_empty.setText(R.string.no_data);
						// The toast appears only for later pages; on page 1 the empty-view text
						// alone reports that there is no data.
						if (page > 1) {
							UiUtils.showShortToast(FollowUpInfoActivity.this, R.string.no_data);
						}
					}
				} else {
					tv_empty.setText(R.string.get_data_failure);
				}

				// Called on every reply, whatever the status, so the pull indicator always stops.
				ptrl_followup.onRefreshComplete();

			}

			@Override
			public void onLoadFailure(String error) {
				// The failure text shows only while nothing is listed; rows already loaded stay
				// visible.
				if (followupList == null || followupList.size() == 0) {
					tv_empty.setText(R.string.get_data_failure);
				}

				ptrl_followup.onRefreshComplete();
			}
		}).execute();
	}
}
