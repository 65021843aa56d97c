/*
 * Third step of a department picker: it lists the department names handed in by the previous
 * screen, and a tap either returns the chosen name or asks the server for that name's
 * sub-departments. When the server sends back a real sub-list, SelectDepartmentFourActivity is
 * opened with request code 1120. Its answer arrives in onActivityResult and is passed straight up
 * with code 1120, so a pick made at any depth reaches the screen that began the chain. The list
 * shown comes only from the intent extra read just before the adapter is built.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 科室选择第三页面
 * */
public class SelectDepartmentThreeActivity extends BaseActivity {
	/**
	 * Bound in findViews; processLogic uses it, so findViews must have run before processLogic.
	 */
	private ListView lv_department;
	/**
	 * Names shown in the list, read from the incoming intent; a tap position indexes straight into
	 * this list.
	 */
	List<String> departmentList;
	/**
	 * Sub-departments of the last tapped entry, rebuilt on every successful load and forwarded to
	 * the next screen.
	 */
	List<String> detailDepartmentList;
	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.select_hospital);
		this.setShownTitle("请选择科室");
		this.setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		this.lv_department=(ListView)this.findViewById(R.id.lv_hospital);
	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void processLogic() {
		// Must fill departmentList first, because the adapter below is handed whatever the field
		// holds at this point.
		this.getDataFromLastActivity();	
		lv_department.setAdapter(new ArrayAdapter<String>(
				this.getBaseContext(),R.layout.simple_list_item, departmentList));
		lv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The hard-coded name 肿瘤科 ends the chain at once with no server call; any other
				// name is looked up for sub-departments.
				if(("肿瘤科").equals(departmentList.get(position))){
					Intent intent=new Intent();
					intent.putExtra("department",departmentList.get(position));
					SelectDepartmentThreeActivity.this.setResult(1120, intent);
					SelectDepartmentThreeActivity.this.finish();
				}else{
					getNextDepartment(departmentList.get(position));
				}
			}
		});
	}

	
	private void getDataFromLastActivity(){
		// Unchecked cast: the previous screen stores an ArrayList of String under the key
		// detaildepartment as a Serializable extra.
		departmentList=(List<String>)getIntent().getSerializableExtra("detaildepartment");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent is relayed whatever its resultCode, so closing the next screen
		// without data leaves this one open.
		if(data!=null){
			Bundle extras = data.getExtras();
			switch (requestCode) {
			// 1120 is the request code used to open SelectDepartmentFourActivity; its chosen name
			// is copied into a fresh intent and this screen finishes, so the pick moves one level
			// further up.
			case 1120:
				String department = extras.getString("department");
				Intent intent = new Intent();
				intent.putExtra("department", department);
				SelectDepartmentThreeActivity.this.setResult(1120, intent);
				SelectDepartmentThreeActivity.this.finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * 获取下一级科室
	 */
	final void getNextDepartment(final String department) {
		RequestParams params = new RequestParams();
		// The tapped name is sent as the department parameter after StringUtils.encode, and each
		// returned name is passed back through StringUtils.decode.
		params.put("department", StringUtils.encode(department));
		new HttpRequest(
				this, "https://api.clinic.example/api/mobiledepartment.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject result) {
						String status;
						try {
							status = result.getString("status");
							if ("1".endsWith(status)){
								// A new list is made for every load, so names from an earlier tap
								// never mix with this one.
								detailDepartmentList = new ArrayList<String>();
								JSONArray detailArray = result.getJSONObject("success").getJSONArray("detaildepartment");
								for(int i = 0;i<detailArray.length();i++){
									detailDepartmentList.add(StringUtils.decode(detailArray.getString(i)));
								}
								// No sub-departments, or a single one equal to the tapped name,
								// means the entry is already final. For example, tapping A and
								// getting [] or [A] returns A, while getting [B] or [A, B] opens
								// the next level.
								if(detailDepartmentList.size() == 0 || (detailDepartmentList.size() == 1 && department.equals(detailDepartmentList.get(0)))){
									Intent intent=new Intent();
									intent.putExtra("department",department);
									SelectDepartmentThreeActivity.this.setResult(1120, intent);
									SelectDepartmentThreeActivity.this.finish();
								}else{
									Intent intent=new Intent(SelectDepartmentThreeActivity.this,SelectDepartmentFourActivity.class);
									// The list goes under detaildepartment, the same key the next
									// screen reads in its getDataFromLastActivity.
									intent.putExtra("detaildepartment",(Serializable)detailDepartmentList);
									SelectDepartmentThreeActivity.this.startActivityForResult(intent, 1120);
								}
							}
						} catch (JSONException e) {
							// A missing status, success object or detaildepartment array ends here
							// with the JSON error toast, and the screen stays open for another
							// tap.
							UiUtils.showShortToast(SelectDepartmentThreeActivity.this,
									R.string.json_error);
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadFailure(String errorMsg) {
						// A failed request only shows a toast; the list stays usable, so the user
						// can tap again.
						UiUtils.showShortToast(SelectDepartmentThreeActivity.this,
								R.string.get_data_failure);
					}
				}).execute();
	}

}
