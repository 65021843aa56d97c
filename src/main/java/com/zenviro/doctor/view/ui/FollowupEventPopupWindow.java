/*
 * Wheel picker over Constants.visitTypeNames that passes the newly selected name to an optional
 * listener on every wheel change.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

import com.zenviro.doctor.base.Constants;

import kankan.wheel.widget.WheelView;

public class FollowupEventPopupWindow extends BaseWheelViewPopupWindow {

	private OnFollowupEventChangedListener listener;

	public FollowupEventPopupWindow(Context context) {
		super(context, Constants.visitTypeNames);
	}

	public void setOnFollowupEventChangedListener(OnFollowupEventChangedListener onFollowupEventChangedListener) {
		listener = onFollowupEventChangedListener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (null != listener) {
			// newValue is the wheel's new position and indexes visitTypeNames directly. Only the
			// name is reported, with no matching code.
			listener.onFollowupEventChanged(Constants.visitTypeNames[newValue]);
		}
	}

	/**
	 * 随访事件改变时触发
	 */
	public interface OnFollowupEventChangedListener {
		void onFollowupEventChanged(String follewupEvent);
	}
}
