/*
 * Dismisses the controller's progress dialog when the back key goes down, since that dialog is
 * built non-cancelable and would otherwise stay up.
 */
package com.zenviro.doctor.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelKeyListener implements DialogInterface.OnKeyListener {
	final LoginController controller;
	CancelKeyListener(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//线程请求未取消
			controller.dismissProgress();
		}
		// Returning false leaves the key event unconsumed.
		return false;
	}
}
