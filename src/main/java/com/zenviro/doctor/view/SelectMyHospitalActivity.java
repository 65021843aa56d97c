/*
 * Drives a four-level picker (province, city, district, hospital) from one server endpoint into
 * one ListView. processLogic builds a list per level plus a shared areas list for the adapter,
 * then asks for the top level. Tapping an item on levels 1 to 3 saves the scroll position and
 * requests the next level with the tapped name. Each response with status 1 fills that level's
 * list, copies it into areas and advances option. Tapping a hospital returns its name with result
 * code 200, and goBack shows the cached previous level without fetching it again.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMyHospitalActivity extends BaseActivity{

	ListView lv_hospital;
	TextView tv_empty;
	
	SimpleAdapter adapter;
	
	String province;
	String city;
	
	List<Map<String, String>> provinces;
	List<Map<String, String>> citys;
	List<Map<String, String>> districts;
	List<Map<String, String>> hospitals;
	List<Map<String, String>> areas;
	
	/**
	 * Pairs of (first visible item index, pixel top of that item) saved when leaving a level:
	 * indexes 0 and 1 for provinces, 2 and 3 for cities, 4 and 5 for districts. goBack reads them
	 * back.
	 */
	int[] lastPosition;
	
	/**
	 * Number of levels loaded so far: 0 before the first response, then 1 provinces, 2 cities, 3
	 * districts, 4 hospitals. A successful load sets it to the level it shows; goBack lowers it.
	 */
	int option;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_select_hospital);
		setShownTitle("请选择省份");
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		lv_hospital = (ListView) findViewById(R.id.lv_hospital);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_hospital.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() {
		lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter shows areas, so position indexes whichever level is on screen, and
				// option says which level that is. Example: with option 1 (provinces shown),
				// tapping X stores province, calls getDataFromServer(1, X), and its response fills
				// citys and sets option to 2.
				String area = areas.get(position).get("area");
				switch (option) {
				case 1:
					province = area;
					lastPosition[0] = lv_hospital.getFirstVisiblePosition();
					lastPosition[1] = getScrollY();
					break;
				case 2:
					city = area;
					lastPosition[2] = lv_hospital.getFirstVisiblePosition();
					lastPosition[3] = getScrollY();
					break;
				case 3:
					lastPosition[4] = lv_hospital.getFirstVisiblePosition();
					lastPosition[5] = getScrollY();
					break;
				case 4:
					Intent intent = new Intent();
					intent.putExtra("hospital", area);
					setResult(200, intent );
					finish();
					break;
				}
				
				// The next level is requested with the current option as opt. option itself
				// changes only when that response arrives with status 1.
				if(option != 4) {
					getDataFromServer(option, area);
				}
			}});
	
	}

	@Override
	protected void processLogic() {
		provinces = new ArrayList<Map<String, String>>();
		citys = new ArrayList<Map<String, String>>();
		districts = new ArrayList<Map<String, String>>();
		hospitals = new ArrayList<Map<String, String>>();
		areas = new ArrayList<Map<String, String>>();
		
		adapter = new SimpleAdapter(getBaseContext(),
				areas, R.layout.simple_list_item,
				new String[] { "area" }, new int[] { R.id.tv });
		lv_hospital.setAdapter(adapter );
		
		lastPosition = new int[6];
		
		// option is still 0 here, so this request carries no parameters and its reply is read as
		// the province list.
		getDataFromServer(option, null );
	}

	/**
	 * opt is the level the value was picked from, with 0 meaning nothing picked yet. Levels 2 and
	 * 3 also send the parent picked earlier. The handler fills the list for level opt + 1 and
	 * reads opt after this method has returned, so opt must be final.
	 */
	final void getDataFromServer(final int opt, String value) {
		RequestParams params = new RequestParams();
		switch (opt) {
		case 1:
			params.put("province", value );
			break;
		case 2:
			params.put("city", value );
			params.put("parm", province);
			break;
		case 3:
			params.put("district", value );
			params.put("parm", city);
			break;
		}
			new HttpRequest(SelectMyHospitalActivity.this, "https://www.host.example/app/mobilehospitals.do", params, true, true,
					new OnLoadListener() {
						@Override
						public void onLoadSuccess(JSONObject json) {
							if(1 == json.optInt("status") ) {
								JSONArray array = null;
								// Only the first, parameterless reply is read from "region"; every
								// deeper level comes back under "parameters".
								if(opt==0) {
									 array= json.optJSONArray("region");
								} else {
									array = json.optJSONArray("parameters");
								}
								// Clearing the target list first means that picking a different
								// parent after going back replaces the children instead of
								// appending to them. Case 0 clears nothing.
								switch (opt) {
								case 1:
									citys.clear();
									break;
								case 2:
									districts.clear();
									break;
								case 3:
									hospitals.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									String area = StringUtils.decode(array.optString(i));
									Map<String, String> map = new HashMap<String, String>();
									map.put("area", area);
									switch (opt) {
									case 0:
										provinces.add(map );
										break;
									case 1:
										citys.add(map );
										break;
									case 2:
										districts.add(map );
										break;
									case 3:
										hospitals.add(map );
										break;
									}
								}
								// areas is the list the adapter was built on, so it is cleared and
								// refilled in place; notifyDataSetChanged then redraws the rows.
								areas.clear();
								switch (opt) {
								case 0:
									areas.addAll(provinces);
									setShownTitle("请选择省份");
									break;
								case 1:
									areas.addAll(citys);
									setShownTitle("请选择城市");
									break;
								case 2:
									areas.addAll(districts);
									setShownTitle("请选择区域");
									break;
								case 3:
									areas.addAll(hospitals);
									setShownTitle("请选择医院");
								}
								adapter.notifyDataSetChanged();
								lv_hospital.setSelection(0 );
								// The level shown now is the one after opt's, whatever option was meanwhile.
								option = opt + 1;
							} else {
								LogUtils.log("SelectMyHospitalActivity",
										"onLoadSuccess -> status = 0");
								// tv_empty is the list's empty view, so this text is what shows
								// when no rows are present.
								tv_empty.setText(R.string.load_error);
								UiUtils.showShortToast(SelectMyHospitalActivity.this,
										R.string.load_error);
							}
						}
						@Override
						public void onLoadFailure(String error) {
							LogUtils.log("SelectMyHospitalActivity",
									"onLoadFailure -> 2131165255");
						}
					}).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			goBack();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Lowers option by one and shows the cached list for that level at its saved position.
	 * Example: with hospitals shown (option 4), back sets option to 3, refills areas from
	 * districts and scrolls to lastPosition[4] at offset lastPosition[5]. From provinces, option
	 * drops to 0 and the activity finishes.
	 */
	private void goBack() {
		option--;
		if(option<1) {
			finish();
		}
		areas.clear();
		int position = 0;
		int top = 0;
		switch (option) {
		case 1:
			areas.addAll(provinces );
			setShownTitle("请选择省份");
			position = lastPosition[0];
			top = lastPosition[1];
			break;
		case 2:
			areas.addAll(citys );
			setShownTitle("请选择城市");
			position = lastPosition[2];
			top = lastPosition[3];
			break;
		case 3:
			areas.addAll(districts );
			setShownTitle("请选择区域");
			position = lastPosition[4];
			top = lastPosition[5];
			break;
		case 4:
			areas.addAll(hospitals );
			setShownTitle("请选择医院");
			break;
		default:
			finish();
			break;
		}
		adapter.notifyDataSetChanged();
		lv_hospital.setSelectionFromTop(position, top );
	}

	/**
	 * Returns the pixel top of the first visible child, not a true scroll distance, or 0 when the
	 * list has no children. Paired with getFirstVisiblePosition, this lets setSelectionFromTop
	 * restore the same view.
	 */
	public int getScrollY() {
		View firstChild = lv_hospital.getChildAt(0);
		if (firstChild == null) { 
			return 0; 
		}
		return firstChild.getTop(); 
		}
}
