/*
 * Popup offering male and female options plus cancel. Cancel dismisses it, while one caller
 * listener receives clicks on either option and can tell them apart by view id.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;

public class GenderChoicePopupWindow extends BasePopupWindow {

	/**
	 * These fields read the base class's view after its constructor has finished, because field
	 * initializers run after super returns.
	 */
	private TextView tv_male = (TextView) view.findViewById(R.id.tv_male);
	private TextView tv_female = (TextView) view.findViewById(R.id.tv_female);
	private TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

	public GenderChoicePopupWindow(Context context) {
		super(context, R.layout.popup_gender_choice, R.id.pop_gender_choice);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnClickListener(View.OnClickListener listner) {
		if (null != listner) {
			tv_male.setOnClickListener(listner);
			tv_female.setOnClickListener(listner);
		}
	}
}
