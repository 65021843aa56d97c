/*
 * Shows the doctor's own posts in a paged pull-to-refresh list. The first time the fragment
 * becomes visible while PAGE is 1, page 1 loads with a cancelable loading dialog. Each pull then
 * loads the current PAGE and appends items not yet shown, and PAGE advances after every status-1
 * response. Tapping a post opens its detail screen. On return, that row's reply count, like count
 * and view count are updated in place.
 */
package com.zenviro.doctor.view.frag;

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
import com.zenviro.doctor.adapter.MyBlogAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.BlogMyBlog;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.BlogDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyBlog extends BaseFragment {

    /**
     * Request code matched in onActivityResult for returns from the detail screen.
     */
    private static final int COMMENT_OR_PRAISE = 1997;
    PullToRefreshListView ptrl_my_blog;

    MyBlogAdapter adapter;

    TextView tv_empty;

    /**
     * Shared by reference with the adapter and only ever appended to, so notifyDataSetChanged is
     * enough to redraw.
     */
    List<BlogMyBlog> myBlogs = new ArrayList<BlogMyBlog>();
    /** 第几页数据 **/
    int PAGE = 1;

    @Override
    public int getContentView() {
        return R.layout.fragment_my_blog;
    }

    @Override
    public void findViews() {
        ptrl_my_blog = (PullToRefreshListView) findViewById(R.id.ptrl_my_blog);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ptrl_my_blog.setEmptyView(tv_empty);
        ptrl_my_blog.getRefreshableView().setFooterDividersEnabled(true);
    }

    @Override
    public void addListener() {
        ptrl_my_blog.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull asks for the next page, not page 1, so refreshing appends older pages
                // instead of reloading.
                getDataFromServer(PAGE, false, false);
            }
        });
        ptrl_my_blog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, BlogDetailActivity.class);
                // List positions are one ahead of myBlogs indexes, so position 1 is myBlogs index
                // 0.
                intent.putExtra("id", myBlogs.get(position - 1).getId());
                intent.putExtra("position", position - 1);
                startActivityForResult(intent, COMMENT_OR_PRAISE);
            }
        });
    }

    @Override
    public void processLogic() {
        adapter = new MyBlogAdapter(mContext, myBlogs);
        ptrl_my_blog.setAdapter(adapter);
    }

    /**
     * 当Fragment可见时，请求网络
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only while PAGE is still 1, that is until the first status-1 response, so later
        // visibility changes don't reload.
        if (isVisibleToUser && PAGE == 1) {
            getDataFromServer(PAGE, true, true);
        }
    }

    /**
     * 获得数据
     * 
     * @param page 第几页数据
     */
    final void getDataFromServer(final int page, boolean showLoading, boolean cancelable) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        // 初始化网络请求
        new HttpRequest(getActivity(), "https://www.clinic-app.example/app/mobilemyquestionslist.do", params,
            showLoading, cancelable, new OnLoadListener() {
                @Override
                public void onLoadSuccess(JSONObject result) {
                    if (1 == result.optInt("status")) {
                        // 刷新列表
                        JSONArray array = result.optJSONArray("success");
                        if (array.length() > 0) {
                            Gson gson = new Gson();
                            List<BlogMyBlog> temp = gson.fromJson(array.toString(),
                                new TypeToken<List<BlogMyBlog>>() {
                                }.getType());
                            // Removes items equal to ones already shown, so overlapping pages add
                            // no duplicates.
                            temp.removeAll(myBlogs);
                            myBlogs.addAll(temp);
                            adapter.notifyDataSetChanged();
                        } else {
                            // 没有数据
                            if (page == 1)
                                tv_empty.setText(R.string.no_data_now);
                            else {
                                UiUtils.showShortToast(mContext, R.string.no_data);
                            }
                        }
                        // PAGE advances even on an empty page. For example, an empty page 3 shows
                        // a toast and the next pull asks for page 4.
                        PAGE++;
                    } else {
                        // 获取数据失败
                        tv_empty.setText(R.string.get_data_failure);
                    }
                    ptrl_my_blog.onRefreshComplete();
                }

                @Override
                public void onLoadFailure(String error) {
                    ptrl_my_blog.onRefreshComplete();
                    tv_empty.setText(R.string.get_data_failure);
                }
            }).execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case COMMENT_OR_PRAISE:
            if (data != null) {
                // Missing extras default to 0 counts and position -1, and -1 skips the update.
                int replyCount = data.getIntExtra("replyCount", 0);
                int position = data.getIntExtra("position", -1);
                int goodCount = data.getIntExtra("goodCount", 0);
                if (position != -1) {
                    myBlogs.get(position).setPinglun(replyCount);
                    // The view count is raised by one locally on each return from the detail
                    // screen, without asking the server.
                    myBlogs.get(position).setLook(myBlogs.get(position).getLook() + 1);
                    myBlogs.get(position).setGood(goodCount);
                    adapter.notifyDataSetChanged();
                }

            }
            break;

        default:
            break;
        }
    }

}
