/*
 * Shows the locally stored patient groups as a single-line list of names and, when one is tapped,
 * returns that Group to the caller in the "result" extra and closes.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.database.dao.PatientGroupDao;
import com.zenviro.doctor.domain.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者选择分组
 */
public class PatientGroupSelectActivity extends BaseActivity{

	private ListView lv_group;
	private PatientGroupDao dao;
	List<Group> groups;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_patient_group_select);
		setShownTitle(R.string.select_patient_group);
		setRightTextVisibility(false);
		
	}

	@Override
	protected void findViews() {
		lv_group = (ListView) findViewById(R.id.lv_group);
	}

	@Override
	protected void addListener() {
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PatientGroupSelectActivity.this, PatientAddActivity.class);
				intent.putExtra("result", groups.get(position));
				// The result code is RESULT_CANCELED, so the caller must check the "result" extra
				// rather than RESULT_OK.
				setResult(RESULT_CANCELED, intent);
				finish();
			}

		});
	}

	@Override
	protected void processLogic() {
		dao = new PatientGroupDao(this);
		// The DAO is read once in processLogic; nothing in this screen reloads the list
		// afterwards.
		groups = dao.getGroups();
		// Rows are built in the same order as groups, so a tapped position indexes straight into
		// groups; only "gname" is bound to the text view, and "gid" is stored in each map without
		// being shown.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		for (int i = 0; i < groups.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("gname", groups.get(i).getGroupname());
			map.put("gid", String.valueOf(groups.get(i).getGid()));
			list.add(map);
		}

		lv_group.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_1, 
				new String[]{"gname"}, new int[]{android.R.id.text1}));
	}



}
