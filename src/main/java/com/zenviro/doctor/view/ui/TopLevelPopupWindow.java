/*
 * A popup offers three choice entries (common, middle, high) plus cancel, built on BasePopupWindow
 * with the popup_toplevel_choice layout. The caller's click listener handles the three choices;
 * cancel only dismisses the popup.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;

public class TopLevelPopupWindow extends BasePopupWindow {

	/**
	 * These field initializers run after super(...) returns, so they read the view field as the
	 * BasePopupWindow constructor left it.
	 */
	private TextView tv_common = (TextView) view.findViewById(R.id.tv_common);
	private TextView tv_middle = (TextView) view.findViewById(R.id.tv_middle);
	private TextView tv_high = (TextView) view.findViewById(R.id.tv_high);
	private TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

	/**
	 * PopupWindow构造
	 * 
	 * @param context
	 * @param onClickListener
	 */
	public TopLevelPopupWindow(Context context,View.OnClickListener onClickListener) {
		super(context,R.layout.popup_toplevel_choice,R.id.pop_toplevel);
		tv_common.setOnClickListener(onClickListener);
		tv_middle.setOnClickListener(onClickListener);
		tv_high.setOnClickListener(onClickListener);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}



}
