/*
 * Back-key handler attached to BaseActivity's non-cancelable progress dialog so the user can still
 * close it.
 */
package com.zenviro.doctor.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 按下返回键时关闭BaseActivity的进度框
 *
 */
class DialogKeyListener implements DialogInterface.OnKeyListener{ 
	
	final BaseActivity activity;
	
	DialogKeyListener(BaseActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(activity.mDialog!=null&&activity.mDialog.isShowing()){
				activity.mDialog.dismiss();
			}
		}
		// Returning false leaves the event unconsumed, so the dialog's normal key handling still
		// runs.
		return false;
	}
}
