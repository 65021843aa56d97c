/*
 * Shows a day's outpatient time slots in a list. It gives BaseListAdapter the row layout, and
 * convert fills each row with the slot's time range and patient limit.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Outcall;

import java.util.List;

public class OutcallTimeListAdapter extends BaseListAdapter<Outcall> {

	public OutcallTimeListAdapter(Context context, List<Outcall> datas) {
		super(context, datas, R.layout.activity_outcall_timelist_item);
	}

	@Override
	public void convert(ViewHolder holder, Outcall item) {
		String fromTime = item.getBegintime();
		String toTime = item.getEndtime();
		// These are strings, and Java concatenation prints null as "null": a missing end time
		// gives "08:00-null".
		String limit = item.getPatientlimitnum();
		
		// Times are shown as received, e.g. "08:00" and "12:00" become "08:00-12:00". The limit is
		// also unformatted.
		holder.setText(R.id.tv_time, fromTime + "-" + toTime)
			  .setText(R.id.tv_count_limit, "人数限制：" + limit);
	}

}
