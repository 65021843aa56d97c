/*
 * Binds time slot maps, each holding a String under "time" and a Boolean under "selected", to grid
 * cells.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;

import java.util.List;
import java.util.Map;

public class OutcallTimeAdapter extends BaseListAdapter<Map<String, Object>> {

	public OutcallTimeAdapter(Context context,
			List<Map<String, Object>> outcallTimes) {
		super(context, outcallTimes, R.layout.activity_outcall_time_grid_item);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> time) {
		holder.setText(R.id.tv_time, (String) time.get("time"));
		
		// The selected value must be present, since unboxing it requires a Boolean; selected cells
		// get the main-color stroke and a visible tick, others the plain stroke with the tick
		// hidden.
		boolean selected = (Boolean) time.get("selected");
		if(selected){
			holder.setBackgroundRes(R.id.tv_time, R.drawable.reserve_stroke_main_color);
			holder.setVisible(R.id.iv_time_selected, true);
		}else{
			holder.setBackgroundRes(R.id.tv_time, R.drawable.edit_stroke);
			holder.setVisible(R.id.iv_time_selected, false);
		}
	}
}
