/*
 * Serializable detail of one follow-up holding userid and followid plus name, phone, title, group,
 * hospital, event, content and time strings. Every text getter except getTime passes its field
 * through StringUtils.nullToEmpty, and with no equals or hashCode of its own, instances compare by
 * reference.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

public class FollowupDetail implements Serializable
{
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 437057221276076332L;

	private int userid,followid;

	private String doctorname,docphone,groupname,realname,protitle,docname,hospital,time;

	private String event,context;
	
	/**
	 * doctorname and docname are separate fields, each with its own getter and setter; nothing
	 * here keeps them in step.
	 */
	public String getDoctorname()
	{
		return StringUtils.nullToEmpty(doctorname);
	}

	public void setDoctorname(String doctorname)
	{
		this.doctorname = doctorname;
	}

	public String getDocphone()
	{
		return StringUtils.nullToEmpty(docphone);
	}

	public void setDocphone(String docphone)
	{
		this.docphone = docphone;
	}

	/**
	 * The only string getter without nullToEmpty: a time that was never set returns null.
	 */
	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getProtitle()
	{
		return StringUtils.nullToEmpty(protitle);
	}

	public void setProtitle(String protitle)
	{
		this.protitle = protitle;
	}

	public String getEvent()
	{
		return StringUtils.nullToEmpty(event);
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public int getUserid()
	{
		return userid;
	}

	public void setUserid(int userid)
	{
		this.userid = userid;
	}

	public String getContext()
	{
		return StringUtils.nullToEmpty(context);
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	public int getFollowid()
	{
		return followid;
	}

	public void setFollowid(int followid)
	{
		this.followid = followid;
	}

	public String getGroupname()
	{
		return StringUtils.nullToEmpty(groupname);
	}

	public void setGroupname(String groupname)
	{
		this.groupname = groupname;
	}

	public String getRealname()
	{
		return StringUtils.nullToEmpty(realname);
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public String getDocname()
	{
		return StringUtils.nullToEmpty(docname);
	}

	public void setDocname(String docname)
	{
		this.docname = docname;
	}

	public String getHospital()
	{
		return StringUtils.nullToEmpty(hospital);
	}

	public void setHospital(String hospital)
	{
		this.hospital = hospital;
	}

}
