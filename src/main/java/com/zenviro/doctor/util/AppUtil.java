/*
 * Reports the installed app's version code and the device's SDK level.
 */
package com.zenviro.doctor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtil {

	/**
	 * 当前安装的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			// This looks up the app's own package, so the exception is not expected here; if it is
			// thrown anyway, the caller gets 0.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 系统的 SDK 版本
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
