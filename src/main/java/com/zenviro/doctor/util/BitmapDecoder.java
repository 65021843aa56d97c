/*
 * Loads image files as bitmaps. It resolves a media Uri to a file path, decodes the file at full
 * or reduced size, reads the photo's Exif rotation and applies a rotation. The angle from
 * getExifOrientation is in the form rotateBitmap takes, so the two can be chained after decoding.
 */
package com.zenviro.doctor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class BitmapDecoder {

	/**
	 * 按原尺寸解码图片文件
	 */
	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按比例缩小解码图片文件。inside 为 true 时结果不超过 maxWidth x maxHeight，
	 * 为 false 时缩小到不小于 maxWidth x maxHeight 为止。
	 */
	public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight, boolean inside) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so no pixel memory is allocated for it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		int sampleSize = 1;
		if (inside) {
			// Doubles until both sides fit: 4000x3000 into 1000x1000 steps through 1, 2 and 4,
			// giving about 1000x750.
			while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
				sampleSize *= 2;
			}
		} else {
			// Doubles only while the next halving still covers the target on both sides. For
			// 4000x3000 toward 1000x1000 it stops at 2, giving 2000x1500, because 3000/4 = 750 is
			// below 1000.
			while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取照片的 Exif 方向，返回需要旋转的角度
	 */
	public static int getExifOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal, and mirrored orientations also fall through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把图片旋转给定的角度
	 */
	public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		// Returns a new bitmap sized to the rotated bounds, with filtering on. The input bitmap is
		// left for the caller to manage.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 由媒体库的 content Uri 得到图片文件的路径
	 */
	public static String getPathFromUri(Uri uri, Context context) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The method returns null when the query gives no cursor or no rows. A provider
				// without the data column makes getColumnIndexOrThrow throw.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
