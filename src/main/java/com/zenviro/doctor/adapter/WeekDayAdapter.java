/*
 * Lists days as two-line cells, with the week name above the day, taken from each map's "week" and
 * "day" keys. One selected row is highlighted with swapped colours.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;

import java.util.List;
import java.util.Map;

public class WeekDayAdapter extends BaseListAdapter<Map<String, String>> {
	/**
	 * -1 means no row is selected, since no row index is negative.
	 */
	private int selectedPosition = -1;

	public WeekDayAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas, R.layout.activity_outcall_time_list_item);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, String> data) {
		// position is the inherited row index. The selected row gets a main-colour background with
		// white text; the other rows get the reverse.
		if (position == selectedPosition) {
			holder.setBackgroundRes(R.id.tv_week_day, R.color.main_color);
			holder.setTextColorRes(R.id.tv_week_day, R.color.WHITE);
		} else {
			holder.setBackgroundRes(R.id.tv_week_day, R.color.WHITE);
			holder.setTextColorRes(R.id.tv_week_day, R.color.main_color);
		}
		holder.setText(R.id.tv_week_day, data.get("week") + "\n" + data.get("day"));
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Only stores the index. The highlight moves when the rows are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
