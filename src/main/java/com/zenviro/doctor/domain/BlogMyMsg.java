/*
 * Read-only entry in my forum messages, pointing to post qid. Identity is msgid alone: equals
 * requires the exact same class, and hashCode is msgid + 31, for example 38 for msgid 7.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

/**
 * 我的论坛消息：别人对我的帖子的回复（type 2 为点赞）
 */
public class BlogMyMsg
{
	private int msgid;

	/**
	 * 帖子id
	 */
	private int qid;

	private String avator, username;

	private long time;

	private int type;

	private String content;

	/**
	 * 右侧显示的帖子图片，没有时显示rightcontent
	 */
	private String imgurl, rightcontent;

	public int getMsgid()
	{
		return msgid;
	}

	public int getQid()
	{
		return qid;
	}

	public String getAvator()
	{
		return avator;
	}

	public String getUsername()
	{
		return StringUtils.nullToEmpty(username);
	}

	public long getTime()
	{
		return time;
	}

	public int getType()
	{
		return type;
	}

	public String getContent()
	{
		return StringUtils.nullToEmpty(content);
	}

	public String getImgurl()
	{
		return imgurl;
	}

	/**
	 * Returns "" rather than null when there is no right-hand text.
	 */
	public String getRightcontent()
	{
		return StringUtils.nullToEmpty(rightcontent);
	}

	@Override
	public int hashCode()
	{
		return msgid + 31;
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
		BlogMyMsg other = (BlogMyMsg) obj;
		if (msgid != other.msgid)
			return false;
		return true;
	}
}
