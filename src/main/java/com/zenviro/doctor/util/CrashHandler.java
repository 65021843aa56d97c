/*
 * Installs a process-wide handler for uncaught exceptions. init stores a Context and the previous
 * default handler; a crash then starts a report thread, records the app version and every Build
 * field into a shared map, and writes that map and the stack trace chain to a timestamped file on
 * external storage. It then waits three seconds and kills the process. init must run before any
 * crash, because handleException reads the stored context. The single instance is created eagerly,
 * and its map is never cleared, so later calls overwrite the same keys.
 */
package com.zenviro.doctor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	

	/**
	 * Always returns the same eagerly built instance; there is no lazy creation or locking.
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		
		// The earlier handler is kept so it can still be called, but uncaughtException only
		// delegates to it when handleException returns false.
		dfUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so every real crash takes the
		// else branch. A null throwable with no saved handler also ends there.
		if (!handleException(ex) && dfUncaughtExceptionHandler != null) {
			dfUncaughtExceptionHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The pause gives the thread started in handleException time to run before the
				// process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("CrashHandler", "error : ", e);
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// The report thread starts before device info and the log are gathered, so it runs
		// alongside them.
		new CrashReportThread(this).start();
		collectDeviceInfo(context);
		saveCrashLog(ex);
		return true;
	}

	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				// Concatenating with an empty string turns the int version code into text for the
				// string map.
				String versionCode = pi.versionCode + "";
				infoMap.put("versionName", versionName);
				infoMap.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler",
					"an error occured when collect package info", e);
		}
		// Reads every declared static field of Build by reflection. A field whose value is null
		// throws inside the try, so only that field is skipped and the loop goes on.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infoMap.put(field.getName(), field.get(null).toString());
				Log.d("CrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("CrashHandler",
						"an error occured when collect crash info", e);
			}
		}
	}

	@SuppressLint("SdCardPath")
	private String saveCrashLog(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is unspecified, so the key=value lines come out in no fixed
		// order.
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Appends each cause's trace after the top-level one, walking getCause until it returns
		// null.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		String logName = null;
		try {
			long timestamp =System.currentTimeMillis(); 
			
			String time = dateFormat.format(new Date());
			// Names take the form crash-yyyy-MM-dd-HH-mm-ss-millis.log; the millisecond stamp
			// separates two crashes within the same second.
			logName = "crash-" + time + "-" + timestamp + ".log";
			// When storage is not mounted nothing is written, yet the name built above is still
			// returned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						+ "/medapp/doctor/crash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + logName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);
			// Any write failure yields null instead of a name.
			logName = null;
		}
		return logName;
	}

	private CrashHandler() {
	}

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler dfUncaughtExceptionHandler;
	Context context;

	private Map<String, String> infoMap = new HashMap<String, String>();

	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

}
