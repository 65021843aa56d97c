/*
 * Forum post with its images, like count, reply count and replies; it is Serializable, so it can
 * be passed whole. realname and content are read through StringUtils.nullToEmpty, while avator,
 * img and reply are returned as stored. good and allCount are the only fields with setters, so
 * counts can be updated in place.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子详情及其回复
 */
public class BlogDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;

	private String realname, avator, content;

	/**
	 * 发表时间
	 */
	private long time;

	private List<BlogImage> img;

	/**
	 * 点赞数
	 */
	private int good;

	/**
	 * 回复总数
	 */
	private int allCount;

	/**
	 * "1" 我已赞过
	 */
	private String isgood;

	private List<BlogReply> reply;

	public int getId()
	{
		return id;
	}

	public String getRealname()
	{
		return StringUtils.nullToEmpty(realname);
	}

	public String getAvator()
	{
		return avator;
	}

	public String getContent()
	{
		return StringUtils.nullToEmpty(content);
	}

	public long getTime()
	{
		return time;
	}

	public List<BlogImage> getImg()
	{
		return img;
	}

	public int getGood()
	{
		return good;
	}

	public void setGood(int good)
	{
		this.good = good;
	}

	public int getAllCount()
	{
		return allCount;
	}

	public void setAllCount(int allCount)
	{
		this.allCount = allCount;
	}

	/**
	 * isgood is text; test it with "1".equals, not with a number.
	 */
	public String getIsgood()
	{
		return isgood;
	}

	public List<BlogReply> getReply()
	{
		return reply;
	}
}
