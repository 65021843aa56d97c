/*
 * Describes one paid appointment order: its state code, visit date and weekday, time, place, fee,
 * patient name, phone and condition text. Date, time and fee are kept as strings in the formats
 * noted on the fields. Equality and hashing use only the id.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;

/**
 * 预约管理 (患者已付费的预约单)
 */
public class ReserveMg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ID
	 */
	private int id;

	/**
	 * 状态 0待就诊 1申请取消中 2已退款 3已完成 4已过期
	 */
	private int state;

	/**
	 * 就诊日期 yyyy-MM-dd
	 */
	private String date;

	/**
	 * 星期
	 */
	private String week;

	/**
	 * 就诊时间 HH:mm
	 */
	private String time;

	/**
	 * 就诊地点
	 */
	private String address;

	/**
	 * 预约费用
	 */
	private String cost;

	/**
	 * 患者姓名
	 */
	private String name;

	/**
	 * 联系电话
	 */
	private String tel;

	/**
	 * 病情信息
	 */
	private String desc;

	//获取ID
	public int getId() {
		return id;
	}
	//获取状态
	public int getState() {
		return state;
	}
	//获取就诊日期
	public String getDate() {
		return date;
	}
	//获取星期
	public String getWeek() {
		return week;
	}
	//获取就诊时间
	public String getTime() {
		return time;
	}
	//获取就诊地点
	public String getAddress() {
		return address;
	}
	//获取预约费用
	public String getCost() {
		return cost;
	}
	//获取患者姓名
	public String getName() {
		return name;
	}
	//获取联系电话
	public String getTel() {
		return tel;
	}
	//获取病情信息
	public String getDesc() {
		return desc;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same id-only scheme as equals: id 12 hashes to 31 + 12 = 43, so equal
		// ids always give equal hashes.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This requires the exact same class, not just a ReserveMg subtype.
		if (getClass() != obj.getClass())
			return false;
		ReserveMg other = (ReserveMg) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
