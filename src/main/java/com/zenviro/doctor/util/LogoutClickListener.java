/*
 * Handles the logout button of the relogin dialog. It broadcasts the quit action, opens
 * LoginActivity in a new task, clears every stored preference and then sets DialogUtil.handled.
 */
package com.zenviro.doctor.util;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenviro.doctor.view.LoginActivity;

class LogoutClickListener implements DialogInterface.OnClickListener {
	final LoginController controller;
	LogoutClickListener(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		      Intent i = new Intent("com.zenviro.doctor.quit");  
              controller.context.sendBroadcast(i);  
              Intent intent = new Intent(controller.context, LoginActivity.class);  
              // NEW_TASK lets this start work from a context that is not an Activity.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                controller.context.startActivity(intent);
                controller.prefs.clear();
                //用户只执行了一次操作
                DialogUtil.handled = true;
	}
}
