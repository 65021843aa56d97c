/*
 * Handles the relogin button by running loginSilently with the stored credentials and then setting
 * DialogUtil.handled.
 */
package com.zenviro.doctor.util;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final LoginController controller;
	RetryClickListener(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.loginSilently();
		//用户只执行了一次操作
		DialogUtil.handled = true;
	}
}
