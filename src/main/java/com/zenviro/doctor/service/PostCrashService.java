/*
 * Background service that uploads crash-log files from a fixed folder on external storage.
 * onCreate starts a CrashUploadTask thread. hasCrashFiles fills the shared crashFiles array, which
 * uploadCrashFiles and deleteCrashFiles then read, so it must run before either of them.
 * CrashUploadCallback resends on failure and deletes the files on success.
 */
package com.zenviro.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class PostCrashService extends Service{

	private String crashDirectory = Environment.getExternalStorageDirectory()
			+ "/medapp/" + "doctor/crash/";
private File[] crashFiles;
/**
 * Shared with CrashUploadTask and CrashUploadCallback, and set false once nothing is left to send.
 */
boolean running = true;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new CrashUploadTask(PostCrashService.this)).start();

	}

	final boolean hasCrashFiles() {

		File file = new File(crashDirectory);
		// listFiles returns null when the folder is missing or unreadable, and that case is
		// treated the same as an empty folder.
		crashFiles = file.listFiles();
		if (crashFiles == null || crashFiles.length == 0) {
			return false;
		}

		return true;
	}

	final void deleteCrashFiles() {
		for (int i = 0; i < crashFiles.length; i++) {

			if (crashFiles[i].exists()) {
				crashFiles[i].delete();
			}

		}
	}

	public void uploadCrashFiles() {
		com.lidroid.xutils.HttpUtils client = new com.lidroid.xutils.HttpUtils();
		RequestParams params = new RequestParams();
		if (crashFiles.length > 0) {
			for (int i = 0; i < crashFiles.length; i++) {
				// Each file becomes its own body part, named file0, file1 and so on in list order.
				params.addBodyParameter("file" + i, crashFiles[i]);
			}
		}
		client.send(HttpRequest.HttpMethod.POST,
				"https://203.0.113.10/log/logupload", params,
				new CrashUploadCallback(this));

	}

}
