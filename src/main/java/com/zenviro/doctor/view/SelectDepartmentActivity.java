/*
 * Lets the user pick a department in two steps, fetching both levels from the same department
 * endpoint. processLogic sends a request with no parameters and lists the top-level names from
 * success.department. A tap calls getNextDepartment, which posts the chosen name and lets
 * DepartmentDetailListener handle the sub-departments. If the only sub-department equals the
 * chosen name, it is returned at once with result code 1120. Otherwise SelectDepartmentTwoActivity
 * opens with the list, and its answer is relayed back under the same code.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartmentActivity extends BaseActivity {

    /**
     * Bound to the hospital list view of the shared select_hospital layout.
     */
    ListView lv_department;
    List<String> departmentList;
    List<String> detailDepartmentList;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.select_hospital);
        setShownTitle("请选择科室");
        setRightTextVisibility(false);
    }

    @Override
    protected void findViews() {
        lv_department = (ListView) findViewById(R.id.lv_hospital);
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void processLogic() {
        String url = "https://www.medplatform.example/medplatform/mobiledepartment.do";
        RequestParams params = new RequestParams();
        // Sent with no parameters, unlike the follow-up request in getNextDepartment, which adds
        // the chosen department.
        new HttpRequest(this, url, params, new OnLoadListener() {

            @Override
            public void onLoadSuccess(JSONObject result) {
                try {
                    // Only a passing status fills the list. Any other status leaves the screen
                    // with no adapter and no click handling.
                    if ("1".endsWith(result.getString("status"))) {
                        departmentList = new ArrayList<>();
                        JSONObject parameters = result.getJSONObject("success");
                        JSONArray department = parameters.getJSONArray("department");
                        for (int i = 0; i < department.length(); i++) {
                            // Names arrive encoded and are decoded for display. The decoded name
                            // is what gets encoded again and sent in the next request.
                            departmentList.add(StringUtils.decode(department.getString(i)));
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(SelectDepartmentActivity.this.getBaseContext(),
                                R.layout.simple_list_item, departmentList);
                        lv_department.setAdapter(adapter);
                        lv_department.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Every tap starts a new request, and each response acts on its
                                // own. Whichever arrives decides whether to return or open the
                                // next screen.
                                getNextDepartment(departmentList.get(position));
                            }
                        });
                    }
                } catch (JSONException e) {
                    UiUtils.showShortToast(SelectDepartmentActivity.this, R.string.json_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailure(String errorMsg) {
                UiUtils.showShortToast(SelectDepartmentActivity.this, R.string.get_data_failure);
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Extras are read before the switch, so every non-null result intent is unpacked
            // whatever its request code.
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case 1120:
                    String department = extras.getString("department");
                    Intent it = new Intent();
                    it.putExtra("department", department);
                    // The department chosen in the deeper screen is relayed with result code 1120,
                    // and this screen closes, passing the choice up to its own caller.
                    setResult(1120, it);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tapped name is encoded for the request and also kept in the listener, so the decoded
     * response can be compared against it.
     */
    final void getNextDepartment(String department) {
        String url = "https://www.medplatform.example/medplatform/mobiledepartment.do";
        RequestParams params = new RequestParams();
        params.put("department", StringUtils.encode(department));
        new HttpRequest(this, url, params, new SelectDepartmentActivity.DepartmentDetailListener(department)).execute();
    }

    /**
     * Holds the tapped name because the response handler needs it to decide whether there is
     * anything further to choose.
     */
    private class DepartmentDetailListener implements OnLoadListener {

        private final String department;

        DepartmentDetailListener(String department) {
            this.department = department;
        }

        @Override
        public void onLoadSuccess(JSONObject result) {
            try {
                if ("1".endsWith(result.getString("status"))) {
                    // Replaces the previous sub-department list on every response.
                    detailDepartmentList = new ArrayList<>();
                    JSONObject succMsg = result.getJSONObject("success");
                    JSONArray detaildepartment = succMsg.getJSONArray("detaildepartment");
                    for (int i = 0; i < detaildepartment.length(); i++) {
                        detailDepartmentList.add(StringUtils.decode(detaildepartment.getString(i)));
                    }
                    // A single sub-department equal to the parent means there is nothing more to
                    // choose. For example, tapping "Dermatology" with the response ["Dermatology"]
                    // returns it directly, while ["Dermatology", "Allergy"] or ["Allergy"] opens
                    // the next screen.
                    if (detailDepartmentList.size() == 1 && department.equals(detailDepartmentList.get(0))) {
                        Intent intent = new Intent();
                        intent.putExtra("department", detailDepartmentList.get(0));
                        setResult(1120, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SelectDepartmentActivity.this, SelectDepartmentTwoActivity.class);
                        // Passed as a Serializable extra, which works because the list is an
                        // ArrayList.
                        intent.putExtra("detaildepartment", (Serializable) detailDepartmentList);
                        startActivityForResult(intent, 1120);
                    }
                }
            } catch (JSONException e) {
                UiUtils.showShortToast(SelectDepartmentActivity.this, R.string.json_error);
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailure(String errorMsg) {
            UiUtils.showShortToast(SelectDepartmentActivity.this, R.string.get_data_failure);
        }
    }
}
