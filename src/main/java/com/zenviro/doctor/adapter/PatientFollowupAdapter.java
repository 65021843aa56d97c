/*
 * Binds a patient's follow-up entries to rows showing the event, the reminder time after a fixed
 * label, and the remarks.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.PatientFollowup;

import java.util.List;

public class PatientFollowupAdapter extends BaseListAdapter<PatientFollowup> {

	public PatientFollowupAdapter(Context context, List<PatientFollowup> info) {
		super(context, info, R.layout.activity_followup_detail_me_item);
	}

	@Override
	public void convert(ViewHolder holder, PatientFollowup followup) {
		// Each setText returns the holder so the three bindings chain; the time text is the fixed
		// label followed by getRemindertime.
		holder.setText(R.id.tv_medical_type, followup.getEvent())
				.setText(R.id.tv_time, "随访时间：" + followup.getRemindertime())
				.setText(R.id.tv_remarks, followup.getContext());
	}

}
