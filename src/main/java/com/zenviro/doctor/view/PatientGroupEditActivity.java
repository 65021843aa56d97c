/*
 * Lets the user add, rename, delete and reorder patient groups held in the shared PatientList
 * singleton, changing that list and the drag-sort view first and then telling the server.
 * postGroupDataToServer sends add, rename and delete changes with a type code. When the server
 * refuses or the request fails, postFail undoes the local change for that type, using the position
 * and old value saved in fields before the call. Reordering goes through drop, viewDataChange and
 * postChangeGroupOrderToServer, which sends the saved ordernum values at the two rows and on
 * failure moves the row back. orderNumList must stay index-aligned with the singleton's list, so
 * each successful add, delete and move also updates it.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientGroupAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.view.ui.AddGroupDialog;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者组编辑界面 - 实现功能：添加患者组,更改患者组顺序
 */
@SuppressLint("HandlerLeak")
public class PatientGroupEditActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener,DragSortListView.DragSortListener{
	protected static final int SUCCESS = 23;
	private final int ADD_GROUP = 122;
	private DragSortListView dsl_groups;
	private TextView tv_empty;
	PatientGroupAdapter adapter;
	private LinearLayout	ll_add_group;
	
	/*
	 * 重命名 
	 */
	String oldGroupName;//重命名前的患者组名称
	int reNamePosition;//重命名的位置
	/**
	 * Built in processLogic from the singleton's groups in row order, so entry i is the ordernum
	 * of the group at row i; this is how a row index becomes the order value the server expects.
	 */
	List<Integer> orderNumList;//交换后的新数列表
	/**
	 * Set by drop only after a real move, so the asynchronous reorder callbacks can read which
	 * rows to send and how to roll back.
	 */
	int from,to;//拖拽数据的开始位置与结束位置
	//删除
	int deletePosition;//保存被删除的位置
	Group deleteGroup;//保存删除的数据
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_group_edit);
		setShownTitle(R.string.group_edit);
		setRightText(R.string.add);
	}
	@Override
	protected void findViews() {
		
		dsl_groups = (DragSortListView) findViewById(R.id.dsl_groups);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		dsl_groups.setEmptyView(tv_empty);
		
		ll_add_group = (LinearLayout) findViewById(R.id.ll_add_group);
		ll_add_group.setVisibility(View.GONE);
	}
	@Override
	protected void addListener() {
		tv_right.setOnClickListener(this);
		ll_add_group.setOnClickListener(this);
		dsl_groups.setDragSortListener(this);
		dsl_groups.setOnItemLongClickListener(this);
	}
	@Override
	protected void processLogic() {
		
		showData();
		orderNumList = new ArrayList<Integer>();
		for (int i = 0; i < PatientList.getInstance().getData().size(); i++) {
			 orderNumList.add(PatientList.getInstance().getData().get(i).getOrdernum());
		}
		
	}
	//显示数据
	private void showData() {
		// The adapter calls back with a row position; deletion happens only after the user
		// confirms, and cancel leaves the list untouched.
		adapter = new PatientGroupAdapter(this, new PatientGroupAdapter.PositionCallback(){
			public void positionCallBack(final int position) {
				UiUtils.showConfirmDialog(PatientGroupEditActivity.this, "提示", "确认删除该组？", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						remove(position);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//取消
					}
				});
			}
		});
		dsl_groups.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			AddGroupDialog dialog = new AddGroupDialog(PatientGroupEditActivity.this, new AddGroupDialog.AddGroupDialogListener() {
				@Override
				public void backGroupName(final String group) {
					// An empty name from the dialog is ignored, so no placeholder group is added
					// or posted.
					if( !TextUtils.isEmpty(group)  ){
						showNameAndPost(group);
					}
				}
				
				
			});
			dialog.show();
			break;

		default:
			break;
		}
	}
	/**@param type 表示操作类型
	 * 1:新增患者组,2:重命名患者组,3:删除患者组
	 * @param postData 发送的数据信息
	 */
	final void postGroupDataToServer(final int type,final Group postData){
		
		// With a null group no request is sent and no callback runs, so no rollback happens
		// either.
		if( postData != null){
			
			RequestParams params = new RequestParams();
			params.put("appid", sharedPreferencesUtil.get("appid", String.class));
			params.put("type", String.valueOf(type));
			params.put("groupname", postData.getGroupname());
			
			// A gid of -1 marks a group the server has not yet given an id, as showNameAndPost
			// creates; the gid parameter is then left out.
			if( postData.getGid() != -1){
				params.put("gid", String.valueOf(postData.getGid()));
			}
			
			new HttpRequest(this, "https://www.doctorapp.example/app/mobileusergroupupdate.do", params, new HttpRequest.OnLoadListener() {
				

				@Override
				public void onLoadSuccess(JSONObject result) {
					// Status 0 is a refusal carrying an "error" message and is rolled back like a
					// network failure; status 1 applies the per-type bookkeeping; any other status
					// does nothing.
					switch(result.optInt("status")){
					case 0:
						UiUtils.showShortToast(getBaseContext(), result.optString("error"));
						postFail(type);
						break;
						
					case 1:
						switch(type){
						case 1:
							//刷新患者数据
							JSONObject success = result.optJSONObject("success");
							int gid = success.optInt("gid");
							int ordernum = success.optInt("ordernum");
							for (int i = 0; i < PatientList.getInstance().getData().size(); i++) {
								if( PatientList.getInstance().getData().get(i).getGid() == -1 && postData.getGroupname().equals(PatientList.getInstance().getData().get(i).getGroupname()) ){
									PatientList.getInstance().getData().get(i).setGid(gid);
									PatientList.getInstance().getData().get(i).setOrdernum(ordernum);
									//更新排序列表
									orderNumList.add(ordernum);
									break;
								}
							}
							finish();
							break;
						case 2:
							break;
						case 3:
							//移除排序列表中的位置
							orderNumList.remove(deletePosition);
							//清除数据
							deletePosition = -1;
							deleteGroup = null;
							break;
						case 4:
							break;
						}
						UiUtils.showShortToast(getBaseContext(), R.string.edit_group_success);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				
				@Override
				public void onLoadFailure(String error) {
					UiUtils.showLongToast(getBaseContext(), R.string.edit_group_fail);
					postFail(type);
				}
			}).execute();
		}
		
		
	
	}
	//操作失败回滚
	final void postFail(int type) {
		// Each case undoes the local change made before the request: type 1 drops the appended
		// group, type 2 restores the saved name, and type 3 reinserts the saved group at its old
		// index, after which the saved fields are reset to -1 or null.
		switch(type){
		case 1:
			// The group added by showNameAndPost is the last one in the list.
			PatientList.getInstance().getData().remove(PatientList.getInstance().getData().size() - 1);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			PatientList.getInstance().getData().get(reNamePosition).setGroupname(oldGroupName);
			oldGroupName = null;
			reNamePosition = -1;
			break;
		case 3:
			PatientList.getInstance().getData().add(deletePosition,deleteGroup);
			adapter.notifyDataSetChanged();
			//清除数据
			deletePosition = -1;
			deleteGroup = null;
			break;
		case 4:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( data != null ){
			switch(requestCode){
			case ADD_GROUP:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void drag(int from, int to) {
		
	}
	@Override
	public void drop(int from, int to) {
		// A drop onto row 0 is treated as no move, so nothing is reordered or sent.
		if(to == 0)
			to = from;
		// Dropping back on the starting row also sends nothing.
		if( from != to){
			//界面调整顺序
			viewDataChange(from,to);
			this.from = from;
			this.to = to;
			//上传服务器
			postChangeGroupOrderToServer();
		}
		
		
	}
	/**刷新数据界面同步
	 * */
	final void viewDataChange(int from, int to) {
		// Removes the row and reinserts it at the target index, shifting the rows between; rows
		// A,B,C,D with from 3 and to 1 give A,D,B,C, and calling it again with (1, 3) restores
		// A,B,C,D, which the reorder rollback relies on.
		Group temp = adapter.getItem(from);
		PatientList.getInstance().getData().remove(from);
		adapter.notifyDataSetChanged();
		PatientList.getInstance().getData().add(to, temp);
		adapter.notifyDataSetChanged();
	}
	/*** 删除事件**/
	@Override
	public void remove(int which) {
		// Row 0 can never be deleted.
		if( which == 0){
			UiUtils.showShortToast(this, R.string.no_delete_group_default);
			adapter.notifyDataSetChanged();
		}else{
			//判断当前组是否有用户 usernum 是否为0
			if( PatientList.getInstance().getData().get(which).getUsernum() == 0 ){
				//用户组数量为0允许删除
				this.deletePosition = which;
				this.deleteGroup = PatientList.getInstance().getData().get(which);
				PatientList.getInstance().getData().remove(which);
			}else{
				UiUtils.showShortToast(this, R.string.no_delete_group);
			}
			adapter.notifyDataSetChanged();
			postGroupDataToServer(3, this.deleteGroup);
		}
		
	}
	/**将修改后排序上传到服务器
	 * 参数  orgOrder ,ultOrder */
	private void postChangeGroupOrderToServer(){
		
		RequestParams params = new RequestParams();
		// Both values are read before changeListOrder runs, so they are the ordernums at the old
		// from and to rows; ordernums [1,2,3,4] moved from 3 to 1 send orgOrder 4 and ultOrder 2.
		params.put("orgOrder", String.valueOf(orderNumList.get(from)));
		params.put("ultOrder", String.valueOf(orderNumList.get(to)));
		new HttpRequest(this, "https://www.doctorapp.example/app/mobileuserchangegrouporder.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject result) {
				 // Success needs both status 1 and a "success" value of "ok"; anything else moves
				 // the row back with viewDataChange(to, from) and leaves orderNumList unchanged.
				 if(1 == result.optInt("status") && "ok".equals(result.opt("success"))){
					 UiUtils.showShortToast(getBaseContext(), R.string.move_to_group_success);
					//改变保存的列表数据
					 changeListOrder(from,to);
				}else {
					 UiUtils.showShortToast(getBaseContext(), R.string.move_to_group_failure);
					//用户操作失败 本地数据回滚(再次交换本地数据顺序)
					 viewDataChange(to, from);
				}
				
			}
			
			@Override
			public void onLoadFailure(String error) {
				//用户操作失败 本地数据回滚(再次交换本地数据顺序)
				UiUtils.showShortToast(getBaseContext(), R.string.move_to_group_failure);
				viewDataChange(to, from);
			}
		}).execute();
	}
	/**将排序列表中的值移动到新位置，与界面的移动一致 **/
	final void changeListOrder(int from, int to){
		// Applies the same remove-then-insert move as viewDataChange; [1,2,3,4] with from 3 and to
		// 1 becomes [1,4,2,3], matching the reordered rows.
		orderNumList.add(to, orderNumList.remove(from));
	}
	/**实现重命名患者组 **/
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Row 0 cannot be renamed; returning false leaves the long press unconsumed.
		if( position != 0){
			final EditText text = new EditText(this);
			text.setBackgroundResource(R.drawable.edit_white_no_stroke);
			// Names are stored through StringUtils.encode and shown through decode. The old
			// name is kept for rollback.
			oldGroupName = PatientList.getInstance().getData().get(position).getGroupname();
			reNamePosition = position;
			text.setText(StringUtils.decode(oldGroupName));
			text.setFocusable(true);
			text.setLines(1);
			text.setSelection(text.getText().toString().length());
			
			
			new AlertDialog.Builder(this).setTitle(R.string.edit).setView(text)
			  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel clears the saved rollback state without changing any group.
					oldGroupName = null;
					reNamePosition = -1;
				}
			}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//改变本地数据
					if( TextUtils.isEmpty(text.getText().toString().trim()) ){
						UiUtils.showShortToast(PatientGroupEditActivity.this, R.string.group_name_not_empty);
					}else{
						if( !oldGroupName.equals(StringUtils.encode(text.getText().toString().trim()))){
							PatientList.getInstance().getData().get(position).setGroupname(StringUtils.encode(text.getText().toString().trim()));
							//发送服务器消息
							PatientGroupEditActivity.this.postGroupDataToServer(2, PatientList.getInstance().getData().get(position));
						}
					}
					
				}
			}).create().show();
		}
		return false;
	}
	/**设置添加患者组信息
	 * @param name 新增患者组名 */
	final void showNameAndPost(String name) {
		 
		// The new group starts with gid -1 and no users and is appended as the last row;
		// postGroupDataToServer later fills in the server's gid and ordernum, or postFail removes
		// it again.
		Group newGroup = new Group();
		// appid is stored in shared preferences as a string and is parsed to an integer here.
		newGroup.setAppid(Integer.valueOf(sharedPreferencesUtil.get("appid", String.class)));
		newGroup.setUsernum(0);
		newGroup.setGid(-1);
		newGroup.setGroupname(StringUtils.encode(name));
		newGroup.setGroupusers(new ArrayList<>());
		 PatientList.getInstance().getData().add(newGroup);
		 if( adapter == null ){
			 dsl_groups.setAdapter(adapter);
		 }else{
			 adapter.notifyDataSetChanged();
		 }
		 postGroupDataToServer(1, newGroup);
	}
	
}
