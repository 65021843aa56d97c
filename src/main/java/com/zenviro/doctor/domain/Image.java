/*
 * Serializable holder for one appointment image's URL string.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;

/**
 * 预约附带的图片
 */
public class Image implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String imageurl;

	public String getImageurl()
	{
		return imageurl;
	}

	public void setImageurl(String imageurl)
	{
		this.imageurl = imageurl;
	}
}
