/*
 * Keeps one shared instance, created lazily by the synchronized getInstance, that holds a patient
 * count and a list of groups. All lookups scan that list from the start.
 */
package com.zenviro.doctor.domain;

import java.util.List;

/**
 * 描述：病人列表
 */
public class PatientList {
	private static PatientList instance = null;

	private int count;
	private List<Group> data;

	private PatientList() {

	}

	public static synchronized PatientList getInstance() {
		if (instance == null) {
			instance = new PatientList();
		}
		return instance;
	}

	// 获取个数
	public int getCount() {
		return count;
	}
	//设置个数
	public void setCount(int count) {
		this.count = count;
	}
	//获取病人信息列表
	public List<Group> getData() {
		return data;
	}
	//设置病人列表信息
	public void setData(List<Group> data) {
		this.data = data;
	}
	
	/**
	 * Returns the index of the first group with this gid, or 0 when none matches, so a miss looks
	 * the same as a match at index 0.
	 */
	public int findGPositionByGid(int gid) {
		for (int i = 0; i < data.size(); i++) {
			if(gid == data.get(i).getGid()) {
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the gid of the first group whose name equals the argument, or -1 when none does.
	 */
	public int findGidByGroupName(String groupname) {
		for (int i = 0; i < data.size(); i++) {
			if(groupname.equals(data.get(i).getGroupname())) {
				return data.get(i).getGid();
			}
		}
		
		return -1;
	}
	
	// 在所有分组中按用户id查找病人，找不到返回null
	public Patient findPatientByUserId(int userId) {
		for (Group g : getInstance().getData()) {
			for (Patient p : g.getGroupusers()) {
				if(userId == p.getUserid()) {
					return p;
				}
			}
		}
		
		return null;
	}
}
