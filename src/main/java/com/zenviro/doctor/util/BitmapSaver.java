/*
 * Checks whether external storage is mounted and writes bitmaps out as JPEG files.
 */
package com.zenviro.doctor.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

	/**
	 * SD卡是否可用
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把图片以 jpg 保存为 dir/fileName.jpg，返回保存的路径
	 */
	public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// An existing file with the same name is overwritten.
		File file = new File(folder, fileName + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Compresses at quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, since the IOException is only printed.
		return file.getAbsolutePath();
	}
}
