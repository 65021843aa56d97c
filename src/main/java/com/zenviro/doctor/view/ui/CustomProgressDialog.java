/*
 * A Dialog in the UiDialog style whose whole content is the custom_progress_dialog layout, set
 * when it is built.
 */
package com.zenviro.doctor.view.ui;

import android.app.Dialog;
import android.content.Context;

import com.zenviro.doctor.R;

/**
 * 加载中的进度框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.UiDialog);
		setContentView(R.layout.custom_progress_dialog);
	}
}
