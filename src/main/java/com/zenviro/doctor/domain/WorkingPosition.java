package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * 工作职位
 */
public class WorkingPosition implements Serializable {
	/**
	 * Changing this number makes earlier serialized positions unreadable.
	 */
	private static final long serialVersionUID = 11909L;

	/**
	 * 职务
	 */
	private String hostitle;
	
	/**
	 * 技术职务
	 */
	private String protitle;
	
	/**
	 * 所在部门
	 */
	private String detaildepartname;
	
	//获取职务
	public String getHostitle() {
		// All three getters decode on read, and the fields keep whatever the setters were
		// given.
		return StringUtils.decode(hostitle);
	}
	//设置职务
	public void setHostitle(String hostitle) {
		this.hostitle = hostitle;
	}
	//获取技术职务
	public String getProtitle() {
		return StringUtils.decode(protitle);
	}
	//设置技术职务
	public void setProtitle(String protitle) {
		this.protitle = protitle;
	}
	//获取所在部门
	public String getDetaildepartname() {
		return StringUtils.decode(detaildepartname);
	}
	//设置所在部门
	public void setDetaildepartname(String detaildepartname) {
		this.detaildepartname = detaildepartname;
	}

}
