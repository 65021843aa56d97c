/*
 * Mutable photo album: id, name, count and its image list. count is stored on its own, and nothing
 * keeps it equal to the size of imageItemList.
 */
package com.zenviro.doctor.domain;

import java.util.List;

/**
 * 手机中的一个相册
 */
public class ImageBucket
{
	private String bucketId;

	private String bucketName;

	private int count;

	private List<ImageItem> imageItemList;

	public String getBucketId()
	{
		return bucketId;
	}

	public void setBucketId(String bucketId)
	{
		this.bucketId = bucketId;
	}

	public String getBucketName()
	{
		return bucketName;
	}

	public void setBucketName(String bucketName)
	{
		this.bucketName = bucketName;
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * The stored value is not checked against the list.
	 */
	public void setCount(int count)
	{
		this.count = count;
	}

	public List<ImageItem> getImageItemList()
	{
		return imageItemList;
	}

	public void setImageItemList(List<ImageItem> imageItemList)
	{
		this.imageItemList = imageItemList;
	}
}
