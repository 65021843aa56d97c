/*
 * Shows the server's type 2 Reserve records in a pull-to-refresh list, built the same way as the
 * type 1 list but loaded lazily. processLogic only binds the adapter to the reserves list. The
 * first request is sent from setUserVisibleHint when the page becomes visible with an empty list.
 * Each pull raises PAGE and calls getDataFromServer, which appends unseen records and lowers PAGE
 * again when the page is empty or the request fails. Tapping a row opens
 * ReserveInfoDetailActivity.
 */
package com.zenviro.doctor.view.frag;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ReserveApprovedAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.Reserve;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ReserveInfoDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentReserveRefused extends BaseFragment {
    PullToRefreshListView ptrl_reserve;
    TextView tv_empty;
    List<Reserve> reserves = new ArrayList<Reserve>();
    /**
     * Page number sent as "pageno"; the pull handler raises it before requesting, and failures or
     * empty pages lower it again.
     */
    int PAGE = 1;
    ReserveApprovedAdapter adapter;

    @Override
    public int getContentView() {
        return R.layout.fragment_reserve_approved_passed;
    }

    @Override
    public void findViews() {
        ptrl_reserve = (PullToRefreshListView) findViewById(R.id.ptrl_reserve);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ptrl_reserve.setEmptyView(tv_empty);
        ListView lv = ptrl_reserve.getRefreshableView();
        // A 10dp gray divider over a gray background makes the gaps between rows show as gray
        // bands.
        lv.setDivider(getResources().getDrawable(R.color.CHAT_GRAY));
        lv.setDividerHeight(UiUtils.dpToPx(mContext, 10.0F));
        ptrl_reserve.setBackgroundResource(R.color.CHAT_GRAY);
    }

    @Override
    public void addListener() {
        ptrl_reserve.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PAGE++;
                getDataFromServer(false, false);
            }
        });
        ptrl_reserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ReserveInfoDetailActivity.class);
                // position - 1 skips the pull-to-refresh header row; the same index is sent as
                // "position", alongside the "gone" flag string.
                intent.putExtra("info", reserves.get(position - 1));
                intent.putExtra("position", position - 1);
                intent.putExtra("gone", "gone");
                startActivity(intent);
            }
        });
    }

    @Override
    public void processLogic() {
        adapter = new ReserveApprovedAdapter(mContext, reserves);
        ptrl_reserve.setAdapter(adapter);
    }

    final void getDataFromServer(boolean showDialog, boolean cancelable) {
        RequestParams params = new RequestParams();
        params.put("pageno", String.valueOf(PAGE));
        params.put("type", "2");
        new HttpRequest(mContext, "https://www.clinic-server.example/app/mobileallpatients.do", params, showDialog,
                cancelable, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject jo) {
                String reserveInfos = null;
                if (1 == jo.optInt("status")) {
                    // Records sit under success.data; the array is turned back into text so Gson
                    // can parse it into Reserve objects.
                    reserveInfos = jo.optJSONObject("success").optJSONArray("data").toString();
                    List<Reserve> lists = new Gson().fromJson(reserveInfos, new TypeToken<List<Reserve>>() {
                    }.getType());
                    //去除已经存在的数据
                    List<Reserve> temp = new ArrayList<Reserve>();
                    // Records already listed (by Reserve equality) are gathered in temp and
                    // removed, so only unseen rows are appended.
                    if (lists != null && lists.size() > 0) {
                        for (Reserve reserve : lists) {
                            if (reserves.contains(reserve)) {
                                temp.add(reserve);
                            }
                        }
                        lists.removeAll(temp);
                        reserves.addAll(lists);
                    } else {
                        //只在下拉刷新的时候才进行提示
                        if (PAGE > 1) {
                            UiUtils.showShortToast(mContext, R.string.no_data);
                            // Undoes the pull's increment: with PAGE at 2 and no rows, PAGE drops
                            // back to 1, so the next pull asks for page 2 again.
                            PAGE--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A status other than 1 shows the failure text and rolls the page back, never
                    // below 1.
                    tv_empty.setText(R.string.get_data_failure);
                    if (PAGE > 1) {
                        PAGE--;
                    }
                }
                ptrl_reserve.onRefreshComplete();
            }

            @Override
            public void onLoadFailure(String errorString) {
                // A failed request rolls back like an empty page, so the next pull retries the
                // same page.
                if (PAGE > 1) {
                    PAGE--;
                }
                ptrl_reserve.onRefreshComplete();
                tv_empty.setText(R.string.get_data_failure);
            }
        }).execute();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Loads only while nothing is listed, so a list whose first load came back empty is
            // requested again each time it becomes visible.
            if (reserves.size() == 0) {
                getDataFromServer(true, true);
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
