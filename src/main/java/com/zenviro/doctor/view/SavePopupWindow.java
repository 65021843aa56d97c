/*
 * A bottom-style popup offering save and cancel. The save row runs the caller's listener, while
 * cancel and taps on the root view below the choice area dismiss the popup. It fills the screen
 * width, wraps its height and takes focus.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenviro.doctor.R;

public class SavePopupWindow extends PopupWindow {
	View view;
	private RelativeLayout rl_photo_save;
	private RelativeLayout rl_cancel;
	public SavePopupWindow(Context context,
			android.view.View.OnClickListener l) {
		view=View.inflate(context, R.layout.popup_save_image, null);
		rl_photo_save=(RelativeLayout) view.findViewById(R.id.rl_photo_save);
		rl_cancel=(RelativeLayout) view.findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The caller's listener is not told to dismiss, so closing after saving is up to the
		// caller.
		rl_photo_save.setOnClickListener(l);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 获取焦点
		// 触摸位置低于选项区域顶部时关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = view.findViewById(R.id.popup_choice_id)
						.getTop();
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > top) {
						dismiss();
					}
				}
				// The listener consumes every event on the root view, but it acts only on
				// ACTION_UP. Taps on the two rows are handled by their own click listeners
				// instead.
				return true;
			}
		});
	}

}
