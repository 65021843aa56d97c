/*
 * Plain holder for login results: doctor id, app id, name, key, hospital, department and avatar,
 * all kept and returned as strings with no null handling.
 */
package com.zenviro.doctor.domain;

public class LoginData
{
	private String	docid, appid, docname, dockey, hospital, detaildepartment, avator;

	/**
	 * docid and appid are strings here while Group and Education keep appid as an int, so passing
	 * a value between them needs a conversion.
	 */
	public String getDocid()
	{
		return docid;
	}

	public void setDocid(String docid)
	{
		this.docid = docid;
	}

	public String getAppid()
	{
		return appid;
	}

	public void setAppid(String appid)
	{
		this.appid = appid;
	}

	public String getDocname()
	{
		return docname;
	}

	public void setDocname(String docname)
	{
		this.docname = docname;
	}

	public String getDockey()
	{
		return dockey;
	}

	public void setDockey(String dockey)
	{
		this.dockey = dockey;
	}

	public String getHospital()
	{
		return hospital;
	}

	public void setHospital(String hospital)
	{
		this.hospital = hospital;
	}

	public String getDetaildepartment()
	{
		return detaildepartment;
	}

	public void setDetaildepartment(String detaildepartment)
	{
		this.detaildepartment = detaildepartment;
	}

	public String getAvator()
	{
		return avator;
	}

	public void setAvator(String avator)
	{
		this.avator = avator;
	}
}
