/*
 * Gives the negative button the same dismiss-then-forward behavior as PositiveClickListener, under
 * a separate type.
 */
package com.zenviro.doctor.util;

import android.content.DialogInterface;

/**
 * 对话框取消按钮：与确定按钮相同，关闭对话框，再调用传入的监听（可为 null）
 */
class NegativeClickListener extends PositiveClickListener {

	NegativeClickListener(DialogInterface.OnClickListener listener) {
		super(listener);
	}
}
