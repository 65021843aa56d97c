/*
 * Shows a paged list of newly added patients with pull-to-refresh. Pulling down reloads page 1 and
 * replaces the list; pulling up loads the page held in PAGE and appends it. The first load comes
 * from setUserVisibleHint, not processLogic, and happens when the fragment becomes visible while
 * PAGE is still 2. Every load goes through getDataFromServer, which updates newPatients, tells the
 * adapter whether it was a refresh, and ends the pull indicator on both success and failure.
 * Tapping a row opens PatientInfoActivity with the chosen Patient and a "newshow" extra.
 */
package com.zenviro.doctor.view.frag;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientListAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.NewAddedPatient;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.PatientInfoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的新增病人
 * */
public class FragmentNewPatient extends BaseFragment {

	TextView tv_empty;
	PullToRefreshListView ptrl_new_addedd_patient;
	PatientListAdapter adapter;
	/**
	 * Backing list passed to the adapter. It is replaced wholesale on refresh and appended to on
	 * load-more.
	 */
	List<NewAddedPatient> newPatients = new ArrayList<NewAddedPatient>();
	// PAGE数，用于刷新和加载时PAGE值的判断
	int PAGE = 2;

	@Override
	public int getContentView() {
		return R.layout.fragment_new_patient;
	}

	@Override
	public void findViews() {
		ptrl_new_addedd_patient = (PullToRefreshListView) findViewById(R.id.ptrl_new_addedd_patient);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ptrl_new_addedd_patient.setEmptyView(tv_empty);
	}

	@Override
	public void addListener() {
		ptrl_new_addedd_patient
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull down loads page 1 in refresh mode, with no progress display.
						getDataFromServer(1, false, false, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull up asks for the page in PAGE in append mode.
						getDataFromServer(PAGE, false, false, false);
					}
				});

		ptrl_new_addedd_patient
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the pull-to-refresh header takes the first position
						Object item = adapter.getItem(position - 1);
						// Only Patient items open the detail screen; any other item is ignored.
						if (item instanceof Patient) {
							Intent intent = new Intent(mContext,
									PatientInfoActivity.class);
							intent.putExtra("patient", (Patient) item);
							intent.putExtra("newshow", "newshow");
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void processLogic() {
		adapter = new PatientListAdapter(mContext, newPatients);
		ptrl_new_addedd_patient.setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A refresh resets PAGE to 2, so this fires whenever no load-more has advanced it. If rows
		// are already held it refreshes quietly; if not it loads page 1 with showProgress and
		// cancelable both true.
		if (isVisibleToUser && PAGE == 2) {
			if (newPatients.size() > 0) {
				getDataFromServer(1, false, false, true);
			} else {
				getDataFromServer(1, true, true, false);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	final void getDataFromServer(final int page, final boolean showProgress,
			final boolean cancelable, final boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		new HttpRequest(mContext, "https://www.doctorapp.example/api/mobilenewuserlist.do", params, showProgress,
				cancelable, new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject data) {
						// A status other than 1 goes through onLoadFailure, which ends the pull
						// indicator and shows the failure text. The error string is passed but not
						// used there.
						if (data.optInt("status") != 1) {
							onLoadFailure(data.optString("error"));
							return;
						}
						List<NewAddedPatient> tPatients = new Gson()
								.fromJson(
										data.optJSONArray("success").toString(),
										new TypeToken<List<NewAddedPatient>>() {
										}.getType());
						// On load-more, an empty page shows a bottom-reached toast. On refresh the
						// empty-view text becomes no-data, which is seen only if the list ends up
						// empty.
						if (!isRefresh) {
							if (tPatients.size() == 0) {
								UiUtils.showShortToast(mContext,
										R.string.bottom_already);
							}
						} else {
							tv_empty.setText(R.string.no_data_now);
						}
						if (isRefresh) {
							PAGE = 2;
							newPatients.clear();
							newPatients.addAll(tPatients);
						} else {
							// PAGE advances only when the expected page returns rows. With PAGE 2,
							// ten rows from page 2 make PAGE 3. Zero rows leave it at 2, so the
							// next pull-up asks for page 2 again. A response for any other page is
							// appended without advancing PAGE.
							if (page == PAGE && tPatients.size() > 0) {
								PAGE++;
							}
							newPatients.addAll(tPatients);
						}

						adapter.refresh(isRefresh);
						ptrl_new_addedd_patient.onRefreshComplete();
					}

					@Override
					public void onLoadFailure(String msg) {
						// Ends the pull indicator on failure as well, otherwise the list would
						// stay in its refreshing state.
						ptrl_new_addedd_patient.onRefreshComplete();
						tv_empty.setText(R.string.get_data_failure);
					}
				}).execute();
	}
}
