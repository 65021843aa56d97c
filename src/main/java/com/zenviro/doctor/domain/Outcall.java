/*
 * Serializable outpatient slot: start, end, patient limit and date, all kept as strings. equals
 * and hashCode use all four fields, so the same hours on different dates are different slots.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;

/**
 * 出诊时间 (某日的门诊时段)
 */
public class Outcall implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 开始时间
	 */
	private String begintime;

	/**
	 * 结束时间
	 */
	private String endtime;

	/**
	 * 人数限制
	 */
	private String patientlimitnum;

	/**
	 * 日期
	 */
	private String date;

	//获取开始时间
	public String getBegintime() {
		return begintime;
	}
	//设置开始时间
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	//获取结束时间
	public String getEndtime() {
		return endtime;
	}
	//设置结束时间
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	//获取人数限制
	public String getPatientlimitnum() {
		// The limit is text, so it must be parsed before any numeric comparison.
		return patientlimitnum;
	}
	//设置人数限制
	public void setPatientlimitnum(String patientlimitnum) {
		this.patientlimitnum = patientlimitnum;
	}
	//设置日期
	public void setDate(String date) {
		// date has no getter here and is read only by equals and hashCode.
		this.date = date;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// All fields are mutable. Changing one after the object goes into a HashSet or HashMap
		// changes its hash, and the entry can no longer be found.
		result = prime * result + ((begintime == null) ? 0 : begintime.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((endtime == null) ? 0 : endtime.hashCode());
		result = prime * result + ((patientlimitnum == null) ? 0 : patientlimitnum.hashCode());
		// With all four fields null the result is 31⁴ = 923521, since every step multiplies by 31
		// and adds 0.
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
		Outcall other = (Outcall) obj;
		// Each field is compared null-safely: two nulls match, and null against a value does not.
		if (begintime == null) {
			if (other.begintime != null)
				return false;
		} else if (!begintime.equals(other.begintime))
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (endtime == null) {
			if (other.endtime != null)
				return false;
		} else if (!endtime.equals(other.endtime))
			return false;
		if (patientlimitnum == null) {
			if (other.patientlimitnum != null)
				return false;
		} else if (!patientlimitnum.equals(other.patientlimitnum))
			return false;
		return true;
	}

}
