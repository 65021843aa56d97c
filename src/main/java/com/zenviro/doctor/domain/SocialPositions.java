package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

/**
 * 社会兼职
 */
public class SocialPositions {
	/**
	 * 结束时间
	 */
	private String endate;
	
	/**
	 * 开始时间
	 */
	private String bedate;
	
	/**
	 * 机构名称
	 */
	private String institutionsname;
	
	/**
	 * 职务名称
	 */
	private String jobname;
	
	//获取结束时间
	public String getEndate() {
		// All four getters pass the stored string through StringUtils.decode, while the setters
		// keep the raw value, so a set-then-get round trip may differ. The dates are free strings,
		// and nothing checks that bedate comes before endate.
		return StringUtils.decode(endate);
	}
	//设置结束时间
	public void setEndate(String endate) {
		this.endate = endate;
	}
	//获取开始时间
	public String getBedate() {
		return StringUtils.decode(bedate);
	}
	//设置开始时间
	public void setBedate(String bedate) {
		this.bedate = bedate;
	}
	//获取机构名称
	public String getInstitutionsname() {
		return StringUtils.decode(institutionsname);
	}
	//设置机构名称
	public void setInstitutionsname(String institutionsname) {
		this.institutionsname = institutionsname;
	}
	//获取职务名称
	public String getJobname() {
		return StringUtils.decode(jobname);
	}
	//设置职务名称
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	
	
}
