/*
 * Serializable bundle of attachments plus the index that was tapped. Nothing checks that position
 * lies within list.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 病程附件列表及点击的位置，传给多媒体浏览界面
 */
public class MedicalRecordImageList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<MedicalRecordImage> list;

	private int position;

	public List<MedicalRecordImage> getList()
	{
		return list;
	}

	public void setList(List<MedicalRecordImage> list)
	{
		this.list = list;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
}
