/*
 * Read-only forum category: id, title and description, available through getters only.
 */
package com.zenviro.doctor.domain;

/**
 * 论坛分类
 */
public class BlogCategory
{
	private int id;

	private String title, description;

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}
}
