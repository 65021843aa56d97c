/*
 * Builds a full-width popup that animates in from the bottom and closes it when a tap lifts above
 * the popArea panel. Subclasses get the inflated layout in the protected view field, and their
 * field initialisers may read it.
 */
package com.zenviro.doctor.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenviro.doctor.R;

/**
 * 从底部弹出的PopupWindow的父类。The layout is inflated into view before subclass field initialisers
 * run; a tap above the popArea panel closes the window, as in TimeChoicePopupWindow.
 */
public class BasePopupWindow extends PopupWindow {

	protected View view;

	public BasePopupWindow(Context context, int layoutRes, final int popAreaId) {
		view = View.inflate(context, layoutRes, null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				int top = view.findViewById(popAreaId).getTop();
				// Only the lift of a touch is checked, so a drag that ends above the panel also
				// closes the window.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Every touch on the root is consumed, whether or not it closes the window.
				return true;
			}
		});
	}
}
