/*
 * Serializable blog post entry with author, short text, counts, two image lists and a creation
 * time. realname and contentshort go through StringUtils.nullToEmpty, the time is offered as a
 * relative display string or as the raw long, and equality depends on the id alone.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class BlogItem implements Serializable
{
	private static final long serialVersionUID = 222L;

	private String realname, avator, contentshort, isgood;

	/**
	 * 发送时间
	 */
	private long createtime;

	private List<BlogImage> img;

	private int goodcount, replycount, top;

	private List<BlogImage> imgarr;

	public String getIsgood()
	{
		return isgood;
	}

	public void setIsgood(String isgood)
	{
		this.isgood = isgood;
	}

	/**
	 * Gives DateUtils.getTimeAgo's text for the stored long, not the number; use getCreatetimeLong
	 * where the raw value is needed, such as for sorting.
	 */
	public String getCreatetime()
	{
		return DateUtils.getTimeAgo(createtime);
	}
	public long getCreatetimeLong()
	{
		return createtime;
	}

	public void setCreatetime(long createtime)
	{
		this.createtime = createtime;
	}

	private int id;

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

	public String getRealname()
	{
		return StringUtils.nullToEmpty(realname);
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public int getReplycount()
	{
		return replycount;
	}

	public void setReplycount(int replycount)
	{
		this.replycount = replycount;
	}

	public int getGoodcount()
	{
		return goodcount;
	}

	public void setGoodcount(int goodcount)
	{
		this.goodcount = goodcount;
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

	public int getTop()
	{
		return top;
	}

	public void setTop(int top)
	{
		this.top = top;
	}

	/**
	 * Any BlogItem with the same id is equal, whatever its other fields, so List.contains or
	 * indexOf find a reloaded copy of a post; null or other types give false.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result=false;
		if(o!=null && o instanceof BlogItem){
			BlogItem blogItem = (BlogItem) o;
			if(getId()==blogItem.getId())
				result=true;
		}
		return result;
	}

	/**
	 * imgarr is a second image list kept apart from img; setting one leaves the other unchanged.
	 */
	public List<BlogImage> getImgarr()
	{
		return imgarr;
	}

	public void setImgarr(List<BlogImage> imgarr)
	{
		this.imgarr = imgarr;
	}
}
