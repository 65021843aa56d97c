package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

/**
 * Work history entry. Every getter returns its field through StringUtils.decode, and every
 * setter stores the raw value. bedate and endate are free strings, and nothing checks their format
 * or that the start comes before the end. Unlike WorkingPosition, this class is not Serializable.
 */
public class WorkBackground {
	/**
	 * 开始时间
	 */
	private String bedate;
	
	/**
	 * 部门名称
	 */
	private String departname;
	
	/**
	 * 结束时间
	 */
	private String endate;
	
	/**
	 * 详细部门名称
	 */
	private String detaildepartname;

	/**
	 * 职务头衔
	 */
	private String positiontitle;
	
	/**
	 * 工作单位
	 */
	private String workcompany;
	
	/**
	 * 职务名称
	 */
	private String protitle;
	
	//获取开始时间
	public String getBedate() {
		return StringUtils.decode(bedate);
	}
	//设置开始时间
	public void setBedate(String bedate) {
		this.bedate = bedate;
	}
	//获取部门名称
	public String getDepartname() {
		return StringUtils.decode(departname);
	}
	//设置部门名称
	public void setDepartname(String departname) {
		this.departname = departname;
	}
	//获取结束时间
	public String getEndate() {
		return StringUtils.decode(endate);
	}
	//设置结束时间
	public void setEndate(String endate) {
		this.endate = endate;
	}
	//获取详细部门名称
	public String getDetaildepartname() {
		return StringUtils.decode(detaildepartname);
	}
	//设置详细部门名称
	public void setDetaildepartname(String detaildepartname) {
		this.detaildepartname = detaildepartname;
	}
	//获取职务头衔
	public String getPositiontitle() {
		return StringUtils.decode(positiontitle);
	}
	//设置职务头衔
	public void setPositiontitle(String positiontitle) {
		this.positiontitle = positiontitle;
	}
	//获取工作单位
	public String getWorkcompany() {
		return StringUtils.decode(workcompany);
	}
	//设置工作单位
	public void setWorkcompany(String workcompany) {
		this.workcompany = workcompany;
	}
	//获取职务名称
	public String getProtitle() {
		return StringUtils.decode(protitle);
	}
	//设置职务名称
	public void setProtitle(String protitle) {
		this.protitle = protitle;
	}

}
