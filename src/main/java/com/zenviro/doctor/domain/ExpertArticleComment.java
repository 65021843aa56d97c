/*
 * Read-only, Serializable comment on a video or article. name, create_time and content return ""
 * instead of null; avator is returned as stored.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * 视频（文章）的评论
 */
public class ExpertArticleComment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;

	private String avator, name, create_time, content;

	public int getId()
	{
		return id;
	}

	public String getAvator()
	{
		return avator;
	}

	public String getName()
	{
		return StringUtils.nullToEmpty(name);
	}

	public String getCreate_time()
	{
		return StringUtils.nullToEmpty(create_time);
	}

	public String getContent()
	{
		return StringUtils.nullToEmpty(content);
	}

	@Override
	public int hashCode()
	{
		// Hash is id + 31, for example 36 for id 5, which is consistent with equals comparing id
		// only.
		return id + 31;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExpertArticleComment other = (ExpertArticleComment) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
