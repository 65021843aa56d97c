/*
 * Holds one follow-up entry made of an id, a content text, an event text and a reminder time.
 * Content and event are stored as given and passed through StringUtils.decode on each read.
 * Equality and hashing look only at the id.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

public class PatientFollowup implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ID
	 */
	private int id;

	/**
	 * 内容
	 */
	private String context;

	/**
	 * 事件
	 */
	private String event;

	/**
	 * 复查日期
	 */
	private String remindertime;
	
	//获取ID
	public int getId() {
		return id;
	}

	//设置ID
	public void setId(int id) {
		this.id = id;
	}
	
	//获取内容
	public String getContext() {
		return StringUtils.decode(context);
	}
	
	//设置内容
	public void setContext(String context) {
		this.context = context;
	}

	//获取事件
	public String getEvent() {
		return StringUtils.decode(event);
	}

	//设置事件
	public void setEvent(String event) {
		this.event = event;
	}

	//获取复查日期
	public String getRemindertime() {
		return remindertime;
	}

	//设置复查日期
	public void setRemindertime(String remindertime) {
		this.remindertime = remindertime;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from the id alone, which keeps it consistent with equals; for id 5 the
		// result is 31 * 1 + 5 = 36.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This requires an exact class match, so a subclass instance never equals this one even
		// when the ids match.
		if (getClass() != obj.getClass())
			return false;
		PatientFollowup other = (PatientFollowup) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
