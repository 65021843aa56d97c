/*
 * Popup with two action rows and a cancel button. Cancel dismisses the popup, and both rows share
 * one click listener supplied by the caller.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;

public class FunctionChoicePopupWindow extends BasePopupWindow {

	/**
	 * Field initializers run after the BasePopupWindow constructor returns, so view must already
	 * hold the inflated layout by then.
	 */
	private RelativeLayout rl_transtreat = (RelativeLayout) view.findViewById(R.id.rl_transtreat);
	private RelativeLayout rl_followup = (RelativeLayout) view.findViewById(R.id.rl_followup);
	private TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

	public FunctionChoicePopupWindow(Context context) {
		super(context, R.layout.popup_function_choice, R.id.ll_function);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnClickListener(View.OnClickListener listener) {
		// A null listener is ignored, so any listener set earlier stays attached.
		if (null != listener) {
			rl_transtreat.setOnClickListener(listener);
			rl_followup.setOnClickListener(listener);
		}
	}
}
