/*
 * Shows a pageable, pull-to-refresh list of ReserveMg records fetched from the server, filtered by
 * the "type" argument, and keeps other instances of this fragment in step. getDataFromServer fills
 * the shared reserves list that the adapter renders: pulling down asks for page 1 and puts new
 * rows at the top, while pulling up asks for the page held in PAGE and appends. Tapping a row
 * opens ReserveMgDetailActivity for a result. A handled record it returns is dropped here and
 * broadcast locally under OPT_RESERVE, and every instance whose type is 1 prepends it. The
 * receiver is registered in processLogic and removed in onDestroy.
 */
package com.zenviro.doctor.view.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ReserveMgAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.ReserveMg;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ReserveMgDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentReserve extends BaseFragment {
    /**
     * Request code for the detail activity; onActivityResult acts only on results that carry it.
     */
    public static final int CONFIRM_RESERVES = 0x310;
    /**
     * Local broadcast action for a handled record; this class both sends it and listens for it.
     */
    public static final String OPT_RESERVE = "com.zenviro.doctor.opt.reserve";
    PullToRefreshListView ptrl_reserve;
    TextView tv_empty;
    List<ReserveMg> reserves = new ArrayList<ReserveMg>();
    /**
     * Taken from the "type" argument; -1 means none was given, and then no "type" parameter is
     * sent with the request.
     */
    int type = -1;
    /**
     * Next page to load on pull-up; it starts at 1 and grows only when a response for exactly that
     * page brought rows.
     */
    int PAGE = 1;
    ReserveMgAdapter adapter;
    private OptReserveBroadcastReceiver receiver;
    /**
     * True from processLogic until the first response with status 1; while it is true, becoming
     * visible triggers the initial load.
     */
    boolean isFirst;

    @Override
    public int getContentView() {
        return R.layout.fragment_reserve_approved_passed;
    }

    @Override
    public void findViews() {
        ptrl_reserve = (PullToRefreshListView) findViewById(R.id.ptrl_reserve);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ptrl_reserve.setEmptyView(tv_empty);
    }

    @Override
    public void addListener() {
        ptrl_reserve.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromServer(1, false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromServer(PAGE, false, false);
            }
        });
        ptrl_reserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ReserveMgDetailActivity.class);
                // position - 1 turns the list position, which counts the pull-to-refresh header
                // row, into an index into reserves.
                intent.putExtra("reserveMg", reserves.get(position - 1));
                intent.putExtra("type", type);
                startActivityForResult(intent, CONFIRM_RESERVES);
            }
        });
    }

    @Override
    public void processLogic() {
        registBroadcastReceiver();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }

        isFirst = true;
        adapter = new ReserveMgAdapter(mContext, reserves);
        ptrl_reserve.setAdapter(adapter);
        // Only type 0 loads at once, with a cancelable progress display; other types wait for
        // setUserVisibleHint.
        if (type == 0) {
            getDataFromServer(1, true, true);
        }
    }

    final void getDataFromServer(final int page, boolean showProgress, boolean cancelable) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        if (type != -1) {
            params.put("type", String.valueOf(type));
        }
        new HttpRequest(mContext, "https://www.clinic-server.example/app/mobileAskList.do", params, showProgress,
                cancelable, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject jo) {
                LogUtils.debug("FragmentReserve", jo.toString());
                if (1 == jo.optInt("status")) {
                    JSONArray ja = jo.optJSONArray("success");
                    if (ja != null && ja.length() > 0) {
                        String reserveMgs = ja.toString();
                        // Gson parses the array into a fresh list, and removeAll then drops rows
                        // already shown (by ReserveMg equality), so a repeated page 1 adds only
                        // new records.
                        List<ReserveMg> lists = new Gson().fromJson(reserveMgs, new TypeToken<List<ReserveMg>>() {
                        }.getType());
                        //先去除当前list中已经存在的数据
                        lists.removeAll(reserves);
                        if (page == 1) {
                            reserves.addAll(0, lists);//刷新
                        } else {
                            reserves.addAll(lists);//加载更多
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing array leaves the list unchanged; the toast appears
                        // only for later pages, while the empty-view text is always set.
                        if (page > 1) {
                            UiUtils.showShortToast(mContext, R.string.no_data);
                        }
                        tv_empty.setText(R.string.no_data);
                    }
                    // Example: with PAGE at 2, a pull-up for page 2 that returns rows moves PAGE
                    // to 3; once page 1 has loaded, a pull-down for page 1 never advances it,
                    // since 1 no longer equals PAGE.
                    if (page == PAGE && ja != null && ja.length() > 0)
                        PAGE++;
                    isFirst = false;
                } else {
                    LogUtils.debug("FragmentReserve", jo.toString());
                }
                // Reached for every status, so the refresh indicator always stops.
                ptrl_reserve.onRefreshComplete();
            }

            @Override
            public void onLoadFailure(String errorString) {
                LogUtils.debug("FragmentReserve", errorString);
                ptrl_reserve.onRefreshComplete();
            }
        }).execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isFirst && isVisibleToUser) {
            // PAGE still at 1 means no page has brought rows yet, so the first load is not
            // repeated after it succeeds.
            if (PAGE == 1)
                getDataFromServer(1, true, true);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case CONFIRM_RESERVES:
                    ReserveMg reserveMg = (ReserveMg) data.getSerializableExtra("handleReserveMg");
                    // Only a record that is still listed is removed and announced; an unknown one
                    // just redraws the list.
                    if (reserves.contains(reserveMg)) {
                        reserves.remove(reserveMg);
                        //发广播告诉其它页面有状态改变
                        Intent intent = new Intent(OPT_RESERVE);
                        intent.putExtra("optReserveMg", reserveMg);
                        // Delivered to every registered receiver, this instance included.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * 注册广播接收者
     */
    private void registBroadcastReceiver() {
        receiver = new OptReserveBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(OPT_RESERVE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

    }

    /**
     * 反注册广播接收者
     */
    private void unRegistBroadcastReceiver() {
        // Skips unregistering when processLogic never created a receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
    }

    /**
     * Keeps instances in step: an instance with type 1 puts the handled record at the top of its
     * list, and the others only redraw.
     */
    private class OptReserveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ReserveMg reserveMg = (ReserveMg) intent.getSerializableExtra("optReserveMg");
            //type为1时直接加入当前list中
            if (type == 1 && reserveMg != null) {
                reserves.add(0, reserveMg);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
