/*
 * Dismisses the dialog, then forwards the click to an optional wrapped listener.
 */
package com.zenviro.doctor.util;

import android.content.DialogInterface;

/**
 * 对话框确定按钮：关闭对话框，再调用传入的监听（可为 null）
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	private final DialogInterface.OnClickListener listener;

	PositiveClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing first means the wrapped listener runs with the dialog already closed.
		dialog.dismiss();
		if (listener != null) {
			listener.onClick(dialog, which);
		}
	}
}
