/*
 * Live patient search by name. Each edit rebuilds the shared patients list from every group in the
 * PatientList singleton and passes the keyword to PatientAdapter for display. Tapping a result
 * opens PatientInfoActivity for that patient. tv_empty is the list's empty view, and its text
 * changes between a prompt for empty input and a no-match message.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
	private TextView tv_cancel;
	private EditText et_search;
	private ListView lv_search_result;
	private PatientAdapter adapter;
	private List<Patient> patients;
	private TextView tv_empty;
	@Override
	protected void loadViewLayout() {
		setAllowFullScreen(true);
		setContentView(R.layout.activity_search);

	}

	@Override
	protected void findViews() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_search_result.setEmptyView(tv_empty);
	}

	@Override
	protected void addListener() { 
		tv_cancel.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_search_result.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The adapter keeps this same list instance, so afterTextChanged mutates it in place and
		// then calls notifyDataSetChanged.
		patients = new ArrayList<Patient>();
		adapter = new PatientAdapter(this, patients);
		lv_search_result.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			// The transition is set after finish so it applies to this activity's exit;
			// onBackPressed does the same.
			overridePendingTransition(R.anim.animation_top_in, R.anim.animation_top_out);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_top_in, R.anim.animation_top_out);
		super.onBackPressed();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the field empties the results, and tv_empty then shows the input prompt instead
		// of the no-match message.
		if(s==null||s.length()<=0){
			patients.clear();
			adapter.notifyDataSetChanged();
			tv_empty.setText("请输入患者的姓名");
		}else{
			patients.clear();
			patients.addAll(findPatientByName(s.toString()));
			adapter.setKeyword(s.toString());
			// Only the no-match text is set here. When results exist, the empty view is hidden
			// anyway.
			if(patients.size()<=0){
				tv_empty.setText("抱歉！没有此患者！");
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SearchActivity.this,PatientInfoActivity.class);
		// position indexes patients directly, because the adapter displays that same list.
		intent.putExtra("patient", patients.get(position));
		startActivity(intent);
	}
	
	//按名字搜索病人
	private List<Patient> findPatientByName(String key){
		// Walks every group and collects patients whose name contains the key as a case-sensitive
		// substring. For example, "Li" matches "Li Wei" but not "li wei". A patient listed in two
		// groups is added twice, and a null singleton yields an empty list.
		PatientList patientList = PatientList.getInstance();
		List<Patient> tempPatients = new ArrayList<Patient>();
		if (patientList != null) {
			List<Group> groups = PatientList.getInstance().getData();
			for (Group group : groups) {
				List<Patient> groupPatients = group.getGroupusers();
				for (Patient patient : groupPatients) {
					if (patient.getName().contains(key)) {
						tempPatients.add(patient);
					}
				}
			}
		}
		return tempPatients;
	}
}
