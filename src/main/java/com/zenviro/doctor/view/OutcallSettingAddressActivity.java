/*
 * Shows the visit addresses loaded from the server in a swipe list, where the user taps a row to
 * select it, swipes to edit or delete it, or adds a new one on
 * OutcallSettingAddNewAddressActivity. addressList is shared with ReservesAddressAdapter, and the
 * adapter's selected position is the only record of the user's choice, so every insert or removal
 * must keep that index pointing at the same row. processLogic creates the adapter and reads the
 * incoming address before the list request is sent, and that address is matched only once the
 * server list arrives. On finish the selected row's content goes back to the caller with result
 * code 325.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ReservesAddressAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ReservesAddress;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OutcallSettingAddressActivity extends BaseActivity {
	/**
	 * Request codes that tell onActivityResult whether an edit or an add has returned.
	 */
	public static final int EDIT_ADDRESS = 158;
	public static final int ADD_NEW_ADDRESS = 159;

	private Button bt_add_address;
	private SwipeMenuListView smlv_address;
	ReservesAddressAdapter adapter;
	/**
	 * Content of the address the caller already had. It is matched against row contents to restore
	 * that selection and is null when the caller passed none.
	 */
	private String address;
	TextView tv_empty;	// 空地址列表的文本提示
	
	List<ReservesAddress> addressList = new ArrayList<ReservesAddress>();
	int editPosition = -1;
	int deletePosition = -1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_out_call_setting_address);
		setShownTitle("选择就诊地点");
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		bt_add_address = (Button) findViewById(R.id.bt_add_address);
		smlv_address = (SwipeMenuListView) findViewById(R.id.smlv_address);
		tv_empty = (TextView) findViewById(R.id.tv_empty);	
		smlv_address.setEmptyView(findViewById(R.id.rl_empty));
		tv_empty.setVisibility(View.GONE);
	}

	@Override
	protected void addListener() {
		smlv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		});
		
		bt_add_address.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The adapter holds this same list instance, so later changes to addressList only need
		// notifyDataSetChanged.
		adapter = new ReservesAddressAdapter(this, addressList);
		smlv_address.setAdapter(adapter);
		initSwipeMenu();
		getDataFromLastActivity();
		getDataFromServer();
	}

	/**
	 * 初始化滑动菜单
	 */
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 设置编辑
				SwipeMenuItem editItem = new SwipeMenuItem(OutcallSettingAddressActivity.this);
				editItem.setBackground(new ColorDrawable(Color.rgb(255, 141, 48)));
				editItem.setWidth(UiUtils.dpToPx(OutcallSettingAddressActivity.this, 90));
				editItem.setTitle("编辑");
				editItem.setTitleSize(18);
				editItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(editItem);
				// 设置删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(OutcallSettingAddressActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(UiUtils.dpToPx(OutcallSettingAddressActivity.this, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		smlv_address.setMenuCreator(creator);
		smlv_address.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The index follows the order of addMenuItem in the creator above: 0 is the edit
				// item and 1 is the delete item.
				switch (index) {
				case 0:
					editPosition = position;
					Intent intent = new Intent(OutcallSettingAddressActivity.this, OutcallSettingAddNewAddressActivity.class);					
					// Id and content are passed so the editor can prefill and update that address.
					// The edited object comes back through onActivityResult under EDIT_ADDRESS.
					intent.putExtra("id", addressList.get(position).getId());
					intent.putExtra("address", addressList.get(position).getContent());
					startActivityForResult(intent, EDIT_ADDRESS);
					break;
				case 1:
					deletePosition = position;
					
					final ReservesAddress swiped = addressList.get(position);
					// The delete request runs 200 ms later, for the swiped row wherever it is by then
					// (rows may have been added or deleted meanwhile); a row already gone is not sent.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (addressList.contains(swiped)) {
								postDataForDelete(addressList.indexOf(swiped));
							}
						}
					}, 200);
					break;
				}
			}
		});
	}
	
	/**
	 * 从上个activity获取数据
	 */
	private void getDataFromLastActivity() {
		address = getIntent().getStringExtra("address");
	}
	
	/**
	 * 从服务器获取地址列表
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		new HttpRequest(OutcallSettingAddressActivity.this, "https://www.doctor-service.example/app/mobileAskAddressList.do", params, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				if (jsonObject.optInt("status") == 1) {
					Gson gson = new Gson();
					String jsonString = jsonObject.optString("success");
					// The "success" field holds a JSON array that Gson parses into ReservesAddress
					// objects.
					List<ReservesAddress> serverList = gson.fromJson(jsonString, new TypeToken<List<ReservesAddress>>() {}.getType());
					// removeAll uses ReservesAddress.equals, so rows already in the list, such as
					// one added before this response arrived, are not added a second time.
					serverList.removeAll(addressList);
					addressList.addAll(serverList);
					if (addressList.size() == 0) {
						tv_empty.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					// The selection is restored only here, because findPositionByAddress needs the
					// loaded rows.
					setOldAddressSelected();
				} else {
					LogUtils.debug("OutcallSettingAddressActivity", jsonObject.toString());
				}
			}
			
			@Override
			public void onLoadFailure(String strError) {
				LogUtils.debug("OutcallSettingAddressActivity", strError);
			}
		}).execute();
	}
	
	/**
	 * 将原来选中的地址选中
	 */
	final void setOldAddressSelected() {
		// An empty or null incoming address leaves the list with no selection.
		if (TextUtils.isEmpty(address)) {
			return;
		}
		int positionForItem = findPositionByAddress(address);
		if (positionForItem != -1) {
			adapter.setSelectedPosition(positionForItem);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 又Address内容查找到对应的position
	 */
	private int findPositionByAddress(String text) {
		int position = -1;
		for (int i = 0; i < addressList.size(); i++) {
			if (text.equals(addressList.get(i).getContent())) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * this address will be delete from the server
	 * @param position
	 */
	final void postDataForDelete(final int position) {
		RequestParams params = new RequestParams();
		// The row object is captured now so the response handler can find it again by object
		// rather than by this position.
		final ReservesAddress deleted = addressList.get(position);
		params.put("id", String.valueOf(deleted.getId()));
		new HttpRequest(OutcallSettingAddressActivity.this, "https://www.doctor-service.example/app/mobileAskAddressDelete.do", params, new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				if (jsonObject.optInt("status") == 1) {
					// The server echoes the deleted id in "success". A mismatch leaves the list
					// untouched.
					int id = jsonObject.optInt("success");
					// The row is looked up again, as rows may have been added or deleted since the
					// request; it is removed only when the id echoed in "success" is its id.
					int row = deleted.getId() == id ? addressList.indexOf(deleted) : -1;
					if (row != -1) {
						addressList.remove(row);
					}
					// Clears the selection when the deleted row was the selected one, so finish()
					// does not return it; a row deleted above it moves it up one.
					if (row == adapter.getSelectedPosition()) {
						adapter.setSelectedPosition(-1);
					} else if (row != -1 && row < adapter.getSelectedPosition()) {
						// For example, with row 3 selected and row 1 deleted, the selection
						// becomes 2 and still points at the same address.
						adapter.setSelectedPosition(adapter.getSelectedPosition() - 1);
					}
					if (addressList.size() == 0) {
						tv_empty.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} else {
					LogUtils.debug("OutcallSettingAddressActivity", jsonObject.toString());
				}
			}
			
			@Override
			public void onLoadFailure(String strError) {
				LogUtils.debug("OutcallSettingAddressActivity", strError);
			}
		}).execute();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add_address:
			startActivityForResult(new Intent(this, OutcallSettingAddNewAddressActivity.class), ADD_NEW_ADDRESS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
			case EDIT_ADDRESS:
				ReservesAddress editedAddress = (ReservesAddress) data.getSerializableExtra("reservesAddress");
				// The row is found by its id, as rows may have been added or deleted since the edit
				// swipe started this request.
				int row = addressList.indexOf(editedAddress);
				if (row != -1) {
					addressList.get(row).setContent(editedAddress.getContent());
				}
				adapter.notifyDataSetChanged();
				break;
			case ADD_NEW_ADDRESS:
				ReservesAddress addedAddress = (ReservesAddress) data.getSerializableExtra("reservesAddress");
				// The new address goes on top and becomes the selection. Setting index 0
				// explicitly also replaces any older selection, whose index the insert has shifted
				// by one.
				addressList.add(0, addedAddress);
				adapter.setSelectedPosition(0);
				// Scrolls the list to the top so the new, selected row is visible.
				smlv_address.setSelection(0);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		// The superclass is still called for every request, including ones with no data.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// A negative value means nothing is selected. In that case no result is set, so the caller
		// receives no data and keeps its current address.
		int selected = adapter.getSelectedPosition();
		if (selected >= 0) {
			Intent intent = new Intent();
			intent.putExtra("address", addressList.get(selected).getContent());
			setResult(325, intent);
		}
		
		super.finish();
	}
}
