/*
 * Lists the user's education videos in a pull-to-refresh waterfall, loading pages from the server.
 * It also offers a selection mode for marking videos and deleting them in one request. videoList
 * backs the adapter: page loads, deletions and broadcasts all change it and then call
 * notifyDataSetChanged. deleteList holds the selected ids as strings, kept in step with each
 * item's select flag. A receiver registered in processLogic and removed in onDestroy adds newly
 * sent videos and updates their counts. The right-side action and the back key switch selectMode,
 * the adapter mode, the bottom bars and the right text together.
 */
package com.zenviro.doctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chai.waterfall.PullToRefreshWaterFall;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.VideoListAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Education;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类是我的视频界面
 */
public class MyVideoActivity extends BaseActivity implements VideoListAdapter.OnItemSelectListener{
	
	private RelativeLayout rl_bottom;
	private LinearLayout ll_bottom;
	private TextView tv_check_all;
	TextView tv_delete;
	private PullToRefreshWaterFall xlv_edu;
	
	private RelativeLayout rl_send_video;

	VideoListAdapter adapter;
	List<Education> videoList;
	
	/**
	 * Next page to request. It starts at 1, is reset to 1 on pull-down, and is incremented after
	 * every status-1 response, even an empty one.
	 */
	int PAGE = 1;
	/**
	 * 0 while browsing, 1 while selecting. onBackPressed reads it to leave selection instead of
	 * finishing.
	 */
	private int selectMode = 0;
	
	private changeNumBroadcastReceiver receiver;
	public static final String CHANGE_NUM = "com.zenviro.doctor.change.num";
	
	/**
	 * Ids of the selected videos as decimal strings. selectItem toggles membership and
	 * postForDelete joins them into the request.
	 */
	List<String> deleteList = new ArrayList<String>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_video);
		setShownTitle(R.string.my_video);
		setRightText(R.string.choice);
	}

	@Override
	protected void findViews() {
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_check_all = (TextView) findViewById(R.id.tv_check_all);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		xlv_edu = (PullToRefreshWaterFall) findViewById(R.id.xlv_edu);
		rl_send_video = (RelativeLayout) findViewById(R.id.rl_send_video);
		
		tv_check_all.setTextColor(getResources().getColor(R.color.tv_deep_gray));
		tv_delete.setTextColor(getResources().getColor(R.color.tv_light_gray));
		
		// BOTH turns on pull-down refresh and pull-up loading of the next page on the same list.
		xlv_edu.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void addListener() {
		tv_check_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		rl_send_video.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		xlv_edu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MultiColumnListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<MultiColumnListView> refreshView) {
				// Restarting at page 1 makes the response prepend its items instead of appending
				// them.
				PAGE = 1;
				getDataFromServer(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<MultiColumnListView> refreshView) {
				getDataFromServer(false, false);
			}
		});
	}

	@Override
	protected void processLogic() {
		// Paired with unRegistBroadcastReceiver in onDestroy.
		registBroadcastReceiver();
		videoList = new ArrayList<Education>();
		adapter = new VideoListAdapter(this, videoList);
		adapter.setListener(this);
		xlv_edu.getRefreshableView().setAdapter(adapter);
		// The first load shows a cancelable progress indicator; pull-triggered loads pass false
		// for both flags.
		getDataFromServer(true, true);
	}
	
	
	final void getDataFromServer(boolean showProgress, boolean cancelable) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(PAGE));
		HttpRequest httpRequest = new HttpRequest(this, "https://www.medteam.example/app/mobileedu4list.do", params, showProgress, cancelable, new HttpRequest.OnLoadListener(){

			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				int status = jsonObject.optInt("status");
				if(1 == status){
					JSONArray json = jsonObject.optJSONArray("success");
					if(json != null && json.length() > 0){
						Gson gson = new Gson();
						List<Education> list = gson.fromJson(json.toString(), new TypeToken<List<Education>>(){}.getType());
						// Duplicates are dropped by Education.equals before merging. For example,
						// with ids 3,2,1 on screen, a page-1 reply of 4,3,2 keeps only 4 and
						// yields 4,3,2,1.
						list.removeAll(videoList);
						if(PAGE == 1){
							videoList.addAll(0, list);
						}else
							videoList.addAll(list);
						adapter.notifyDataSetChanged();
					}else if(PAGE > 1) {
						UiUtils.showShortToast(MyVideoActivity.this, R.string.no_data);
					}
					PAGE ++;
				}
				// Ends the pull animation on success and on failure alike.
				finishBar();
			}
			@Override
			public void onLoadFailure(String result) {
				finishBar();
				UiUtils.showShortToast(MyVideoActivity.this, "失败了");
			}
		});
		httpRequest.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_check_all:
			AllSelect();
			break;
		case R.id.tv_right:
			// The right text doubles as state: while it reads the choice label, a tap enters
			// selection mode, and otherwise it leaves selection and clears every mark.
			if("选择".equals(tv_right.getText().toString())){
				adapter.setMode(1);
				changeViewByTag(1);
				selectMode = 1;
				setRightText(R.string.cancel);
			}else{
				adapter.setMode(0);
				changeViewByTag(0);
				setRightText(R.string.choice);
				cancelAllSelect();
				selectMode = 0;
			}
			break;
		case R.id.tv_delete:
			// With nothing selected, a tap sends no request.
			if(deleteList.size() == 0){
				return;
			}else{
				postForDelete();
			}
			break;
		case R.id.rl_send_video:
			startActivity(new Intent(this, FFmpegRecorderActivity.class));
			break;
		default:
			break;
		}
	}


	private void postForDelete() {
		RequestParams params = new RequestParams();
		// Ids are sent comma-joined, for example 5,9.
		String eduid = getListString(deleteList);
		params.put("id", eduid);
		HttpRequest httpRequest = new HttpRequest(this, "https://www.medteam.example/app/mobileedu4del.do", params, new HttpRequest.OnLoadListener(){

			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				int status = jsonObject.optInt("status");
				if(1 == status){
					String success = jsonObject.optString("success");
					// The reply lists the ids actually deleted. Only ids still in deleteList are
					// removed from both lists.
					String[] ids = success.split(",");
					for(String id : ids){
						if(deleteList.contains(id)){
							deleteList.remove(id);
							// getEduPositionByID returns an int, so List.remove takes it as an
							// index. The String removal just above matches by value instead.
							videoList.remove(getEduPositionByID(Integer.parseInt(id)));
						}
					}
					adapter.notifyDataSetChanged();
					tv_delete.setTextColor(getResources().getColor(R.color.tv_light_gray));
				}
				finishBar();
			}
			@Override
			public void onLoadFailure(String result) {
				finishBar();
				UiUtils.showShortToast(MyVideoActivity.this, "失败了");
			}
		}
		);
		httpRequest.execute();
	}
	
	
	final void finishBar(){
		xlv_edu.onRefreshComplete();
	}
	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown, so no broadcast reaches a destroyed screen.
		unRegistBroadcastReceiver();
		super.onDestroy();
	}
	
	/**
	 * Linear search that returns the first index whose eduid matches, or -1 when none does.
	 */
	final int getEduPositionByID(int id) {
		int position = -1;
		for(int i = 0; i < videoList.size(); i++){
			if(id == videoList.get(i).getEduid()){
				return i;
			}
		}
		return position;
	}

	private void registBroadcastReceiver(){
		receiver = new changeNumBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(CHANGE_NUM);
		registerReceiver(receiver, intentFilter);
	}
	
	private void unRegistBroadcastReceiver() {
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
	private class changeNumBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new Education extra not already listed is inserted at the top. Otherwise an eduid
			// extra, if present, selects a listed video whose counts are updated.
			Education education = (Education) intent.getSerializableExtra("education");
			if(education != null && !videoList.contains(education)){
				videoList.add(0, education);
				adapter.notifyDataSetChanged();
			}else{
			String eduid = intent.getStringExtra("eduid");
			if(!TextUtils.isEmpty(eduid)){
				int position = getEduPositionByID(Integer.parseInt(eduid));
				if(position != -1){
					// Each count defaults to -1, meaning not sent, so only the counts actually
					// supplied overwrite the item's values.
					int commentCount = intent.getIntExtra("commentCount", -1);
					int priaseCount = intent.getIntExtra("priaseCount", -1);
					int clickCount = intent.getIntExtra("clickCount", -1);
					if(commentCount != -1){
						videoList.get(position).setCommentcount(commentCount);
					}
					if(priaseCount != -1){
						videoList.get(position).setGoodcount(priaseCount);
					}
					if(clickCount != -1){
						videoList.get(position).setClick(clickCount);
					}
					adapter.notifyDataSetChanged();
				}
			}
		  }
		}
	}

	@Override
	public void selectItem(int eduid) {
		int index = getSelectPositionByID(eduid);
		if(index != -1){
			// Flips the item's mark and toggles its id in deleteList, so the flag and the list
			// stay in step.
			videoList.get(index).setSelect(!videoList.get(index).isSelect());
			adapter.notifyDataSetChanged();
			if(deleteList.contains(String.valueOf(eduid))){
				deleteList.remove(String.valueOf(eduid));
			}else{
				deleteList.add(String.valueOf(eduid));
			}
		}
		if(deleteList.size() > 0)
			tv_delete.setTextColor(getResources().getColor(R.color.tv_deep_gray));
		else
			tv_delete.setTextColor(getResources().getColor(R.color.tv_light_gray));
		
		// The check-all label greys out once the number of selected ids equals the number of
		// videos.
		if(deleteList.size() == videoList.size()){
			tv_check_all.setTextColor(getResources().getColor(R.color.tv_light_gray));
		}else
			tv_check_all.setTextColor(getResources().getColor(R.color.tv_deep_gray));
	}
	
	
	/**
	 * Tag 0 shows the browsing bar and hides the delete bar; tag 1 does the reverse.
	 */
	private void changeViewByTag(int tag) {
		switch (tag) {
		case 0:
			rl_bottom.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.GONE);
			break;
		case 1:
			rl_bottom.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
	}

	private int getSelectPositionByID(int id){
		int position = -1;
		for(int i = 0; i < videoList.size(); i++){
			if(id == videoList.get(i).getEduid()){
				return i;
			}
		}
		return position;
	}
	
	private void cancelAllSelect(){
		for(int i = 0; i < videoList.size(); i++){
			if(videoList.get(i).isSelect()){
				videoList.get(i).setSelect(false);
			}
		}
		deleteList.clear();
		adapter.notifyDataSetChanged();
		tv_delete.setTextColor(getResources().getColor(R.color.tv_light_gray));
		tv_check_all.setTextColor(getResources().getColor(R.color.tv_deep_gray));
	}
	
	/**
	 * Only unmarked items are added, so ids already in deleteList are not added twice.
	 */
	private void AllSelect(){
		for(int i = 0; i < videoList.size(); i++){
			if(!videoList.get(i).isSelect()){
				videoList.get(i).setSelect(true);
				deleteList.add(String.valueOf(videoList.get(i).getEduid()));
			}
		}
		adapter.notifyDataSetChanged();
		tv_delete.setTextColor(getResources().getColor(R.color.tv_deep_gray));
		tv_check_all.setTextColor(getResources().getColor(R.color.tv_light_gray));
	}
	
	private String getListString(List<String> list){
		String result = "";
		if(list != null && list.size() > 0){
		// For example, [3, 7] becomes [3,7] and then 3,7 once the brackets are cut. A null or
		// empty list gives an empty string.
		String ids = list.toString().replace(" ", "");
		result = ids.substring(1, ids.length()-1);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back only leaves selection and clears the marks; otherwise it closes
		// the screen.
		if(selectMode == 1){
			adapter.setMode(0);
			changeViewByTag(0);
			setRightText(R.string.choice);
			cancelAllSelect();
			selectMode = 0;
		}else
			finish();
	}
}
