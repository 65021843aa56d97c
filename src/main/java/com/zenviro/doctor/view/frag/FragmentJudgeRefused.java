/*
 * Shows a paged, pull-to-refresh list of JudgeMsg records fetched from the server, and opens a
 * detail screen for a tapped row. The first page is requested when the fragment becomes visible,
 * and each pull requests the next one; both paths share the page counter PAGE. Incoming pages are
 * merged into the single judgeMsgs list that the adapter reads, after dropping entries already
 * present. A broadcast receiver, registered in processLogic and unregistered in onDestroy, pushes
 * records sent with the OPT_JUDGE action onto the top of that same list.
 */
package com.zenviro.doctor.view.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.JudgeResultAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.JudgeMsg;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.JudgeDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentJudgeRefused extends BaseFragment {

    PullToRefreshListView ptrl_judge;
    TextView tv_empty;
    List<JudgeMsg> judgeMsgs;
    JudgeResultAdapter adapter;
    /**
     * Next page to request, starting at 1; it stays at 1 until the first status-1 reply, which is
     * what setUserVisibleHint checks before loading.
     */
    int PAGE = 1;
    private OptJudgeBroadcastReceiver receiver;

    /**
     * Action the receiver listens for; the sender must put the JudgeMsg under the "optJudgeMsg"
     * extra.
     */
    public static final String OPT_JUDGE = "com.zenviro.doctor.opt.judge";

    @Override
    public int getContentView() {
        return R.layout.fragment_reserve_approved_passed;
    }

    @Override
    public void findViews() {
        ptrl_judge = (PullToRefreshListView) findViewById(R.id.ptrl_reserve);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // The list shows tv_empty whenever the adapter is empty, so the texts set on it later
        // report either no data or a failed load.
        ptrl_judge.setEmptyView(tv_empty);
        ListView refreshableView = ptrl_judge.getRefreshableView();
        refreshableView.setDivider(getResources().getDrawable(R.color.CHAT_GRAY));
        refreshableView.setDividerHeight(UiUtils.dpToPx(mContext, 10.0F));
        refreshableView.setFooterDividersEnabled(true);
        ptrl_judge.setBackgroundResource(R.color.CHAT_GRAY);
    }

    @Override
    public void addListener() {
        // 为pull上拉刷新加载监听
        ptrl_judge.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull only fetches the page PAGE points to and appends it; it never clears the
                // list and shows no loading dialog.
                getDataFromServer(false, false);
            }
        });
        ptrl_judge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, JudgeDetailActivity.class);
                // The pull-to-refresh list places its own header row before the data, so the click
                // position is one ahead of the index in judgeMsgs.
                intent.putExtra("JudgeMsg", judgeMsgs.get(position - 1));
                intent.putExtra("visible", "gone");
                startActivity(intent);
            }
        });
    }

    @Override
    public void processLogic() {
        registBroadcastReceiver();
        judgeMsgs = new ArrayList<JudgeMsg>();
        adapter = new JudgeResultAdapter(mContext, judgeMsgs);
        // Adapter and list view share the same judgeMsgs instance, so any later change to it needs
        // only notifyDataSetChanged.
        ptrl_judge.setAdapter(adapter);
    }

    /**
     * 从服务器获取数据
     * 
     * @param showLoading
     *            是否显示加载
     * @param cancelable
     *            进度条能否取消
     */
    final void getDataFromServer(boolean showLoading, boolean cancelable) {

        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(PAGE));
        params.put("show", "1");

        new HttpRequest(mContext, "https://www.clinic.example/app/mobilefindthankslist.do", params,
                showLoading, cancelable, new HttpRequest.OnLoadListener() {

                    @Override
                    public void onLoadSuccess(JSONObject object) {

                        if (1 == object.optInt("status")) {
                            // Every status-1 reply moves PAGE forward, even one with an empty
                            // list, so the next pull asks for the following page.
                            PAGE++;
                            String data = object.optJSONArray("success").toString();
                            List<JudgeMsg> judgeMsgList = new Gson().fromJson(data,
                                    new TypeToken<List<JudgeMsg>>() {
                                    }.getType());
                            // removeAll relies on JudgeMsg equality to drop records already shown,
                            // such as ones the receiver inserted, before appending the rest.
                            if (judgeMsgList != null && judgeMsgList.size() > 0) {
                                // 去除重复元素
                                judgeMsgList.removeAll(judgeMsgs);
                                // 当前列表添加服务器上获取的数据
                                judgeMsgs.addAll(judgeMsgList);
                                if (judgeMsgs.size() == 0) {
                                    tv_empty.setText(R.string.no_data_now);
                                }
                            } else {
                                tv_empty.setText(R.string.no_data_now);
                                // PAGE has already been incremented, so it exceeds 2 only when the
                                // empty reply answered page 2 or later: an empty first page (PAGE
                                // 1 to 2) just sets the empty text, while an empty page 2 (PAGE 2
                                // to 3) also shows a toast.
                                if (PAGE > 2) {
                                    UiUtils.showShortToast(mContext, R.string.no_data);
                                }
                            }
                            // 刷新adapter
                            adapter.notifyDataSetChanged();
                        } else {
                            // 状态不为1
                            tv_empty.setText(R.string.get_data_failure);
                        }
                        // Runs after both status branches, and onLoadFailure does the same, so the
                        // pull header is always released.
                        ptrl_judge.onRefreshComplete();
                    }

                    @Override
                    public void onLoadFailure(String tip) {
                        tv_empty.setText(R.string.get_data_failure);
                        ptrl_judge.onRefreshComplete();
                    }
                }).execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only while no page has arrived yet; after a failed or non-1 reply PAGE is still 1,
        // so becoming visible again retries.
        if (isVisibleToUser && PAGE == 1) {
            PAGE = 1;
            getDataFromServer(true, true);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        unRegistBroadcastReceiver();
        super.onDestroy();
    }

    private void registBroadcastReceiver() {
        receiver = new OptJudgeBroadcastReceiver();
        mContext.registerReceiver(receiver, new IntentFilter(OPT_JUDGE));
    }

    private void unRegistBroadcastReceiver() {
        // Covers a destroy where processLogic never ran and no receiver was registered.
        if (receiver != null)
            mContext.unregisterReceiver(receiver);
    }

    private class OptJudgeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JudgeMsg judgeMsg = (JudgeMsg) intent.getSerializableExtra("optJudgeMsg");
            if (judgeMsg != null) {
                // Broadcast records go to the top without a duplicate check; a later page holding
                // an equal record is filtered by removeAll instead.
                judgeMsgs.add(0, judgeMsg);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
