/*
 * Serializable sub-reply in which name answers tname, with both sides' ids and doctor flags. name
 * and content read through StringUtils.nullToEmpty, but tname is returned as stored and may be
 * null.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 回复下的回复：name 回复 tname
 */
public class BlogReplyHF implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;

	/**
	 * 回复人id及名字
	 */
	private int uid;

	private String name;

	/**
	 * 被回复人id及名字
	 */
	private int tuid;

	private String tname;

	private String content;

	private long time;

	/**
	 * 回复人、被回复人是否是医生
	 */
	private int isDoctor, tisDoctor;

	private List<BlogImage> img;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getUid()
	{
		return uid;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public String getName()
	{
		return StringUtils.nullToEmpty(name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * tuid, time, the doctor flags and img have setters only; no getters read them back here.
	 */
	public void setTuid(int tuid)
	{
		this.tuid = tuid;
	}

	/**
	 * Unlike getName, there is no null-to-empty step here, so callers must handle null.
	 */
	public String getTname()
	{
		return tname;
	}

	public void setTname(String tname)
	{
		this.tname = tname;
	}

	public String getContent()
	{
		return StringUtils.nullToEmpty(content);
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setIsDoctor(int isDoctor)
	{
		this.isDoctor = isDoctor;
	}

	public void setTisDoctor(int tisDoctor)
	{
		this.tisDoctor = tisDoctor;
	}

	public void setImg(List<BlogImage> img)
	{
		this.img = img;
	}
}
