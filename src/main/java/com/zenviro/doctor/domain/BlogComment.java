/*
 * Plain data holder for one blog comment or reply: who wrote it, whom it answers, its text, time
 * and avatar. Each setter stores its argument and each getter reads it back, with the name,
 * content and real-name getters routed through StringUtils.nullToEmpty.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

public class BlogComment
{

	/**
	 * 评论时间
	 */
	private long Replytime;

	/**
	 * 是否是医生
	 */
	private int ReplyTisDoctor;
	/**
	 * 评论人是否是医生
	 */
	private int ReplyIsDoctor;

	/**
	 * 回复的名字
	 */
	private String ReplyRealname;

	/**
	 * 评论内容
	 */
	private String ReplyContent;

	/**
	 * 评论人id
	 */
	private int ReplyUid;

	/**
	 * 被回复或评论的医生id
	 */
	private int ReplyTuid;

	/**
	 * 评论id
	 */
	private int Replyid;
	/**
	 * 医生头像
	 */
	private String Replyavator;

	/**
	 * 评论图标
	 */
	private String name;

	/**
	 * Returned as the raw long; nothing here turns it into a display string, unlike
	 * BlogItem.getCreatetime.
	 */
	public long getReplytime()
	{
		return Replytime;
	}

	public void setReplytime(long replytime)
	{
		Replytime = replytime;
	}

	/**
	 * Kept as a plain int flag next to ReplyIsDoctor; the two are separate fields and nothing here
	 * derives one from the other.
	 */
	public int getReplyTisDoctor()
	{
		return ReplyTisDoctor;
	}

	public void setReplyTisDoctor(int replyTisDoctor)
	{
		ReplyTisDoctor = replyTisDoctor;
	}

	public int getReplyIsDoctor()
	{
		return ReplyIsDoctor;
	}

	public void setReplyIsDoctor(int replyIsDoctor)
	{
		ReplyIsDoctor = replyIsDoctor;
	}

	public String getName()
	{
		return StringUtils.nullToEmpty(name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getReplyContent()
	{
		return StringUtils.nullToEmpty(ReplyContent);
	}

	public void setReplyContent(String replyContent)
	{
		ReplyContent = replyContent;
	}

	public int getReplyUid()
	{
		return ReplyUid;
	}

	public void setReplyUid(int replyUid)
	{
		ReplyUid = replyUid;
	}

	/**
	 * Returned without StringUtils.nullToEmpty, so this is null when no avatar was set.
	 */
	public String getReplyavator()
	{
		return Replyavator;
	}

	public void setReplyavator(String replyavator)
	{
		Replyavator = replyavator;
	}

	public String getReplyRealname()
	{
		return StringUtils.nullToEmpty(ReplyRealname);
	}

	public void setReplyRealname(String replyRealname)
	{
		ReplyRealname = replyRealname;
	}

	public int getReplyTuid()
	{
		return ReplyTuid;
	}

	public void setReplyTuid(int replyTuid)
	{
		ReplyTuid = replyTuid;
	}

	public int getReplyid()
	{
		return Replyid;
	}

	public void setReplyid(int replyid)
	{
		Replyid = replyid;
	}
}
