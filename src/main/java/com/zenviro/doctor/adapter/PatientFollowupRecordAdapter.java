/*
 * Lists a patient's follow-up records. It gives BaseListAdapter the row layout, and convert writes
 * each record's event, reminder time and text into the row.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.PatientFollowup;

import java.util.List;

public class PatientFollowupRecordAdapter extends BaseListAdapter<PatientFollowup> {
	
	public PatientFollowupRecordAdapter(Context context, List<PatientFollowup> datas) {
		super(context, datas, R.layout.activity_patient_followup_item);
	}

	/**
	 * Values are concatenated as they are, so a missing reminder time shows as "随访时间：null".
	 */
	@Override
	public void convert(ViewHolder holder, PatientFollowup item) {
		// getContext() is the item's getter, not an Android Context. The reminder time is shown
		// unformatted.
		holder
			.setText(R.id.tv_event, item.getEvent())
			.setText(R.id.tv_time, "随访时间：" + item.getRemindertime())
			.setText(R.id.tv_content, item.getContext());
	}

}
