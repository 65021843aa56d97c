/*
 * Takes the MedicalRecordImage stored as the clicked view's tag, passes it to the adapter's
 * listener, then refreshes the adapter so its views redraw after whatever the listener changed.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

import com.zenviro.doctor.domain.MedicalRecordImage;

class DeleteClickListener implements View.OnClickListener {
	final MedicalRecordImageAdapter adapter;

	DeleteClickListener(MedicalRecordImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		MedicalRecordImage imageItem = (MedicalRecordImage) v.getTag();
		this.adapter.listener.onClickDelete(imageItem);
		this.adapter.notifyDataSetChanged();
	}
}
