/*
 * Shows sub-department names handed over by the previous screen and checks the tapped one against
 * the department endpoint, relaying the final choice back with result code 1120. The list arrives
 * in the detaildepartment extra and is read in loadViewLayout, so it is in place before
 * processLogic binds it. Each tap posts the name through an AsyncHttpClient while a progress
 * dialog is shown. DepartmentDetailListener then either returns the name directly or opens
 * SelectDepartmentTwoActivity with the next level, and onActivityResult forwards that screen's
 * answer upward.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ArrayAdapter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.ServerAddress;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartmentFourActivity extends BaseActivity {

	List<String> departmentList;
	List<String> departmentdetailList;
	private static final String URL = "https://www.medplatform.example/medplatform/mobiledepartment.do";
	private ListView lv_hospital;
	private AsyncHttpClient httpClient;
	CustomProgressDialog dialog;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.select_hospital);
		setShownTitle("请选择科室");
		setRightTextVisibility(false);
		departmentList = (List<String>) getIntent()
				.getSerializableExtra("detaildepartment");
	}

	@Override
	protected void findViews() {
		lv_hospital = (ListView) findViewById(R.id.lv_hospital);
	}

	@Override
	protected void addListener() {
		// Back-icon clicks reach onClick, which leaves their handling to the superclass.
		rl_back_icon.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				SelectDepartmentFourActivity.this.getBaseContext(),
				android.R.layout.simple_list_item_1, departmentList);
		adapter.notifyDataSetChanged();
		lv_hospital.setAdapter(adapter);
		lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getNextDepartment(departmentList.get(position));
			}
		});

	}
	
	final void getNextDepartment(String department) {
		// A new client and dialog are created for each tap, and the fields keep only the latest.
		// The handler therefore dismisses the most recently shown dialog.
		httpClient = new AsyncHttpClient();
		dialog = new CustomProgressDialog(SelectDepartmentFourActivity.this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("department", StringUtils.encode(department));
		// The handler carries the tapped name so the response can be compared with it.
		httpClient.post(ServerAddress.resolve(URL), params, new DepartmentDetailListener(department));
	}

	private class DepartmentDetailListener extends JsonHttpResponseHandler{

		private final String department;

		DepartmentDetailListener(String department) {
			this.department = department;
        }

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
			// The dialog is dismissed first on this failure path and on success, before any other
			// handling.
			dialog.dismiss();
			UiUtils.showShortToast(SelectDepartmentFourActivity.this, R.string.get_data_failure);
			super.onFailure(statusCode, headers, throwable, response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
			dialog.dismiss();
			try {
				String status = result.getString("status");
				// Rebuilt before the status check. With any status but "1" the list stays empty,
				// and the screen simply stays open.
				departmentdetailList = new ArrayList<>();
				if ("1".equals(status)) {
					JSONArray parameters = result.getJSONObject("success").getJSONArray("detaildepartment");
					for (int i = 0; i < parameters.length(); i++) {
						String detailDepartment = (String) parameters.get(i);
						departmentdetailList.add(StringUtils.decode(detailDepartment));
					}
					// The tapped name is returned when it equals the single entry. For example,
					// tapping A with the response [A] returns A, while [A, B] opens
					// SelectDepartmentTwoActivity instead.
					if(departmentdetailList.size()==1&&department.equals(departmentdetailList.get(0))) {
							Intent intent = new Intent();
							intent.putExtra("department", department);
							setResult(1120, intent);
							finish();
					}else {
						Intent intent = new Intent(SelectDepartmentFourActivity.this, SelectDepartmentTwoActivity.class);
						intent.putExtra("detaildepartment",(Serializable) departmentdetailList);
						// Request code 1120 is the one onActivityResult below handles.
						startActivityForResult(intent,1120);
					}
				}
			} catch (JSONException e) {
				UiUtils.showShortToast(SelectDepartmentFourActivity.this, R.string.json_error);
				e.printStackTrace();
			}
			// The superclass callback runs after the handling above, including after a parse
			// error.
			super.onSuccess(statusCode, headers, result);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result with request code 1120 is relayed. The chosen department is
		// passed up unchanged, and this screen closes.
		if(data != null) {
            switch(requestCode) {
                case 1120:
                    Bundle extras = data.getExtras();
                    String department = extras.getString("department");
                    Intent it = new Intent();
                    it.putExtra("department", department);
                    this.setResult(1120, it);
                    this.finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
	}


}
