/*
 * Data holder for one follow-up item with its id, the followed user's id and name, content,
 * avatar, event and reminder time. Three text getters go through StringUtils.nullToEmpty, while
 * avatar and reminder time are returned as stored.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

public class Followup {

	private int id,followuserid;
	
	private String followusername,followcontext,avator,followevent,followremindertime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	

	public String getFollowcontext() {
		return StringUtils.nullToEmpty(followcontext);
	}

	public void setFollowcontext(String followcontext) {
		this.followcontext = followcontext;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getFollowusername() {
		return StringUtils.nullToEmpty(followusername);
	}

	public void setFollowusername(String followusername) {
		this.followusername = followusername;
	}

	public int getFollowuserid() {
		return followuserid;
	}

	public void setFollowuserid(int followuserid) {
		this.followuserid = followuserid;
	}

	public String getFollowevent() {
		return  StringUtils.nullToEmpty(followevent);
	}

	public void setFollowevent(String followevent) {
		this.followevent = followevent;
	}

	/**
	 * Returned as the raw string, so it can be null, unlike the event and content getters.
	 */
	public String getFollowremindertime() {
		return followremindertime;
	}

	public void setFollowremindertime(String followremindertime) {
		this.followremindertime = followremindertime;
	}
	
	/**
	 * Depends only on id, so equal items, which share an id, hash alike; id 0 gives 31.
	 */
	@Override
	public int hashCode() {
		return id + 31;
	}

	/**
	 * Requires an exact class match and the same id; followuserid and the text fields play no
	 * part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Followup other = (Followup) obj;
		if (id != other.id)
			return false;
		return true;
	}
	
}
