/*
 * Lists the districts of a city and passes the picked one on to the hospital list. processLogic
 * sends the city and parm extras to the hospitals endpoint, wraps each returned name in a
 * single-key map for a SimpleAdapter, and attaches the click listener only once a response has
 * been parsed. A tap opens SelectHospitalActivity with request code 180592, and the hospital it
 * sends back is forwarded to this screen's caller with result code 180592.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Bundle;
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
 * 选择区县页面
 * 
 */
public class SelectDistrictActivity extends BaseActivity {
	/**
	 * Bound in findViews; it gets its adapter only inside the network callback.
	 */
	ListView lv_hospital;
	/**
	 * City from the incoming intent; it is sent to the server and also passed to the hospital
	 * screen as its parm.
	 */
	String city;
	private String parm;
	/**
	 * Adapter rows, each a map with the single key district; click positions index into this list.
	 */
	List<Map<String, String>> districts;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.select_hospital);
		this.setShownTitle("请选择区域");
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
		// Both values come from the intent and are passed through StringUtils.encode before
		// sending.
		params.put("city", StringUtils.encode(city));
		params.put("parm", StringUtils.encode(parm));
		new HttpRequest(
				this, "https://api.clinic.example/api/mobilehospitals.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject result) {
						String status;
						try {
							status = result.getString("status");
							// The list is created before the status check, so a response whose
							// status is not 1 still replaces the view with an empty list.
							districts = new ArrayList<Map<String, String>>();
							if ("1".equals(status)) {
								// District names arrive as a string array under parameters; each
								// one is decoded and stored under the key district.
								JSONArray districtsArr = result.getJSONArray("parameters");
								for (int i = 0; i < districtsArr.length(); i++) {
									String district = (String) districtsArr.get(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("district", StringUtils.decode(district));
									districts.add(map);
								}
							}
							// The key district maps to R.id.tv in simple_list_item, so the map key
							// and this from array must match.
							lv_hospital.setAdapter(
									new SimpleAdapter(
											SelectDistrictActivity.this.getBaseContext(),
											districts, R.layout.simple_list_item,
											new String[] { "district" }, new int[] { R.id.tv }));
							lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
									Intent intent = new Intent(SelectDistrictActivity.this, 
										SelectHospitalActivity.class);
									intent.putExtra("district", districts.get(position).get("district"));
									// The hospital screen receives the city under parm, together
									// with the tapped district.
									intent.putExtra("parm", city);
									SelectDistrictActivity.this.startActivityForResult(intent, 180592);
 								}
							});
						} catch (JSONException e) {
							// A missing status or parameters field shows the JSON error toast, and
							// no list or click handler is set.
							UiUtils.showShortToast(SelectDistrictActivity.this,
									R.string.json_error);
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadFailure(String errorMsg) {
						UiUtils.showShortToast(SelectDistrictActivity.this,
								R.string.get_data_failure);
					}
				}).execute();
	}

	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		// An absent extra leaves the field null.
		city = intent.getStringExtra("city");
		parm = intent.getStringExtra("parm");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent is handled whatever its resultCode; SelectHospitalActivity sets 200,
		// which this method does not check.
		if (data != null) {
			switch (requestCode) {
			case 180592:
				Bundle bun = data.getExtras();
				String hospital = bun.getString("hospital");
				Intent intent = new Intent();
				intent.putExtra("hospital", hospital);
				// The hospital name goes back under the same key with result code 180592, and this
				// screen closes so its caller gets the name directly.
				SelectDistrictActivity.this.setResult(180592, intent);
				SelectDistrictActivity.this.finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
