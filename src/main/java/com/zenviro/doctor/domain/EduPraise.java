/*
 * Read-only user who liked a video. Equality and hash use userid alone, so a HashSet keeps at most
 * one entry per user.
 */
package com.zenviro.doctor.domain;

/**
 * 视频的点赞人
 */
public class EduPraise
{
	private int userid;

	private String avator;

	public int getUserid()
	{
		return userid;
	}

	public String getAvator()
	{
		return avator;
	}

	@Override
	public int hashCode()
	{
		return userid + 31;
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
		EduPraise other = (EduPraise) obj;
		if (userid != other.userid)
			return false;
		return true;
	}
}
