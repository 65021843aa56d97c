/*
 * A full-width popup that offers album, photo and audio rows plus a cancel row. The three option
 * rows share the caller's click listener, which must tell them apart by view id, while cancel only
 * dismisses the popup. A touch listener on the root view also dismisses the popup when a touch is
 * released low enough.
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

public class ChoicePopupWindow extends PopupWindow {
	View view;
	private RelativeLayout ll_photo_album, ll_photo, ll_audio, ll_cancel;

	public ChoicePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		view = View.inflate(context, R.layout.popup_choice, null);
		ll_photo_album = (RelativeLayout) view.findViewById(R.id.rl_photo_album);
		ll_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
		ll_audio = (RelativeLayout) view.findViewById(R.id.rl_audio);
		ll_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);

		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ll_photo_album.setOnClickListener(itemsOnClick);
        ll_photo.setOnClickListener(itemsOnClick);
        ll_audio.setOnClickListener(itemsOnClick);
		// 设置ChoicePopupWindow的View
		this.setContentView(view);
		// 设置ChoicePopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置ChoicePopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置ChoicePopupWindow弹出窗体可点击
		this.setFocusable(true);
		// view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility") 
			public boolean onTouch(View v, MotionEvent event) {

				// Reads the top of the popup_choice_id view again on each touch, so layout changes
				// are taken into account.
				int height = view.findViewById(R.id.popup_choice_id).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Dismisses only on release, and only when the touch y is greater than that
					// top.
					if (y > height) {
						dismiss();
					}
				}
				// Returns true so every touch on the root view is consumed here.
				return true;
			}
		});

	}
}
