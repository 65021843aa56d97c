/*
 * Flips a group's checked flag in the adapter's patient list and copies the new value to every
 * child in that group. It then refreshes the list so group and child boxes agree.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class GroupCheckListener implements View.OnClickListener {
	private final int groupIndex;
	final PatientChoiceAdapter adapter;

	GroupCheckListener(PatientChoiceAdapter adapter, int groupIndex) {
		this.adapter = adapter;
		this.groupIndex = groupIndex;
	}

	@Override
	public void onClick(View view) {
		boolean isChecked = adapter.patientList.getData().get(groupIndex)
				.isChecked();
		adapter.patientList.getData().get(groupIndex).setChecked(!isChecked);
		isChecked = !isChecked;
		// For example, an unchecked group with 3 children becomes checked, and all 3 of its
		// groupusers entries are set checked.
		int childSize = adapter.getChildrenCount(groupIndex);
		for (int i = 0; i < childSize; i++) {
			adapter.patientList.getData().get(groupIndex).getGroupusers()
			.get(i).setChecked(isChecked);
		}
		adapter.notifyDataSetChanged();
	}
}
