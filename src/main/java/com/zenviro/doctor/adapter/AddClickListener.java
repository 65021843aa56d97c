/*
 * Forwards a click on the add cell to the listener held by the owning MedicalRecordImageAdapter.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class AddClickListener implements View.OnClickListener {
	final MedicalRecordImageAdapter adapter;

	AddClickListener(MedicalRecordImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		this.adapter.listener.addClick();
	}
}
