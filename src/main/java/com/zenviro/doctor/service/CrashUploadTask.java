/*
 * Runs on the thread that PostCrashService starts. While running is set, it uploads the crash
 * files if any exist, and otherwise clears running.
 */
package com.zenviro.doctor.service;

import com.zenviro.doctor.util.LogUtils;

class CrashUploadTask implements Runnable {
final PostCrashService service;
	CrashUploadTask(PostCrashService service) {
		this.service=service;
	}

	@Override
	public void run() {
		if (service.running) {
			LogUtils.log("AppDebug", "--->");
			if (service.hasCrashFiles()) {
				service.uploadCrashFiles();
			} else {
				service.running=false;
			}
		}
	}

}
