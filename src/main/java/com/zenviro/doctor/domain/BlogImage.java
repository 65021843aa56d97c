/*
 * Serializable pair of an image URL and an old name that BlogItem and BlogMyBlog keep in lists;
 * both getters return the stored values unchanged, null included.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;

public class BlogImage implements Serializable
{
	private static final long serialVersionUID = 333L;

	private String url;

	private String oldname;

	public String getOldname()
	{
		return oldname;
	}

	public void setOldname(String oldname)
	{
		this.oldname = oldname;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
