/*
 * Turns the system-dialog-close broadcast into home-key callbacks. startWatch registers a receiver
 * on the given context, each broadcast's reason extra selects which listener method runs, and
 * stopWatch unregisters the receiver. The listener is read when a broadcast arrives, so it can be
 * set before or after starting.
 */
package com.zenviro.doctor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：短按 onHomePressed，长按（最近任务）onHomeLongPressed
 */
public class HomeKeyWatcher {

	public interface HomeKeyListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	private Context context;

	private HomeKeyListener listener;

	private HomeKeyReceiver receiver;

	public HomeKeyWatcher(Context context) {
		this.context = context;
	}

	public void setHomeKeyListener(HomeKeyListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始监听
	 */
	public void startWatch() {
		// The guard keeps repeated starts from registering a second receiver. stopWatch must be
		// called on the same context before that context goes away.
		if (receiver == null) {
			receiver = new HomeKeyReceiver();
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	/**
	 * 停止监听
	 */
	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts with no reason, with any other reason, or arriving before a listener is
			// set are ignored.
			if (listener == null || reason == null) {
				return;
			}
			if ("homekey".equals(reason)) {
				listener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				listener.onHomeLongPressed();
			}
		}
	}
}
