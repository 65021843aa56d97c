/*
 * Binds each disease course entry to a row: a day label for its creation time, a record type name,
 * a grid of its non-video media, and its decoded description.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.DiseaseCourse;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DiseaseCourseAdapter extends BaseListAdapter<DiseaseCourse> {

	public DiseaseCourseAdapter(Context context,
			List<DiseaseCourse> diseaseCourse) {
		super(context, diseaseCourse, R.layout.disease_course_item);
	}

	@Override
	public void convert(ViewHolder holder, DiseaseCourse info) {
		try {
			// A non-empty time without '-' is read as epoch milliseconds and replaced on the item
			// itself by a formatted date, so later binds of the same item skip this conversion.
			if(!TextUtils.isEmpty(info.getCreatetime()) && !info.getCreatetime().contains("-")){
				info.setCreatetime(DateUtils.formatDateMillis(Long.parseLong(info.getCreatetime())));
			}
			// A ParseException in this block is only printed, and the date view keeps whatever it
			// held before.
			holder.setText(R.id.tv_date, DateUtils.getDayLabel(info.getCreatetime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Type codes start at 1, so code 3 maps to recordTypeNames[2]; a code of 0 or below uses
		// entry 10.
		if(info.getMedicatype()-1 >= 0){
			holder.setText(R.id.tv_operation, Constants.recordTypeNames[info.getMedicatype()-1]);
		}else{
			holder.setText(R.id.tv_operation, Constants.recordTypeNames[10]);
		}
		
		List<MedicalRecordImage> list = new ArrayList<MedicalRecordImage>();
		for(int i=0; i<info.getImg().size(); i++){
			// Items of type 2 are left out of the grid.
			if(info.getImg().get(i).getType() != 2){
				list.add(info.getImg().get(i));
			}
		}
		
		holder.setAdapter(R.id.dgv_pictures, new MedicalImageAdapter(context, list))
		.setGridColumns(R.id.dgv_pictures, 3)
		.setClickable(R.id.dgv_pictures, false)
		.setEnabled(R.id.dgv_pictures, false)
		.setPressed(R.id.dgv_pictures, false)
		.setText(R.id.tv_disease_course_content, StringUtils.decode(info.getMedicaldesc()));
	}
}
