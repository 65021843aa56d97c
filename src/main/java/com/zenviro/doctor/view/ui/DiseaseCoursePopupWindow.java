/*
 * Wheel picker over Constants.recordTypeNames that reports each wheel change to an optional
 * listener, passing the chosen name and its matching code.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

import com.zenviro.doctor.base.Constants;

import kankan.wheel.widget.WheelView;

public class DiseaseCoursePopupWindow extends BaseWheelViewPopupWindow {

	private OnDiseaseCourseSelectedListener listener;

	public DiseaseCoursePopupWindow(Context context) {
		super(context, Constants.recordTypeNames);
	}

	public void setOnDiseaseCourseSelectedListener(OnDiseaseCourseSelectedListener onDiseaseCourseSelectedListener) {
		listener = onDiseaseCourseSelectedListener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (null != listener) {
			// newValue indexes both arrays, so recordTypeCodes needs an entry at every index of
			// recordTypeNames. For example, position 2 reports recordTypeNames[2] with
			// recordTypeCodes[2].
			listener.onDiseaseCourseSelected(Constants.recordTypeNames[newValue], Constants.recordTypeCodes[newValue]);
		}
	}

	/**
	 * 选择病程时触发
	 */
	public interface OnDiseaseCourseSelectedListener {
		void onDiseaseCourseSelected(String typeName, int typeCode);
	}
}
