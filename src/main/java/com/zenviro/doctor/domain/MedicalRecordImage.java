/*
 * Serializable medical-record attachment. How imageurl is read depends on type: a server path for
 * types 0 and 1, a local file for the new ones. bitmap is transient, so a deserialized copy always
 * has a null bitmap.
 */
package com.zenviro.doctor.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 病程附件：0 服务器上的图片，1 服务器上的录音，2 新录音，3 相册中选的图片，4 拍照，5 增加按钮
 */
public class MedicalRecordImage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int imageid;

	/**
	 * 服务器上的相对路径，或本地文件
	 */
	private String imageurl;

	/**
	 * Codes 0 to 5 are listed on the class, and the setter accepts any int.
	 */
	private int type;

	/**
	 * 新图片的缩略图，不随Intent传递
	 */
	private transient Bitmap bitmap;

	public int getImageid()
	{
		return imageid;
	}

	public void setImageid(int imageid)
	{
		this.imageid = imageid;
	}

	public String getImageurl()
	{
		return imageurl;
	}

	public void setImageurl(String imageurl)
	{
		this.imageurl = imageurl;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
