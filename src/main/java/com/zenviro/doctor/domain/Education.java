/*
 * Serializable article entry with id, app id, author, content, title, image fields, type, counts
 * and a selection flag. Text getters mostly go through StringUtils.nullToEmpty, getContent chooses
 * its form by types, and identity for hashing and equality is eduid alone.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UrlEncoder;

import java.io.Serializable;

public class Education implements Serializable
{
	public int getEduid()
	{
		return eduid;
	}

	public void setEduid(int eduid)
	{
		this.eduid = eduid;
	}

	public int getAppid()
	{
		return appid;
	}

	public void setAppid(int appid)
	{
		this.appid = appid;
	}

	public String getAuthor()
	{
		return StringUtils.nullToEmpty(author);
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	/**
	 * Type 4 returns the stored text, or what nullToEmpty gives for null; any other type, e.g. 1,
	 * returns UrlEncoder.encodeUrl(content), and a null content is handed to encodeUrl as is.
	 */
	public String getContent()
	{
		return types==4?StringUtils.nullToEmpty(content):UrlEncoder.encodeUrl(content);
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getCreate_time()
	{
		return StringUtils.nullToEmpty(create_time);
	}

	public void setCreate_time(String create_time)
	{
		this.create_time = create_time;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public String getImg_scale()
	{
		return img_scale;
	}

	public void setImg_scale(String img_scale)
	{
		this.img_scale = img_scale;
	}

	public String getTitle()
	{
		return StringUtils.nullToEmpty(title);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getTypes()
	{
		return types;
	}

	public void setTypes(int types)
	{
		this.types = types;
	}

	public int getGoodcount()
	{
		return goodcount;
	}

	public void setGoodcount(int goodcount)
	{
		this.goodcount = goodcount;
	}

	public int getCommentcount()
	{
		return commentcount;
	}

	public void setCommentcount(int commentcount)
	{
		this.commentcount = commentcount;
	}

	/**
	 * isSelect is per-object state kept outside equals and hashCode, so two objects with the same
	 * eduid match even when one is selected and the other is not.
	 */
	public boolean isSelect()
	{

		return isSelect;
	}

	public void setSelect(boolean isSelect)
	{

		this.isSelect = isSelect;
	}
	public int getClick()
	{
		return click;
	}

	public void setClick(int click)
	{
		this.click = click;
	}

	private static final long serialVersionUID = 5556L;
	private int eduid;
	private int appid;
	private String author;
	private String content;
	private String create_time;
	private String img;
	private String img_scale;
	private String title;
	private int types;
	/* 点赞数 */
	private int goodcount;
	/* 评论数 */
	private int commentcount;

	private boolean isSelect;
	/* 点击数 */
	private int click;

	/**
	 * Uses eduid only, matching equals; eduid 12 gives 43.
	 */
	@Override
	public int hashCode()
	{
		return eduid + 31;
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
		Education other = (Education) obj;
		if (eduid != other.eduid)
			return false;
		return true;
	}

	/**
	 * Reads author, content and title through their getters, so the printed content follows the
	 * types rule above, while create_time is printed raw; click and isSelect are left out.
	 */
	@Override
	public String toString()
	{
		return "ExpertEdu [eduid=" + eduid + ", appid=" + appid + ", author="
				+ getAuthor() + ", content=" + getContent() + ", create_time="
				+ create_time + ", img=" + img + ", img_scale=" + img_scale
				+ ", title=" + getTitle() + ", types=" + types + ", goodcount="
				+ goodcount + ", commentcount=" + commentcount + "]";
	}
}
