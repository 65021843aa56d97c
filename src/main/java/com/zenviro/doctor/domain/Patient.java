/*
 * Serializable patient who is a member of a group. Equality and hash use id and userid together;
 * name, age, gender and the isChecked flag play no part. Because isChecked is left out, ticking or
 * unticking a patient for group messaging never changes how it hashes. All fields except id can be
 * changed through setters.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;

/**
 * 患者 (分组中的成员)
 */
public class Patient implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private int userid;

	/**
	 * ID (新增患者列表中用作用户ID)
	 */
	private int id;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 年龄
	 */
	private int age;

	/**
	 * 性别 1男 2女
	 */
	private int gender;

	/**
	 * 头像
	 */
	private String avator;

	/**
	 * 来源
	 */
	private String from;

	/**
	 * 诊断结果
	 */
	private String diagnosisresults;

	/**
	 * 分组ID
	 */
	private int gid;

	/**
	 * 是否选中 (群发消息)
	 */
	private boolean isChecked;

	//获取用户ID
	public int getUserid() {
		return userid;
	}
	//设置用户ID
	public void setUserid(int userid) {
		this.userid = userid;
	}
	//获取ID
	public int getId() {
		// id has a getter but no setter here.
		return id;
	}
	//获取姓名
	public String getName() {
		return name;
	}
	//设置姓名
	public void setName(String name) {
		this.name = name;
	}
	//获取年龄
	public int getAge() {
		return age;
	}
	//设置年龄
	public void setAge(int age) {
		this.age = age;
	}
	//获取性别
	public int getGender() {
		// PatientChoiceAdapter shows 2 as female and treats every other value as male.
		return gender;
	}
	//设置性别
	public void setGender(int gender) {
		this.gender = gender;
	}
	//获取头像
	public String getAvator() {
		return avator;
	}
	//设置头像
	public void setAvator(String avator) {
		this.avator = avator;
	}
	//获取来源
	public String getFrom() {
		return from;
	}
	//设置来源
	public void setFrom(String from) {
		this.from = from;
	}
	//获取诊断结果
	public String getDiagnosisresults() {
		return diagnosisresults;
	}
	//设置诊断结果
	public void setDiagnosisresults(String diagnosisresults) {
		this.diagnosisresults = diagnosisresults;
	}
	//获取分组ID
	public int getGid() {
		return gid;
	}
	//设置分组ID
	public void setGid(int gid) {
		this.gid = gid;
	}

	public boolean isChecked() {
		// Read and flipped by PatientChoiceAdapter to track selection.
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + userid;
		// Computed as 961 + 31·id + userid. For example, id 0 and userid 5 give 966.
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Patient other = (Patient) obj;
		// Both ids must match. Two records with the same userid but different id values are not
		// equal.
		if (id != other.id)
			return false;
		if (userid != other.userid)
			return false;
		return true;
	}

}
