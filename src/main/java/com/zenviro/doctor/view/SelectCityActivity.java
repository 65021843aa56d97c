/*
 * Shows the cities of a province fetched from the server, then passes the hospital chosen further
 * down the chain back to the caller. processLogic reads the province from the intent, posts it to
 * the hospitals endpoint, and fills the list from the returned names. Tapping a city opens
 * SelectDistrictActivity for a result with request code 180592. When that screen returns a
 * hospital, this one hands it straight back under the same code and finishes.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {

    /**
     * Bound to the list view of the shared select_hospital layout.
     */
    ListView lv_hospital;
    String province;
    /**
     * Rows for the SimpleAdapter, each a single-entry map under the key city. The list is rebuilt
     * on every successful response.
     */
    List<Map<String, String>> citys;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.select_hospital);
        setShownTitle("请选择城市");
        setRightTextVisibility(false);
    }

    @Override
    protected void findViews() {
        lv_hospital = (ListView) findViewById(R.id.lv_hospital);
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void processLogic() {
        // Must run first, because province is read here and sent as the request parameter just
        // below.
        getDataFromLastActivity();
        String url = "https://www.medplatform.example/medplatform/mobilehospitals.do";
        RequestParams params = new RequestParams();
        // The province is encoded with StringUtils before sending, and the returned city names are
        // decoded with the same helper.
        params.put("province", StringUtils.encode(province));
        new HttpRequest(this, url, params, new OnLoadListener() {

            @Override
            public void onLoadSuccess(JSONObject result) {
                try {
                    String status = result.getString("status");
                    // Created before the status check, so a status other than "1" still binds an
                    // empty list to the view.
                    citys = new ArrayList<>();
                    if ("1".equals(status)) {
                        JSONArray parameters = result.getJSONArray("parameters");
                        for (int i = 0; i < parameters.length(); i++) {
                            // Each array element is expected to be a plain string.
                            String city = (String) parameters.get(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("city", StringUtils.decode(city));
                            citys.add(map);
                        }
                    }
                    // The from and to arrays pair the map key city with the tv text view in each
                    // row.
                    SimpleAdapter adapter = new SimpleAdapter(SelectCityActivity.this
                            .getBaseContext(), citys, R.layout.simple_list_item,
                            new String[]{"city"}, new int[]{R.id.tv});
                    lv_hospital.setAdapter(adapter);
                    lv_hospital
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    Intent intent = new Intent(SelectCityActivity.this,
                                            SelectDistrictActivity.class);
                                    // The province goes out under the key parm, alongside the
                                    // tapped city name.
                                    intent.putExtra("parm", province);
                                    intent.putExtra("city", citys.get(position).get("city"));
                                    startActivityForResult(intent, 180592);
                                }
                            });
                } catch (JSONException e) {
                    // A malformed response shows a toast and leaves the list view as it was.
                    UiUtils.showShortToast(SelectCityActivity.this, R.string.json_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailure(String errorMsg) {
                UiUtils.showShortToast(SelectCityActivity.this, R.string.get_data_failure);
            }
        }).execute();
    }

    private void getDataFromLastActivity() {
        province = getIntent().getStringExtra("province");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent leaves this screen open and returns nothing upward.
        if (data != null) {
            switch (requestCode) {
                case 180592:
                    String hospital = data.getExtras().getString(
                            "hospital");
                    Intent it = new Intent();
                    it.putExtra("hospital", hospital);
                    // The hospital is relayed unchanged with result code 180592, and this screen
                    // closes so the choice reaches whoever opened it.
                    setResult(180592, it);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
