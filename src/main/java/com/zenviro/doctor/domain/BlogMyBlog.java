/*
 * Data holder for one of the user's own blog posts with author, short text, images, the counters
 * good, pinglun and look, and a raw creation time. realname and contentshort go through
 * StringUtils.nullToEmpty, and two posts are equal when their ids match.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.util.List;

public class BlogMyBlog
{

	private String realname, avator, contentshort;

	/**
	 * 发送时间
	 */
	private long createtime;

	private List<BlogImage> img;

	private int good, pinglun, look;

	private int id;

	
	public int getLook()
	{
		return look;
	}

	public void setLook(int look)
	{
		this.look = look;
	}

	/**
	 * Returns the stored long itself; unlike BlogItem there is no display-string getter here.
	 */
	public long getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(long createtime)
	{
		this.createtime = createtime;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public List<BlogImage> getImg()
	{
		return img;
	}

	public void setImg(List<BlogImage> img)
	{
		this.img = img;
	}

	public int getGood()
	{
		return good;
	}

	public void setGood(int good)
	{
		this.good = good;
	}

	public String getRealname()
	{
		return StringUtils.nullToEmpty(realname);
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public int getPinglun()
	{
		return pinglun;
	}

	public void setPinglun(int pinglun)
	{
		this.pinglun = pinglun;
	}

	public String getAvator()
	{
		return avator;
	}

	public void setAvator(String avator)
	{
		this.avator = avator;
	}

	public String getContentshort()
	{
		return StringUtils.nullToEmpty(contentshort);
	}

	public void setContentshort(String contentshort)
	{
		this.contentshort = contentshort;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only another BlogMyBlog with the same id matches; a BlogItem carrying that id is not
		// equal, and all other fields are ignored.
		return o!=null&& o instanceof BlogMyBlog && ((BlogMyBlog)o).getId()==getId();
	}
}
