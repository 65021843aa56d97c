/*
 * Serializable doctor profile: id, avatar, name, gender, birth date, title, role flag, work
 * position and fields of expertise.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 医生信息
 */
public class DocInfo implements Serializable {
	/**
	 * Changing this number stops Java serialization from reading instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = 11806L;

	private int docid;

	/**
	 * 头像路径
	 */
	private String avator;

	/**
	 * 姓名
	 */
	private String realname;

	/**
	 * 性别 0男 1女
	 */
	private String gender;

	/**
	 * 出生日期 yyyy-MM-dd
	 */
	private String biryear;

	/**
	 * 职称
	 */
	private String positions;

	/**
	 * 1主医生 0团队医生
	 */
	private int dockey;

	/**
	 * 工作职位
	 */
	private WorkingPosition workingPosition;

	/**
	 * 擅长领域
	 */
	private List<Territory> territory;

	public int getDocid() {
		return docid;
	}

	public void setDocid(int docid) {
		this.docid = docid;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * gender is the String "0" or "1", unlike Patient, which uses the int 1 or 2.
	 */
	public String getGender() {
		return gender;
	}

	public String getBiryear() {
		return biryear;
	}

	public String getPositions() {
		return positions;
	}

	/**
	 * dockey has a setter but no getter here.
	 */
	public void setDockey(int dockey) {
		this.dockey = dockey;
	}

	public WorkingPosition getWorkingPosition() {
		return workingPosition;
	}

	public void setWorkingPosition(WorkingPosition workingPosition) {
		this.workingPosition = workingPosition;
	}

	public List<Territory> getTerritory() {
		return territory;
	}

	public void setTerritory(List<Territory> territory) {
		this.territory = territory;
	}
}
