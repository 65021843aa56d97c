/*
 * Shows a paged list of thank-you messages and appends each newly fetched page to the list the
 * adapter displays. PAGE is shared between the refresh listener, which raises it before a request,
 * and the load callbacks, which step it back when a page is empty or fails. Tapping an item opens
 * a detail screen for a result. When that screen returns a position, the item is removed and the
 * caller's count is lowered. finish() hands that count back only if something was removed.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.JudgeMessageAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.JudgeMsg;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JudgeMsgActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to recognise results from the detail screen.
	 */
	private static final int JUDGE = 1993;
	PullToRefreshListView ptrl_reserve;
	TextView tv_empty;
	JudgeMessageAdapter adapter;
	List<JudgeMsg> list;
	/**
	 * One-based page number; processLogic loads page 1, and the first pull asks for page 2.
	 */
	int PAGE = 1;// 页码
	/**
	 * Count passed in by the caller; lowered once per removed item, never below zero, and returned
	 * from finish().
	 */
	private int judgeMsgActivityNum;
	/**
	 * Set by any successful response, even an empty one; finish() adds the count to the result
	 * only when this is true.
	 */
	boolean postSuccess = false;
	private boolean operation = false;// 用户是否删除过条目

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_evaluation_message);
		setShownTitle(R.string.thank_msg);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		ptrl_reserve = (PullToRefreshListView) findViewById(R.id.ptrl_reserve);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ptrl_reserve.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {
		// 上下拉刷新
		ptrl_reserve.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions raise the page, so every refresh fetches the next page and
				// appends it rather than reloading.
				PAGE++;
				getDataFromServer(false, false);
				// Stops the refresh animation after 400 ms even if the request is still pending;
				// the load callbacks also stop it.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one to turn the list-view position into a data index, so position 1
				// maps to element 0; the same index goes to the detail screen and comes back for
				// removal.
				JudgeMsg judgeMsg = list.get(position - 1);
				Intent intent = new Intent(JudgeMsgActivity.this, JudgeDetailActivity.class);
				intent.putExtra("JudgeMsg", judgeMsg);
				intent.putExtra("postion", position - 1);
				startActivityForResult(intent, JUDGE);
			}
		});
	}

	@Override
	protected void processLogic() {
		judgeMsgActivityNum = getIntent().getIntExtra("judgeMsgActivityNum", 0);
		list = new ArrayList<JudgeMsg>();
		adapter = new JudgeMessageAdapter(this, list);
		ptrl_reserve.setAdapter(adapter);
		getDataFromServer(true, true);
	}

	/**
	 * get data from server.
	 */
	final void getDataFromServer(boolean showLoading, boolean cancelable) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(PAGE));
		params.put("show", String.valueOf(0));
		HttpRequest request = new HttpRequest(JudgeMsgActivity.this, "https://www.doctor-service.example/service/mobilefindthankslist.do", params, showLoading, cancelable, new HttpRequest.OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject object) {
				JSONArray jsonArray = object.optJSONArray("success");
				postSuccess = true;
				// An absent or empty array means no more pages. The page is stepped back so the
				// next pull asks for it again: an empty page 3 sets PAGE back to 2, and the next
				// pull requests 3.
				if (null != jsonArray && jsonArray.length() > 0) {
					List<JudgeMsg> judgeMsgs = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<JudgeMsg>>() {
					}.getType());
					if (null != judgeMsgs && judgeMsgs.size() > 0)
						list.addAll(judgeMsgs);
					else
						UiUtils.showShortToast(JudgeMsgActivity.this, "没有更多内容");

					adapter.notifyDataSetChanged();
				} else {
					// The toast appears only past the first page; on page 1 the empty view's text
					// is the only notice.
					if (PAGE > 1)
						UiUtils.showShortToast(JudgeMsgActivity.this, R.string.no_data);
					tv_empty.setText(R.string.no_data);
					PAGE--;
				}
				ptrl_reserve.onRefreshComplete();
			}

			@Override
			public void onLoadFailure(String error) {
				// Undoes the listener's increment so the failed page is retried; a failed first
				// load drops PAGE to 0, and the next pull requests 1 again.
				PAGE--;
				ptrl_reserve.onRefreshComplete();
				tv_empty.setText(R.string.get_data_failure);
			}
		});
		request.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != data) {
			// -1 is the default when the detail screen returns no index, and it means nothing is
			// removed.
			int position = data.getIntExtra("position", -1);
			switch (requestCode) {
			case JUDGE:
				if (position != -1) {
					list.remove(position);
					adapter.notifyDataSetChanged();

					operation = true;
					if (judgeMsgActivityNum > 0)
						judgeMsgActivityNum--;
				}

				// 如果删除后无数据
				if (null != list && list.size() == 0) {
					PAGE = 1;
					getDataFromServer(true, true);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		if (operation) {
			Intent intent = new Intent();
			if (postSuccess)
				intent.putExtra("evaluationPatientsNum", judgeMsgActivityNum);
			setResult(234, intent);
		}
		super.finish();
	}

}
