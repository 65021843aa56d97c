/*
 * Builds the album list for an image picker from two media store queries. The first maps image id
 * to thumbnail path; the second reads every image, newest first, and groups them into albums by
 * bucket id. Albums keep the order in which their first image appears, so the album holding the
 * most recently modified image comes first. Counts are filled in last.
 */
package com.zenviro.doctor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenviro.doctor.domain.ImageBucket;
import com.zenviro.doctor.domain.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读取手机中的图片，按相册分组
 */
public class ImageHelper {

	private ContentResolver resolver;

	public ImageHelper(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 所有相册，每个相册中是它的图片（最新的在前），带缩略图路径（没有时为 null）
	 */
	public List<ImageBucket> getImageBucketList() {
		// 缩略图：图片id -> 缩略图路径
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// If an image has several thumbnail rows, the last one read wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}

		// 图片：按相册id分组
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(2);
				// A bucket is created on its first image and takes that row's display name.
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.setBucketId(bucketId);
					bucket.setBucketName(cursor.getString(3));
					bucket.setImageItemList(new ArrayList<ImageItem>());
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.setBucketId(bucketId);
				item.setPath(cursor.getString(1));
				// Images with no thumbnail row get a null thumbnail path.
				item.setThumbnailPath(thumbnails.get(cursor.getString(0)));
				bucket.getImageItemList().add(item);
			}
			cursor.close();
		}

		List<ImageBucket> list = new ArrayList<ImageBucket>(buckets.values());
		for (ImageBucket bucket : list) {
			// Counts are set only after all rows are read, so each equals its final list size.
			// With no images the returned list is empty.
			bucket.setCount(bucket.getImageItemList().size());
		}
		return list;
	}
}
