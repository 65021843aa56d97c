/*
 * Serializable forum reply that can hold nested sub-replies in replyHF. Most fields have setters,
 * so a reply can be built or edited in place. The text getters for realname and content pass
 * through StringUtils.nullToEmpty, while avator and the lists come back as stored.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子的一条回复及其下的回复
 */
public class BlogReply implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;

	/**
	 * 回复人id
	 */
	private int uid;

	private String realname, avator, content;

	private long time;

	/**
	 * 回复人是否是医生
	 */
	private int isdoctor;

	private List<BlogImage> img;

	private List<BlogReplyHF> replyHF;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * uid, isdoctor and img can be set but have no getters here.
	 */
	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public String getRealname()
	{
		return StringUtils.nullToEmpty(realname);
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public String getAvator()
	{
		return avator;
	}

	public void setAvator(String avator)
	{
		this.avator = avator;
	}

	public String getContent()
	{
		return StringUtils.nullToEmpty(content);
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setIsdoctor(int isdoctor)
	{
		this.isdoctor = isdoctor;
	}

	public void setImg(List<BlogImage> img)
	{
		this.img = img;
	}

	public List<BlogReplyHF> getReplyHF()
	{
		return replyHF;
	}

	public void setReplyHF(List<BlogReplyHF> replyHF)
	{
		this.replyHF = replyHF;
	}

	@Override
	public int hashCode()
	{
		// Matches equals by using id alone: id 10 hashes to 41. Because equals also requires the
		// exact same class, a subclass instance never equals a BlogReply.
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
		BlogReply other = (BlogReply) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
