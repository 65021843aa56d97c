/*
 * Shows the account's transaction records page by page in a pull-to-refresh list. processLogic
 * binds the adapter to accountRecords and loads page 1 with a cancelable dialog, and each later
 * pull requests the current PAGE without a dialog. A successful response appends only records not
 * already listed and then advances PAGE, so each pull fetches the next page rather than reloading
 * the first.
 */
package com.zenviro.doctor.view;

import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.AccountRecordAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.AccountRecord;
import com.zenviro.doctor.util.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的账户-交易记录
 * 
 */
public class MyAccountRecordActivity extends BaseActivity {
	PullToRefreshListView ptrl_account_record;
	List<AccountRecord> accountRecords = new ArrayList<AccountRecord>();
	AccountRecordAdapter mAdapter;
	private TextView tv_empty;
	/**
	 * The next page to request; it starts at 1 and advances only after a status-1 response.
	 */
	int PAGE = 1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_account_record);
		setShownTitle(R.string.account_record);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		ptrl_account_record = (PullToRefreshListView) findViewById(R.id.ptrl_account_record);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// The empty view appears whenever the adapter has no records.
		ptrl_account_record.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {
		ptrl_account_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull loads the next unread page, with no dialog, and adds its records to the
				// list.
				getDataFromServer(PAGE, false, false);
			}
		});
	}

	@Override
	protected void processLogic() {
		mAdapter = new AccountRecordAdapter(this, accountRecords);
		ptrl_account_record.setAdapter(mAdapter);
		getDataFromServer(PAGE, true, true);
	}

	/**
	 * 从服务器获取交易记录数据
	 */
	final void getDataFromServer(int page, boolean showDialog, Boolean cancelable) {
		RequestParams params = new RequestParams();
		// The page number is sent as the string form parameter "page".
		params.put("page", String.valueOf(page));
		new HttpRequest(this, "https://www.medapp.example/app/mobiledoctorAccountRecordList.do", params,showDialog,cancelable.booleanValue(),
				new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject response) {
						if (1 == response.optInt("status")) {
							String success = response
									.optString("success");
							Gson gson = new Gson();

							// "success" holds a JSON array string, which the TypeToken lets Gson
							// parse into a List<AccountRecord>.
							List<AccountRecord> moreRecords = gson
									.fromJson(
											success,
											new TypeToken<List<AccountRecord>>() {
											}.getType());
							for (AccountRecord record : moreRecords) {
								// contains relies on AccountRecord's equals; records already
								// present are skipped, and new ones keep their arrival order.
								if (!accountRecords.contains(record)) {
									accountRecords.add(record);
								}
							}
							// The page advances even when every returned record was already
							// listed.
							PAGE += 1;

							mAdapter.notifyDataSetChanged();
						}
						// Both the success and failure paths call onRefreshComplete, so the pull
						// indicator always stops.
						ptrl_account_record.onRefreshComplete();
					}

					@Override
					public void onLoadFailure(String errorMsg) {
						ptrl_account_record.onRefreshComplete();
					}
				}).execute();
	}
}
