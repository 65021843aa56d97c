/*
 * Builds a centred, short Toast around a custom layout and can fill its content text from a string
 * or a resource id. isFullScreen switches a marker view and the gravity, and show displays the
 * prepared toast.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviro.doctor.R;

/**
 * 自定义的Toast对话框
 */
public class CustomToast {
	private Context mContext;
	private Toast mToast;
	private View toastView;
	private View full_screen;

	public CustomToast(Context context) {
		mToast = new Toast(context);
		mContext = context;
		toastView = View.inflate(mContext, R.layout.ui_toast_success, null);
		full_screen = toastView.findViewById(R.id.full_screen);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(toastView);
	}

	public CustomToast(Context context, String text) {
		this(context);
		TextView tv = (TextView) toastView.findViewById(R.id.tv_content);
		tv.setText(text);
	}

	public CustomToast(Context context, int resId) {
		this(context);
		TextView tv = (TextView) toastView.findViewById(R.id.tv_content);
		tv.setText(resId);
	}

	public void isFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			full_screen.setVisibility(View.VISIBLE);
			// FILL_HORIZONTAL stretches the toast across the screen width while keeping it
			// vertically centred. The other branch restores the centred placement set in the
			// constructor.
			mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
		} else {
			full_screen.setVisibility(View.GONE);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
	}

	public void show() {
		mToast.show();
	}
}
