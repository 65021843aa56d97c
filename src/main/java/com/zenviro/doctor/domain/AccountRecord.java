/*
 * Read-only account transaction. Two records are equal when their ids match, whatever their other
 * fields hold.
 */
package com.zenviro.doctor.domain;

/**
 * 账户交易记录
 */
public class AccountRecord {
	private int id;

	/**
	 * 交易名称
	 */
	private String subject;

	/**
	 * 完成时间 yyyy-MM-dd HH:mm:ss
	 */
	private String finish_time;

	/**
	 * 1显示状态标签 0不显示
	 */
	private int status;

	/**
	 * 金额，收入为正，支出为负
	 */
	private String cost;

	public String getSubject() {
		return subject;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * cost is text, so its sign has to be read from the string itself.
	 */
	public String getCost() {
		return cost;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AccountRecord && ((AccountRecord) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
