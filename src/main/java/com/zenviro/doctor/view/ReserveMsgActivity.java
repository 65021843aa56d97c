/*
 * Lists the doctor's unhandled reservation messages page by page in a pull-to-refresh list. The
 * first page loads from processLogic with both request flags on; each pull bumps PAGE and appends
 * the next page, skipping entries already held. Tapping a row opens the detail screen for a
 * result, and a returned position with a confirm flag removes that row. On finish the remaining
 * count goes back with result code 562.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ReserveMsgAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Reserve;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveMsgActivity extends BaseActivity {
	private LinearLayout ll_empty;
	PullToRefreshListView ptrl_reserve;
	/**
	 * Backing list shared with the adapter; it is only changed in place, followed by
	 * notifyDataSetChanged.
	 */
	List<Reserve> reserves = new ArrayList<Reserve>();
	ReserveMsgAdapter adapter;
	TextView tv_empty;

	TextView tv_empty1;

	/**
	 * Sent as pageno; it starts at 1 and only grows.
	 */
	int PAGE = 1;

	private static final int DETAIL = 100;
	/** 保存请求成功的标志位 */
	boolean postSuccess = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reserve_msg);
		setShownTitle(R.string.reserve_msg);
		setRightTextVisibility(false);

	}

	@Override
	protected void findViews() {
		ptrl_reserve = (PullToRefreshListView) findViewById(R.id.ptrl_reserve);

		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty1 = (TextView) findViewById(R.id.tv_empty1);
		ptrl_reserve.setEmptyView(ll_empty);

		ListView listView = ptrl_reserve.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.color.CHAT_GRAY));
		listView.setDividerHeight(UiUtils.dpToPx(this, 10.0F));

	}

	@Override
	protected void addListener() {
		ptrl_reserve
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull always requests the following page with both flags off; nothing
						// resets PAGE to 1.
						PAGE++;
						getDataFromServer(false, false);
					}
				});
		ptrl_reserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReserveMsgActivity.this,
						ReserveInfoDetailActivity.class);
				// Row positions count the list's header row, so position - 1 indexes reserves;
				// that index is also sent so the result can name the row to drop.
				intent.putExtra("info", reserves.get(position - 1));
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, DETAIL);

			}
		});
	}

	@Override
	protected void processLogic() {
		adapter = new ReserveMsgAdapter(ReserveMsgActivity.this, reserves);
		ptrl_reserve.setAdapter(adapter);

		getDataFromServer(true, true);
	}

	final void getDataFromServer(final boolean showLoading,
			final boolean underCache) {
		RequestParams params = new RequestParams();
		params.put("pageno", String.valueOf(PAGE));
		params.put("type", "0");
		new HttpRequest(ReserveMsgActivity.this,
				"https://clinic.example/service/mobileallpatients.do", params,
				showLoading, underCache, new HttpRequest.OnLoadListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onLoadSuccess(JSONObject json) {
						int status = json.optInt("status");
						if (1 == status) {
							postSuccess = true;
							Gson gson = new Gson();
							JSONObject data = json.optJSONObject("success");
							JSONArray items = data.optJSONArray("data");
							// An empty page still runs the parse below and adds nothing; the toast
							// appears only past page 1, because an empty first page is shown by
							// the empty view.
							if (items.length() == 0) {
								if (PAGE > 1) {
									UiUtils.showShortToast(
											ReserveMsgActivity.this, R.string.no_data);
								}
								tv_empty1.setVisibility(View.VISIBLE);
								tv_empty.setText("您没有未处理的预约消息！");

							}
							// 将后台返回的数据转换到指定的domain中

							List<Reserve> jsonReserves = gson.fromJson(
									items.toString(),
									new TypeToken<List<Reserve>>() {
									}.getType());
							// Entries already held are dropped before appending, using contains
							// and so Reserve's equals, so an overlapping page adds no duplicate
							// rows.
							List<Reserve> sames = new ArrayList<Reserve>();
							for (Reserve reserveItem : jsonReserves) {
								if (reserves.contains(reserveItem)) {
									sames.add(reserveItem);
								}
							}
							jsonReserves.removeAll(sames);

							reserves.addAll(jsonReserves);
							adapter.notifyDataSetChanged();
							ptrl_reserve.onRefreshComplete();

						} else {
							tv_empty.setText("您没有未处理的预约消息！");
							tv_empty1.setVisibility(View.VISIBLE);

						}
						ptrl_reserve.onRefreshComplete();

					}

					@Override
					public void onLoadFailure(String error) {
						// The list is kept and postSuccess cleared, so finish reports no count.
						ptrl_reserve.onRefreshComplete();
						postSuccess = false;
						tv_empty.setText(R.string.get_data_failure);
					}
				}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying both extras removes the row, whatever the request or result code;
		// for example, position 2 with confirm 1 removes reserves[2] and, if the list is then
		// empty, shows the empty text.
		if (data != null) {
			int position = data.getIntExtra("position", -1);
			int result = data.getIntExtra("confirm", -1);
			if (position != -1 && result != -1) {
				// 删除当前items
				reserves.remove(position);
				if (reserves.size() == 0) {
					tv_empty.setText("您没有未处理的预约消息！");
					tv_empty1.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// The count is attached only after a successful load; otherwise the caller gets code 562
		// with no reserveMsgNum extra.
		if (postSuccess) {
			intent.putExtra("reserveMsgNum", reserves.size());
		}
		setResult(562, intent);
		super.finish();
	}
}
