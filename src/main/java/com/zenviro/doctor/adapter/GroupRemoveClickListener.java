/*
 * Turns a tap on a group's remove icon into a call to the owning adapter's callback, passing the
 * row index kept in the icon's tag.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class GroupRemoveClickListener implements View.OnClickListener {

	final PatientGroupAdapter groupAdapter;
	
	GroupRemoveClickListener(PatientGroupAdapter adapter){
		this.groupAdapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		groupAdapter.callback.positionCallBack(position);
	}

}
