/*
 * One day of new patients. time is a String holding milliseconds and must be parsed to a long
 * before it can be used as a date.
 */
package com.zenviro.doctor.domain;

import java.util.List;

/**
 * 新增患者 (按日期分组)
 */
public class NewAddedPatient {

	/**
	 * 日期 (毫秒数)
	 */
	private String time;

	/**
	 * 当天新增的患者
	 */
	private List<NewPatient> data;

	//获取日期
	public String getTime() {
		return time;
	}

	//获取患者列表
	public List<NewPatient> getData() {
		return data;
	}

}
