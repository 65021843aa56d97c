/*
 * Loads the province list from the hospitals endpoint with no parameters and shows the decoded
 * names. Tapping a province opens SelectCityActivity for a result, passing the province name. When
 * that screen returns an intent, its "hospital" extra is forwarded to this screen's caller and
 * this screen finishes.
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
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvinceActivity extends BaseActivity{

	ListView lv_hospital;
	
	List<Map<String, String>> provinces;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.select_hospital);
		setShownTitle("请选择省份");
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_hospital = (ListView) findViewById(R.id.lv_hospital);
	}

	@Override
	protected void addListener() {
		// rl_back_icon is inherited from BaseActivity, and this activity is registered as its
		// click handler.
		rl_back_icon.setOnClickListener(this );
	}

	@Override
	protected void processLogic() {
		RequestParams params = new RequestParams();
			new HttpRequest(SelectProvinceActivity.this, "https://www.host.example/app/mobilehospitals.do", params,
					new OnLoadListener() {
						@Override
						public void onLoadSuccess(JSONObject json) {
							try {
								String status = json.getString("status");
								// The list is built even when status is not "1". The adapter is
								// then still set, so the screen shows an empty list.
								provinces = new ArrayList<Map<String, String>>();
								if ("1".equals(status)) {
									JSONArray array = json.getJSONArray("region");
									for (int i = 0; i < array.length(); i++) {
										String province = (String) array.get(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("province", StringUtils.decode(province) );
										provinces.add(map );
									}
								}
								SimpleAdapter adapter = new SimpleAdapter(getBaseContext(),
										provinces, R.layout.simple_list_item,
										new String[] { "province" }, new int[] { R.id.tv });
								lv_hospital.setAdapter(adapter );
								// The click listener is attached only once the data arrives, so
								// taps made earlier do nothing.
								lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(SelectProvinceActivity.this,
												SelectCityActivity.class);
										intent.putExtra("province", provinces.get(position).get("province"));
										// The same constant serves as this request code and, in
										// onActivityResult, as the result code passed on.
										startActivityForResult(intent, 180592 );
									}
								});
							} catch (JSONException e) {
								UiUtils.showShortToast(SelectProvinceActivity.this,
										R.string.json_error);
								e.printStackTrace();
							}
						}
						@Override
						public void onLoadFailure(String error) {
							UiUtils.showShortToast(SelectProvinceActivity.this,
									R.string.get_data_failure);
						}
					}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null returned intent is forwarded, whatever resultCode it carries. A null intent
		// leaves this screen open on the province list.
		if(data != null ) {
			switch (requestCode) {
			case 180592:
				String hospital = data.getExtras().getString("hospital");
				Intent intent = new Intent();
				intent.putExtra("hospital", hospital);
				setResult(180592 , intent);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
