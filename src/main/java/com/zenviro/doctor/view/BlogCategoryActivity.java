/*
 * Forum category screen: fetches the category list from the server into a list view and opens a
 * post list for the tapped category. A second request checks for new question messages and
 * switches the title bar's right icon to a highlighted image. A broadcast receiver for NO_MSG
 * switches the icon back. The receiver is registered in processLogic and unregistered in
 * onDestroy, and both requests are skipped when no network is available.
 */
package com.zenviro.doctor.view;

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
import com.zenviro.doctor.adapter.BlogCategoryAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.BlogCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogCategoryActivity extends BaseActivity {

	ListView lv_category;
	BlogCategoryAdapter adapter;
	/**
	 * Replaced wholesale by the parsed server list; the click handler indexes into this field, so
	 * it must stay the same list the adapter shows.
	 */
	List<BlogCategory> categories = new ArrayList<BlogCategory>();
	TextView tv_empty;
	public static final String NO_MSG = "com.zenviro.noMsg";
	private NoMsgReceiver noMsgReceiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acticity_blog);
		setRightImage(R.drawable.ic_patients_remind);
		setShownTitle(R.string.blog);
	}

	@Override
	protected void findViews() {
		lv_category = (ListView) findViewById(R.id.lv_category);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// The empty view shows while the list has no adapter or no rows, which covers both the
		// time before loading ends and an empty reply.
		lv_category.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {
		iv_right.setOnClickListener(this);
		lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The network is checked on every tap, so an offline tap shows an error instead of
				// opening the post list.
				if (StringUtils.isNetworkAvailable(BlogCategoryActivity.this)) {
					String categoryid = String.valueOf(categories.get(position).getId());
					String categoryTitle = categories.get(position).getTitle();
					Intent intent = new Intent(BlogCategoryActivity.this, BlogListActivity.class);
					intent.putExtra("categoryid", categoryid);
					intent.putExtra("title", categoryTitle);
					startActivity(intent);
				} else {
					StringUtils.showNetworkError(BlogCategoryActivity.this);
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// Registered even when offline, so the unregister in onDestroy always has a matching
		// registration.
		registerReceiver();
		if (StringUtils.isNetworkAvailable(this)) {
			// 从服务器请求数据
			getBlogCategoryFromServer();
			// 是否有新的咨询消息
			getMsgFromServer();
		}
	}

	private void registerReceiver() {
		// 注册广播接受者，对应的动作
		noMsgReceiver = new NoMsgReceiver();
		IntentFilter intentFilter = new IntentFilter(NO_MSG);
		registerReceiver(noMsgReceiver, intentFilter);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getBlogCategoryFromServer() {

		RequestParams params = new RequestParams();
		new HttpRequest(this, "https://www.clinic.example/clinic/mobilequestionsCategorylist.do", params, new OnLoadListener() {

			@Override
			public void onLoadSuccess(JSONObject object) {
				JSONArray array = object.optJSONArray("success");
				// A missing or empty array leaves the adapter unset, so the empty view stays
				// visible and gets the no-data text.
				if (array != null && array.length() > 0) {
					Gson gson = new Gson();
					categories = gson.fromJson(array.toString(), new TypeToken<List<BlogCategory>>() {
					}.getType());
					adapter = new BlogCategoryAdapter(BlogCategoryActivity.this, categories);
					lv_category.setAdapter(adapter);
				} else {
					tv_empty.setText(R.string.no_data);
				}

			}

			@Override
			public void onLoadFailure(String error) {
				UiUtils.showShortToast(BlogCategoryActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}

	/**
	 * 所有回答是否有变化
	 */
	private void getMsgFromServer() {
		RequestParams params = new RequestParams();

		new HttpRequest(this, "https://www.clinic.example/clinic/mobilegetQuestionsMessage.do", params, false, false, new OnLoadListener() {

			@Override
			public void onLoadSuccess(JSONObject object) {
				// Only status 1 changes the icon; any non-empty success array counts as new
				// messages, and its contents are not read.
				if (1 == object.optInt("status")) {
					JSONArray success = object.optJSONArray("success");
					if (success != null && success.length() > 0) {
						iv_right.setImageResource(R.drawable.ic_patients_remind_use);
					} else {
						iv_right.setImageResource(R.drawable.ic_patients_remind);
					}
				}
			}

			// Failures are ignored, leaving the icon as it was.
			@Override
			public void onLoadFailure(String error) {
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The network check wraps every click routed here, so any of them shows the network error
		// while offline.
		if (StringUtils.isNetworkAvailable(this)) {
			switch (v.getId()) {
			case R.id.iv_right:
				// 我的消息
				startActivity(new Intent(this, AtMeActivity.class));
				break;
			default:
				break;
			}
		} else {
			StringUtils.showNetworkError(this);
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in processLogic; a receiver left registered would leak this
		// activity.
		unregisterReceiver(noMsgReceiver);
		super.onDestroy();
	}

	/****************************************** 无新消息广播接受者 *****************************************/
	// 创建广播接受者
	private class NoMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (NO_MSG.equals(action)) {
				setRightImage(R.drawable.ic_patients_remind);
			}
		}
	}
}
