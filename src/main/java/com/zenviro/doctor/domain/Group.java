/*
 * Serializable patient group with ids, name, member count, order number, a checked flag and the
 * member list; adding and searching members both work on the list given to setGroupusers.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {

	private static final long serialVersionUID = 4551057630682873820L;

	private int gid,appid;
	
	private String groupname;
	
	private int usernum;
	
	private int ordernum;; 
	
	private List<Patient> groupusers;
	
	private boolean isChecked;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public List<Patient> getGroupusers() {
		return groupusers;
	}

	public void setGroupusers(List<Patient> groupusers) {
		this.groupusers = groupusers;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	
	public int getUsernum() {
		return usernum;
	}

	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}
	
	/**
	 * Throws NullPointerException if setGroupusers was never called; usernum is not updated, so it
	 * can differ from the list size.
	 */
	public void addPatient(Patient patient){
		groupusers.add(patient);
	}
	
	/**
	 * location must lie from 0 to the current size, otherwise List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addPatient(int location,Patient patient){
		groupusers.add(location,patient);
	}
	
	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	/**
	 * 根据 分组中成员的 userid 返回 成员的位置,如果没找到就返回-1
	 * @param userid 分组成员的userid
	 * @return 返回 成员的位置,如果没找到就返回-1
	 */
	public int findPatientPositionByUserid(int userid){
		// Stays -1 unless a match is found; the loop stops at the first one, so for userids 3, 8,
		// 8 and a search for 8 the result is 1.
		int location=-1;
		for (int i = 0; i < groupusers.size(); i++) {
			if(userid==groupusers.get(i).getUserid()){
				location=i;
				break;
			}
		}
		return location;
	}
	
}
