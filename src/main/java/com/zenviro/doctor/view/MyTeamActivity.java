/*
 * Shows the signed-in doctor's team as a swipeable list. processLogic binds an empty adapter, then
 * getDataFromServer fetches the team and swaps in a new list and adapter. Tapping a row opens
 * MyTeamDocInfoActivity with that doctor's fields. The right title text opens MyTeamAddActivity,
 * and the DocInfo it returns is put at the top of the list in onActivityResult. When the stored
 * "dockey" is "1", rows get a swipe delete button that fades the row, waits 200 ms and posts the
 * delete; success removes the entry, and any failure clears the fade through showRow.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.MyTeamAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.DocInfo;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTeamActivity extends BaseActivity{

	/**
	 * Request code passed when opening MyTeamAddActivity; onActivityResult does not compare it.
	 */
	private static final int ADD_TEAM_DOCTOR = 95338;
	SwipeMenuListView smlv_team;
	TextView tv_empty;
	List<DocInfo> docTeamInfo;
	MyTeamAdapter adapter;
	int pos;

	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_team);
		setRightText(R.string.add);
		setShownTitle(R.string.info_team);
	}


	@Override
	protected void findViews() {
		smlv_team = (SwipeMenuListView) findViewById(R.id.smlv_team);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// The empty view shows the loading text while the list has no rows; the load callbacks
		// later change it to "no data" or "failure".
		tv_empty.setText(R.string.isloading);
		smlv_team.setEmptyView(tv_empty);
	}


	@Override
	protected void addListener() {
		tv_right.setOnClickListener(this);
		smlv_team.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyTeamActivity.this, MyTeamDocInfoActivity.class);
				// The list position indexes docTeamInfo directly, because the adapter on screen is
				// always built from the current docTeamInfo.
				intent.putExtra("avator", docTeamInfo.get(position).getAvator());
				intent.putExtra("realname", docTeamInfo.get(position).getRealname());
				intent.putExtra("docid", docTeamInfo.get(position).getDocid());
				intent.putExtra("workingPosition", docTeamInfo.get(position).getWorkingPosition());
				startActivity(intent);
			}
		});
	}


	@Override
	protected void processLogic() {
		// Binding an empty list first makes the empty view, with its loading text, visible until
		// the request returns.
		docTeamInfo = new ArrayList<DocInfo>();
		adapter = new MyTeamAdapter(this, docTeamInfo);
		smlv_team.setAdapter(adapter);
		// Without a team key the add button is hidden and no swipe menu is installed, but the team
		// list is still loaded.
		if(!hasTeam()){
			setRightTextVisibility(false);
		}else{
			/*设置listview左滑的内容*/
			setSwipeMenu();
			/*总listview的左滑对于item的某项内容点击监听*/
			setSwipeMenuItemClickListener();
		}
		getDataFromServer();
	}

	
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		String url = "https://www.medteam.example/app/mobileteamdoctorlist.do";
		HttpRequest request = new HttpRequest(this, url, params, new OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject response) {
				// The doctors are expected as an array under "success"; a missing or empty array
				// ends in the "no data" text.
				JSONArray jsonArray = response.optJSONArray("success");
				if(jsonArray != null && jsonArray.length() > 0){
					Gson gson = new Gson();
					// Gson builds a new list object, so a new adapter is set on the list view
					// below to show it.
					docTeamInfo =gson.fromJson(jsonArray.toString(),
							new TypeToken<List<DocInfo>>() {
							}.getType());
					if(docTeamInfo!=null&&docTeamInfo.size()>0){
						adapter = new MyTeamAdapter(MyTeamActivity.this, docTeamInfo);
						smlv_team.setAdapter(adapter);
					}else {
						tv_empty.setText(R.string.no_data);
					}
				}else {
					tv_empty.setText(R.string.no_data);
				}
			}
			
			@Override
			public void onLoadFailure(String message) {
				UiUtils.showShortToast(MyTeamActivity.this, R.string.get_data_failure);
				tv_empty.setText(R.string.get_data_failure);
			}
		});
		request.execute();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			// The doctor added there comes back through onActivityResult.
			startActivityForResult(new Intent(this, MyTeamAddActivity.class), ADD_TEAM_DOCTOR);
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning Intent is taken as a new team member, read from the "docInfo" extra that
		// MyTeamAddActivity fills.
		if(data != null){
			DocInfo info = (DocInfo) data.getSerializableExtra("docInfo");
			if(adapter != null && docTeamInfo != null){
				
				// Index 0 puts the new doctor at the top of the list.
				docTeamInfo.add(0, info);
				
			}else {
				// Reached before any list or adapter exists, so both are created around the single
				// new entry.
				docTeamInfo = new ArrayList<DocInfo>();
				docTeamInfo.add(info);
				adapter = new MyTeamAdapter(MyTeamActivity.this, docTeamInfo);
				smlv_team.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 删除某个在团队中的医生
	 * @param pos 医生在列表中的位置
	 */
	final void postDocidForDelete(final int pos){
		// The DocInfo object is kept so the callbacks can find its current index with indexOf,
		// even if rows shift while the request runs.
		final DocInfo doc = docTeamInfo.get(pos);
		RequestParams params = new RequestParams();
		// The server identifies the doctor to remove by docid, sent as "tid".
		params.put("tid", String.valueOf(doc.getDocid()));
		String url = "https://www.medteam.example/app/mobiledeleteteamdoctor.do";
		HttpRequest request = new HttpRequest(this, url, params, new OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject response) {
				// Deletion counts as done only when "success" is "ok" and "status" is 1; any other
				// reply restores the row.
				if("ok".equals(response.optString("success")) && 1 == response.optInt("status")){
					UiUtils.showShortToast(MyTeamActivity.this, R.string.delete_success);
					int index = docTeamInfo.indexOf(doc);
					docTeamInfo.remove(index);
					/*断动画*/
					AlphaAnimation animation = new AlphaAnimation(1.0f,1.0f);
					animation.setFillAfter(true);
					// getChildAt counts only visible rows, so the first visible position is
					// subtracted: list index 7 with row 5 at the top gives child 2. A row scrolled
					// off screen gives null.
					View child = smlv_team.getChildAt(index - smlv_team.getFirstVisiblePosition());
					if (child != null) {
						child.setAnimation(animation);
					}
					adapter.notifyDataSetChanged();
					return;
				}
				showRow(doc);
				UiUtils.showShortToast(MyTeamActivity.this, R.string.delete_error);
			}
			
			@Override
			public void onLoadFailure(String message) {
				showRow(doc);
				UiUtils.showShortToast(MyTeamActivity.this, R.string.get_data_failure);
			}
		});
		request.execute();
	}

	/** The doctor stays in the team: his row loses the fade-out it kept. */
	private void showRow(DocInfo doc) {
		// Same visible-row conversion as in postDocidForDelete; clearing the animation undoes the
		// fill-after fade set by the swipe handler.
		View child = smlv_team.getChildAt(docTeamInfo.indexOf(doc) - smlv_team.getFirstVisiblePosition());
		if (child != null) {
			child.clearAnimation();
		}
		adapter.notifyDataSetChanged();
	}
	
	private boolean hasTeam() {
	    String hasTeam = sharedPreferencesUtil.get(
				"dockey", String.class);
		// Only the exact string "1" counts; a null or any other stored value means no team.
		return "1".equals(hasTeam);
	}
	
	
	/**
	 * 总listview的左滑的具体参数
	 */
	
	    private void setSwipeMenu(){
			/*设置滑动删除项的布局样式*/
	    	smlv_team.setMenuCreator(new SwipeMenuCreator() {
				
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem item_delete = new SwipeMenuItem(MyTeamActivity.this);
					item_delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// The 90 dp width is converted to pixels for the current screen density.
					item_delete.setWidth(UiUtils.dpToPx(MyTeamActivity.this, 90));
					item_delete.setTitle("删除");
					item_delete.setTitleSize(18);
					item_delete.setTitleColor(Color.WHITE);
					menu.addMenuItem(item_delete);
				}
			});
	    }
	    private void setSwipeMenuItemClickListener(){
	    	smlv_team.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener(){

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu,
						int index) {
					// Index 0 is the delete item, the only item that setSwipeMenu adds.
					switch (index) {
					case 0:
						final DocInfo doc = docTeamInfo.get(position);
						/*让item消失的动画*/
						AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
						animation.setDuration(1500);
						animation.setFillAfter(true);
						View child = smlv_team.getChildAt(position - smlv_team.getFirstVisiblePosition());
						if (child != null) {
							child.setAnimation(animation);
						}
						adapter.notifyDataSetChanged();
						pos = position;
						/*延时200毫秒再删除所选项*/
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The index is looked up again when the runnable runs, not taken
								// from position, so rows that shift during the 200 ms delay still
								// resolve to the same doctor.
								postDocidForDelete(docTeamInfo.indexOf(doc));
							}
						}, 200);
						break;

					default:
						break;
					}
				}
	    		
	    	});
	    }
}
