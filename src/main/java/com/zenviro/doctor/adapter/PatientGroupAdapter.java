/*
 * Shows patient groups taken from the PatientList singleton, hiding the drag handle on the first
 * row and routing taps on each row's remove icon to the caller through PositionCallback.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.StringUtils;

public class PatientGroupAdapter extends BaseListAdapter<Group> {

	PositionCallback callback;
	
    public PatientGroupAdapter(Context context,PositionCallback cb) {
		super(context, PatientList.getInstance().getData(), R.layout.patient_group_item);
		this.callback = cb;
	}

	@Override
	public void convert(ViewHolder vh, Group item) {
		if(position==0){
			vh.setVisible(R.id.iv_drag, false);
		}else{
			vh.setVisible(R.id.iv_drag, true);
		}
		vh.setText(R.id.tv_gname, StringUtils.decode(item.getGroupname()));
		// The row index goes in the remove icon's tag, where GroupRemoveClickListener reads it
		// back as an Integer.
		vh.setTag(R.id.iv_remove, position);
		vh.setOnClickListener(R.id.iv_remove, new GroupRemoveClickListener(this));
	}
	
	/**
	 * Receives the index of the row whose remove icon was tapped.
	 */
	public interface PositionCallback{
		public void positionCallBack(int position);
	}

}
