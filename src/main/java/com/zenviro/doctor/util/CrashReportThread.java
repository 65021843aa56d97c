/*
 * Shows a crash toast from its own thread. It prepares a Looper first because a toast needs one,
 * then loops so the toast can be displayed.
 */
package com.zenviro.doctor.util;

import android.os.Looper;

/**
 * 程序崩溃时在自己的 Looper 上提示用户，随后 CrashHandler 结束进程
 */
class CrashReportThread extends Thread {
	final CrashHandler handler;

	CrashReportThread(CrashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		UiUtils.showLongToast(handler.context, "很抱歉，程序出现异常，即将退出。");
		Looper.loop();
	}
}
