/*
 * One gallery image with album id, path, optional thumbnail path and a selection flag. The decoded
 * Bitmap is cached lazily.
 */
package com.zenviro.doctor.domain;

import android.graphics.Bitmap;

import com.zenviro.doctor.util.BitmapDecoder;

/**
 * 相册中的一张图片
 */
public class ImageItem
{
	private String bucketId;

	private String path;

	/**
	 * 缩略图路径，没有时为null
	 */
	private String thumbnailPath;

	private boolean isSelected;

	private Bitmap bitmap;

	public String getBucketId()
	{
		return bucketId;
	}

	public void setBucketId(String bucketId)
	{
		this.bucketId = bucketId;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getThumbnailPath()
	{
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath)
	{
		this.thumbnailPath = thumbnailPath;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * 缩小解码后的图片（不超过800x800），第一次取时解码；解码失败为null
	 */
	public Bitmap getBitmap()
	{
		// Decoding happens on the first call. Because only null is tested, a failed decode is
		// tried again on the next call.
		if (bitmap == null)
		{
			// Decodes from path at the time of the first successful call; calling setPath later
			// does not replace a bitmap that is already cached.
			bitmap = BitmapDecoder.decodeSampledBitmap(path, 800, 800, true);
		}
		return bitmap;
	}
}
