/*
 * Shows the hospitals for a district and returns the tapped name to the caller. processLogic reads
 * district and parm from the intent, posts them to the hospitals endpoint, and on a parsed
 * response builds single-key maps for a SimpleAdapter before attaching the click handler. A tap
 * puts the name under hospital in a result intent with code 200 and finishes the screen.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择医院
 * 
 */
public class SelectHospitalActivity extends BaseActivity {
	/**
	 * Bound in findViews; its adapter and click handler are set only after the response is parsed.
	 */
	ListView lv_hospital;
	private String district;
	private String parm;
	/**
	 * Rows of the list, each a map holding one hospital name under the key hospital.
	 */
	List<Map<String, String>> hospitals;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.select_hospital);
		this.setShownTitle("请选择医院");
		this.setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		this.lv_hospital = (ListView) this.findViewById(R.id.lv_hospital);
	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void processLogic() {
		this.getDataFromLastActivity();
		RequestParams params = new RequestParams();
		params.put("district", StringUtils.encode(this.district));
		// The district and parm extras are both passed through StringUtils.encode and sent
		// together.
		params.put("parm", StringUtils.encode(this.parm));
		new HttpRequest(
				this, "https://api.clinic.example/api/mobilehospitals.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject result) {
						String status;
						try {
							status = result.getString("status");
							// Created before the status check, so a status other than 1 shows an
							// empty list rather than an old one.
							hospitals = new ArrayList<Map<String, String>>();
							if ("1".equals(status)) {
								JSONArray hospitalsArray = result.getJSONArray("parameters");
								for (int i = 0; i < hospitalsArray.length(); i++) {
									String hospital = (String) hospitalsArray.get(i);
									Map<String, String> map = new HashMap<String, String>();
									// Each name is passed through StringUtils.decode and kept
									// under hospital, the key named in the adapter's from array
									// below.
									map.put("hospital", StringUtils.decode(hospital));
									hospitals.add(map);
								}
							}
							lv_hospital.setAdapter(
									new SimpleAdapter(
											SelectHospitalActivity.this.getBaseContext(),
											hospitals, R.layout.simple_list_item,
											new String[] { "hospital" }, new int[] { R.id.tv }));
							lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
									Intent intent = new Intent();
									intent.putExtra("hospital", hospitals.get(position).get("hospital"));
									// Result code 200 goes to SelectDistrictActivity, which relays
									// the name based on its request code, not on this value.
									SelectHospitalActivity.this.setResult(200, intent);
									SelectHospitalActivity.this.finish();
 								}
							});
						} catch (JSONException e) {
							// A reply without status or parameters shows the JSON error toast and
							// leaves the list empty and without a click handler.
							UiUtils.showShortToast(SelectHospitalActivity.this,
									R.string.json_error);
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadFailure(String errorMsg) {
						// A failed request shows only a toast; nothing is retried.
						UiUtils.showShortToast(SelectHospitalActivity.this,
								R.string.get_data_failure);
					}
				}).execute();
	}

	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		// The caller passes the city under parm; an absent extra leaves the field null.
		district = intent.getStringExtra("district");
		parm = intent.getStringExtra("parm");
	}

}
