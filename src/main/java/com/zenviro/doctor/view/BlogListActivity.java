/*
 * Lists one category's questions in a pull-to-refresh list. A pull-down fetches items newer than
 * the newest time seen, and a pull-up fetches the next page. Items go into blogList, the adapter's
 * backing list: first loads and pull-ups append them, while pull-down results are slotted in by
 * their top value (2, then 1, then 0). Tapping a row opens BlogDetailActivity, whose result
 * updates that row's counts. The edit button opens BlogPostActivity, whose new item goes to the
 * head of the list.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.BlogListAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.BlogItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogListActivity extends BaseActivity{
	/**
	 * Request codes that onActivityResult switches on to tell a detail result from a post result.
	 */
	private static final int BLOG_DETAIL = 133;
	private static final int BLOG_POST=144;
	PullToRefreshListView ptrl_blog;
	/**
	 * Last page asked for by a pull-up. A pull-down always asks for page 1 and leaves it alone.
	 */
	int PAGE=1;
	private String categoryid;
	BlogListAdapter adapter;
	List<BlogItem> blogList;
	TextView tv_empty;
	/**
	 * Newest creation time seen, as the decimal string of the long value. It stays null until
	 * items arrive, so an early pull-down passes null.
	 */
	String currentTime;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_blog_list);
		setRightImage(R.drawable.ic_edit_new);
	}

	@Override
	protected void findViews() {
		ptrl_blog=(PullToRefreshListView) findViewById(R.id.ptrl_blog);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ptrl_blog.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {
		iv_right.setOnClickListener(this);
		ptrl_blog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Asks for page 1 after currentTime, so the results are merged by sortingList
				// instead of appended.
				getDataFromServer(currentTime, 1, false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				PAGE++;
				getDataFromServer(null, PAGE, false, false);
			}

		});

		ptrl_blog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(BlogListActivity.this, BlogDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The list's positions run one ahead of blogList here, unlike the adapter
				// callback, which indexes blogList directly.
				intent.putExtra("id", blogList.get(position-1).getId());
				startActivityForResult(intent, BLOG_DETAIL);
			}
		});
	}

	@Override
	protected void processLogic() {
		blogList=new ArrayList<BlogItem>();
		adapter=new BlogListAdapter(this, blogList, new BlogListAdapter.BlogListListener() {
			
			@Override
			public void call(int position) {
				Intent intent=new Intent(BlogListActivity.this, BlogDetailActivity.class);
				intent.putExtra("id", blogList.get(position).getId());
				startActivityForResult(intent, BLOG_DETAIL);
			}
		});
		ptrl_blog.setAdapter(adapter);
		getDataFromLastActivity();
		getDataFromServer(null, 1, true, true);
	}
	private void getDataFromLastActivity() {
		Intent intent=getIntent();
		categoryid=intent.getStringExtra("categoryid");
		setShownTitle(intent.getStringExtra("title"));
	}
	
	/**
	 * An empty result on a page above 1 takes PAGE back and shows a toast. An empty first page
	 * changes nothing.
	 */
	final void getDataFromServer(final String datetime, final int page,boolean isShowError, boolean isFirstLoad){
		RequestParams params=new RequestParams();
		params.put("categoryid", categoryid);
		params.put("qtime", datetime);
		params.put("page", String.valueOf(page));
		new HttpRequest(BlogListActivity.this, "https://www.doctorapp.example/app/mobilequestionslist.do", params, isShowError, isFirstLoad,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObject) {
						if (1 == jsonObject
								.optInt("status")) {
							JSONArray jsonArray = jsonObject
									.optJSONArray("success");
							if(jsonArray!=null&&jsonArray.length()>0){
								List<BlogItem> listSuccess = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BlogItem>>() {}.getType());
								if (listSuccess.size() > 0) {
									// The newest time known, whatever page or tier it came in.
									for (BlogItem blogItem : listSuccess) {
										// Items created at 100 and at 250 leave currentTime as
										// "250".
										if (currentTime == null || blogItem.getCreatetimeLong() > Long.parseLong(currentTime))
											currentTime = String.valueOf(blogItem.getCreatetimeLong());
									}
									if(datetime!=null){
										if(listSuccess!=null&&listSuccess.size()!=0){
										for (BlogItem blogItem : listSuccess) {
											// A re-sent item loses its old copy here, as matched
											// by contains, before sortingList inserts the new one.
											if(blogList.contains(blogItem))
										        blogList.remove(blogItem);
										    }
											sortingList(listSuccess);
											
										}
									}else{
										blogList.addAll(listSuccess);
									}
									adapter.notifyDataSetChanged();
								} else{ 
									tv_empty.setText(R.string.no_data_now);
								}
							}else{
								if(page>1){
								PAGE--;
								UiUtils.showShortToast(BlogListActivity.this, R.string.no_data);
								}
							}
						} else {
							if(page>1) PAGE--;
							tv_empty.setText(R.string.get_data_failure);
						}
						ptrl_blog.onRefreshComplete();
					}

					@Override
					public void onLoadFailure(String error) {
						if(page>1) PAGE--;
						ptrl_blog.onRefreshComplete();
						tv_empty.setText(R.string.get_data_failure);
					}
				}).execute();
	}
	
	
	/**
	 * Puts new items in at the start of their tier and assumes blogList is already grouped by top
	 * value. Example: existing tops [2,1,0,0] give index {1, 2}. New top-0 items go in at 2, then
	 * top-1 items at 1, then top-2 items at 0. Inserting the lowest tier first keeps the higher
	 * offsets valid. Items with any other top value are not added.
	 */
	final void sortingList(List<BlogItem> listSuccess){
		// index[0]: where the items with top == 1 begin, index[1]: where those with top == 0 begin
		int[] index = new int[2];
		 int j = 1;
			for (int k = 0; k < index.length; k++) {
				for (int i = 0; i < blogList.size(); i++) {
					// Counts the items of the higher tiers, so a missing tier still has its place.
					if (blogList.get(i).getTop() > j) {
						index[k]++;
					}
				}
				j--;
			}
		List<BlogItem> top2 = new ArrayList<BlogItem>();
		List<BlogItem> top1 = new ArrayList<BlogItem>();
		List<BlogItem> top0 = new ArrayList<BlogItem>();
		for(int i=0;i<listSuccess.size();i++){
			BlogItem item=listSuccess.get(i);
			    if(item.getTop() == 2){
			    	top2.add(item);
			    }else if(item.getTop()==1){
			    	top1.add(item);
			    }else if(item.getTop()==0){
			    	top0.add(item);
			    }
			}
				if(top0.size()!= 0){
					blogList.addAll(index[1], top0);
					}
				if(top1.size()!= 0){
					blogList.addAll(index[0], top1);
				   }
				if(top2.size()!= 0){
					blogList.addAll(0, top2);
				   }	
		}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	switch(v.getId()){
		case R.id.iv_right:
			Intent intent=new Intent(BlogListActivity.this, BlogPostActivity.class);
			intent.putExtra("categoryid", categoryid);
			startActivityForResult(intent, BLOG_POST);
		break;
	}
		
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
		switch(requestCode){
		case BLOG_DETAIL:
			int id=data.getIntExtra("id", -1);
			int goodCount=data.getIntExtra("goodCount", -1);
			int replyCount=data.getIntExtra("replyCount", -1);
			int numCount=data.getIntExtra("numCount", -1);
			int isgood=data.getIntExtra("isgood", -1);
			if(id!=-1){
				for(int i=0;i<blogList.size();i++){
					if(id==blogList.get(i).getId()){
						blogList.get(i).setGoodcount(goodCount);
						blogList.get(i).setReplycount(replyCount);
                           if(numCount!=0&&numCount!=-1){
                        	   blogList.get(i).setGoodcount(numCount);
                           }
                           
                           if(isgood!=-1&&isgood!=0){
                        	   blogList.get(i).setIsgood("1");
                           }
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		    break;
		case BLOG_POST:
			// The new post goes first whatever its top value, even ahead of top-2 items.
			BlogItem blogItem=(BlogItem) data.getSerializableExtra("blogItem");
			if(blogList==null||blogList.size()==0){
				blogList.add(0, blogItem);
				ptrl_blog.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				blogList.add(0, blogItem);
            	adapter.notifyDataSetChanged();
			}
			break;
		}
	}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
