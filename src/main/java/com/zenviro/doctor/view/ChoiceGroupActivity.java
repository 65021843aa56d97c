/*
 * Shows the groups and patients held in the PatientList singleton in a pull-to-refresh expandable
 * list and closes on the right-hand finish text. The checked state lives on the Group and Patient
 * objects inside the singleton and is changed by PatientChoiceAdapter as the child click listener,
 * so other screens read the choices from there after this one finishes. If the singleton has no
 * data, no adapter is set and only the empty view shows.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientChoiceAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.AppUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class ChoiceGroupActivity extends BaseActivity{
	private ExpandableListView elv_patients;
	private PatientChoiceAdapter adapter;
	private TextView tv_empty;
	private PullToRefreshExpandableListView ptrel_group;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_group);
		setShownTitle(R.string.choice_group);
		setRightText(R.string.finish);
		
	}

	@Override
	protected void findViews() {
		ptrel_group = (PullToRefreshExpandableListView) this.findViewById(R.id.ptrel_group);
		elv_patients = ptrel_group.getRefreshableView();
		tv_empty = (TextView) this.findViewById(R.id.tv_empty);
		// The empty view takes the place of the list while it has no rows, including when no
		// adapter was set.
		ptrel_group.setEmptyView(tv_empty);
		
	}

	@Override
	protected void addListener() {
		tv_right.setOnClickListener(this);
		elv_patients.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The group click is handled here and returns true, which stops the default toggle
				// from also running.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				}else {
					// The two-argument expandGroup exists only from Ice Cream Sandwich on, so on
					// older versions tapping a collapsed group does nothing.
					if (AppUtil.getSdkVersion()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						parent.expandGroup(groupPosition, false);
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void processLogic() {
			// 已经加载了数据
			if (PatientList.getInstance()!=null&&PatientList.getInstance().getData() != null) {
				adapter = new PatientChoiceAdapter(this);
				elv_patients.setAdapter(adapter);
				// The same adapter serves as the child click listener, so tapping a patient goes
				// straight to it.
				elv_patients.setOnChildClickListener(adapter);
				openGroup();
			}

	}
	
	/**
	 * 展开本身未选中但含有已选中患者的分组
	 */
	private void openGroup(){
		// Expands each group that is not itself checked but has at least one checked member,
		// stopping at the first such member; checked groups stay collapsed.
		int length = PatientList.getInstance().getData().size();
		for (int i = 0; i < length; i++) {
			if (!PatientList.getInstance().getData().get(i).isChecked()) {
				int len = PatientList.getInstance().getData().get(i).getGroupusers().size();
				for (int j = 0; j < len; j++) {
					if (PatientList.getInstance().getData().get(i).getGroupusers().get(j).isChecked()) {
						elv_patients.expandGroup(i);
						break;
					}
				}
				
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 清除
	 */
	private void clearChoice(){
		// Sets every group flag and every member flag in the singleton to false.
		int length = PatientList.getInstance().getData().size();
		for (int i = 0; i < length; i++) {
			PatientList.getInstance().getData().get(i).setChecked(false);
			int len = PatientList.getInstance().getData().get(i).getGroupusers().size();
			for (int j = 0; j < len; j++) {
				PatientList.getInstance().getData().get(i).getGroupusers().get(j).setChecked(false);
			}
		}
	}
	
}
