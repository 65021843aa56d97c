/*
 * Lists reservation slots with date, weekday and time separated by double tabs, and a three-line
 * detail block for patient, address and cost in yuan. A status label is chosen from the item's
 * numeric state.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.View;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.ReserveMg;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.LogUtils;

import java.util.List;

public class ReserveMgAdapter extends BaseListAdapter<ReserveMg> {
	
	public ReserveMgAdapter(Context context, List<ReserveMg> list) {
		super(context, list, R.layout.fragment_reserve_item);
	}

	@Override
	public void convert(ViewHolder holder, ReserveMg item) {
		String time = item.getDate() + "\t\t" + item.getWeek() + "\t\t" + item.getTime();
		String other = "就诊人： "+item.getName() + "\n就诊地点： "+item.getAddress() + "\n预约费用： "+item.getCost()+"元";
		
		holder.setText(R.id.tv_time, time)
			.setText(R.id.tv_detail, other);
		
		// The label is made visible for every row; only its text varies by state.
		holder.setVisibility(R.id.tv_state, View.VISIBLE);
		
		// State 1 shows a cancel-pending label and states 2 to 4 clear it. State 0 depends on
		// whether the slot is already past; any other state leaves the previous text.
		switch (item.getState()) {
		case 0:
			// The slot's date plus time is compared as text with the current date-time cut to 16
			// characters, so both strings share one layout. A slot earlier than now gets the
			// not-visited label and a later one gets an empty label.
			String reserveTime = item.getDate() + " " + item.getTime();
			LogUtils.log("reserveTime = " + reserveTime);
			
			String newTime = DateUtils.getCurrentDateTime().substring(0, 16);
			LogUtils.log("newTime = " + newTime);
			if (reserveTime.compareTo(newTime) < 0) {
				holder.setText(R.id.tv_state, "未就诊");
				LogUtils.log("未就诊");
			} else {
				holder.setText(R.id.tv_state, "");
			}
			break;
			
		case 1:
			holder.setText(R.id.tv_state, "申请取消中");
			holder.setVisibility(R.id.tv_state, View.VISIBLE);
			break;
			
		case 2:
			holder.setText(R.id.tv_state, "");
			break;
			
		case 3:
			holder.setText(R.id.tv_state, "");
			break;
			
		case 4:
			holder.setText(R.id.tv_state, "");
			break;

		}
	}
	
	
}
