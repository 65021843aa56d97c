/*
 * Describes one bookable slot: its id, time, place, head count and fee. getAddress runs the stored
 * place through StringUtils.decode on every read, so a null address reads as an empty string and
 * text that is not valid URL encoding comes back unchanged.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * 出诊时间段 (可预约的半小时时段)
 */
public class ReserveTimeSlot implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 时间段ID
	 */
	private int asksetid;

	/**
	 * 时间 HH:mm
	 */
	private String time;

	/**
	 * 就诊地点
	 */
	private String address;

	/**
	 * 人数
	 */
	private int total;

	/**
	 * 费用
	 */
	private int cost;

	//获取时间段ID
	public int getAsksetid() {
		return asksetid;
	}
	//获取时间
	public String getTime() {
		return time;
	}
	//获取就诊地点
	public String getAddress() {
		// The address is sent encoded and read back as stored.
		return StringUtils.decode(address);
	}
	//获取人数
	public int getTotal() {
		return total;
	}
	//获取费用
	public int getCost() {
		return cost;
	}

}
