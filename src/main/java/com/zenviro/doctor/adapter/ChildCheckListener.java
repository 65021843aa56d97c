/*
 * Click handler for a child checkbox in PatientChoiceAdapter. It captures the child and group
 * indices at construction and hands both, in that order, to toggleChildChecked on every click.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class ChildCheckListener implements View.OnClickListener {
	private final int childIndex;

	private final int groupIndex;
	final PatientChoiceAdapter adapter;

	ChildCheckListener(PatientChoiceAdapter adapter, int childIndex,
			int groupIndex) {
		this.adapter = adapter;
		this.childIndex = childIndex;
		this.groupIndex = groupIndex;
	}

	@Override
	public void onClick(View view) {
		adapter.toggleChildChecked(childIndex, groupIndex);
	}
}
