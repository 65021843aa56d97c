/*
 * Shows the doctor's follow-up messages in a pull-to-refresh list that grows one page at a time
 * from a server request. BaseActivity's hooks build the layout and wire the listeners.
 * processLogic then binds the adapter to the shared followups list and requests page 1 with
 * isShowDialog and cancelable set. Each later pull requests the page held in PAGE, appends the
 * parsed Followup items to followups and advances PAGE, so the list and PAGE together record how
 * far loading has reached. Tapping a row opens FollowUpDetailActivity with that message's id and
 * name.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.FollowupAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Followup;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随访消息
 * @ClassName FollowUpMsgActivity
 */
public class FollowUpMsgActivity extends BaseActivity {

	PullToRefreshListView ptrl_followup;
	FollowupAdapter adapter;
	/**
	 * The activity owns this list and hands it to FollowupAdapter. Each successful load appends to
	 * it and the click handler indexes into it, so it must stay in step with what the adapter
	 * shows.
	 */
	List<Followup> followups = new ArrayList<Followup>();
	// 数据加载的当前页
	int PAGE = 1;

	private LinearLayout ll_empty;
	TextView tv_empty;
	TextView tv_empty1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_followup_msg);
		setShownTitle("随访消息");
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		ptrl_followup = (PullToRefreshListView) findViewById(R.id.ptrl_followup);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty1 = (TextView) findViewById(R.id.tv_empty1);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		// The empty layout appears whenever the adapter has no rows; the load callbacks only
		// change its texts.
		ptrl_followup.setEmptyView(ll_empty);
	}

	@Override
	protected void addListener() {
		// ListView的下拉刷新和上拉加载
		ptrl_followup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Every pull requests the next page not yet loaded, with no dialog, rather than
				// reloading from page 1.
				getDataFromServer(PAGE, false, false);
			}
		});

		ptrl_followup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FollowUpMsgActivity.this,
						FollowUpDetailActivity.class);
				// position - 1 maps the clicked row back to an index in followups, because the
				// list reports its first data row as position 1.
				intent.putExtra("id", followups.get(position - 1).getId());
				intent.putExtra("name", followups.get(position - 1)
						.getFollowusername());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		adapter = new FollowupAdapter(FollowUpMsgActivity.this, followups);
		ptrl_followup.setAdapter(adapter);
		// The adapter is created before the first request because the success callback calls
		// notifyDataSetChanged on it.
		getDataFromServer(PAGE, true, true);
	}

	final void getDataFromServer(final int page, boolean isShowDialog, boolean cancelable) {

		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("param", "after");

		new HttpRequest(FollowUpMsgActivity.this, "https://www.clinic-portal.example/portal/mobilefollow.do", params,
				isShowDialog, cancelable, new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject result) {
						// Only status 1 is handled; any other status just falls through to ending
						// the refresh below.
						if (result.optInt("status") == 1) {
							JSONArray jsonArray = result.optJSONArray("success");
							if (jsonArray != null && jsonArray.length() > 0) {
								List<Followup> follows = new Gson().fromJson(
										jsonArray.toString(),
										new TypeToken<List<Followup>>() {
										}.getType());
								if (follows.size() > 0) {
									// New items are appended, so a refresh never drops earlier
									// pages.
									followups.addAll(follows);
								} else {
									tv_empty1.setVisibility(View.VISIBLE);
									tv_empty
											.setText("您还没添加过随访消息！");
									// 如果是上拉加载，提示没有更多数据
									if (page > 1) {
										UiUtils.showShortToast(FollowUpMsgActivity.this, R.string.load_full);
									}
								}
								// PAGE advances after any non-empty array, so the next pull asks
								// for the following page. An empty or missing array leaves PAGE
								// unchanged, so the same page is asked for again.
								PAGE++;
								adapter.notifyDataSetChanged();
							} else {
								// 若结果集为空，而且不是第一页，提示无数据
								if (page > 1) {
									UiUtils.showShortToast(FollowUpMsgActivity.this, R.string.no_data);
								}
								tv_empty.setText(R.string.no_data_now);
								tv_empty1.setVisibility(View.VISIBLE);
								tv_empty
										.setText("您还没添加过随访消息！");
							}
						}
						// Reached for every status, so the pull-to-refresh header always stops
						// refreshing.
						ptrl_followup.onRefreshComplete();
					}

					@Override
					public void onLoadFailure(String error) {
						// 加载失败且列表为空时，显示提示文字
						if (followups.size() == 0) {
							tv_empty1.setVisibility(View.VISIBLE);
							tv_empty
									.setText("您还没添加过随访消息！");
						}
						ptrl_followup.onRefreshComplete();
					}
				}).execute();
	}

}
