/*
 * Lists passed JudgeMsg entries page by page from the server in a pull-to-refresh list. The first
 * page loads with a dialog in processLogic. Each pull advances PAGE and appends the next page, and
 * an empty reply or a failure steps PAGE back. Tapping an entry opens JudgeDetailActivity for a
 * result. A returned position removes that entry, and an emptied list reloads from page 1.
 */
package com.zenviro.doctor.view.frag;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.JudgeMessageAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.JudgeMsg;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.JudgeDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentJudgePassed extends BaseFragment {

	JudgeMessageAdapter adapter;

	List<JudgeMsg> list;
	/**
	 * The last page loaded, from 1 (0 before any). PAGE is set back to 1 when removals empty the list.
	 */
	int PAGE = 1;
	PullToRefreshListView ptrl_reserve;
	TextView tv_empty;
	/**
	 * Request code that ties JudgeDetailActivity results back to onActivityResult.
	 */
	private static final int JUDGE = 1993;
	private int judgeMsgActivityNum;

	@Override
	public int getContentView() {
		return R.layout.activity_evaluation_message;
	}

	@Override
	public void findViews() {
		ptrl_reserve = (PullToRefreshListView) findViewById(R.id.ptrl_reserve);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ptrl_reserve.setEmptyView(tv_empty);
	}

	@Override
	public void addListener() {
		ptrl_reserve
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request, so each pull asks for the page
						// after the last one loaded; a reply without entries or a failure takes it back.
						PAGE++;
						getDataFromServer(false, false);
						// onRefreshComplete also runs after 400 ms without waiting for the reply,
						// so the pull indicator is dropped even while a slow request is still
						// open.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ptrl_reserve.onRefreshComplete();
							}
						}, 400);
					}
				});
		ptrl_reserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List view positions run one ahead of list indexes, so position 1 is list.get(0);
				// the same index is sent on to the detail screen.
				JudgeMsg judgeMsg = list.get(position - 1);
				Intent intent = new Intent(mContext, JudgeDetailActivity.class);
				intent.putExtra("JudgeMsg", judgeMsg);
				intent.putExtra("postion", position - 1);
				startActivityForResult(intent, JUDGE);
			}
		});
	}

	@Override
	public void processLogic() {
		// The adapter keeps this instance, so the later addAll and remove calls must act on it for
		// notifyDataSetChanged to show them.
		list = new ArrayList<JudgeMsg>();
		adapter = new JudgeMessageAdapter(mContext, list);
		ptrl_reserve.setAdapter(adapter);
		getDataFromServer(true, true);

	}

	/**
	 * 请求数据
	 */
	final void getDataFromServer(boolean isShowDialog, boolean isCancelable) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(PAGE));
		params.put("show", String.valueOf(0));
		new HttpRequest(mContext, "https://www.clinic.example/service/mobilefindthankslist.do",
				params, isShowDialog, isCancelable,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObj) {
						JSONArray array = jsonObj.optJSONArray("success");
						if (array != null && array.length() > 0) {
							Gson gson = new Gson();
							List<JudgeMsg> temp = gson
									.fromJson(
											array.toString(),
											new TypeToken<List<JudgeMsg>>() {
											}.getType());
							if (temp != null && temp.size() > 0) {
								list.addAll(temp);
							} else {
								UiUtils.showShortToast(mContext, "没有更多内容");
							}
							adapter.notifyDataSetChanged();
						} else {
							// Undoes the advance made by the pull. On page 3 a pull asks for 4, an
							// empty reply brings PAGE back to 3, and a later pull asks for 4
							// again; the toast shows only past page 1.
							if (PAGE > 1)
								UiUtils.showShortToast(mContext,
										R.string.no_data);
							tv_empty.setText(R.string.no_data);
							PAGE--;
						}
						ptrl_reserve.onRefreshComplete();
					}

					@Override
					public void onLoadFailure(String exception) {
						// A failed first load leaves PAGE at 0, so the next pull asks for page 1
						// again.
						PAGE--;
						ptrl_reserve.onRefreshComplete();
						tv_empty.setText(R.string.get_data_failure);
					}
				}).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int position = data.getIntExtra("position", -1);
			switch (requestCode) {

			case JUDGE:
				if (position != -1) {
					// Removal is by index, matching the index sent in onItemClick.
					list.remove(position);
					adapter.notifyDataSetChanged();
					if (judgeMsgActivityNum > 0) {
						judgeMsgActivityNum--;
					}
				}
				// An emptied list is refilled through a fresh request that shows a dialog.
				if (list != null && list.size() == 0) {
					PAGE = 1;
					getDataFromServer(true, true);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
