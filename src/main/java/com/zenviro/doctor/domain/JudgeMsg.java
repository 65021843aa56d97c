/*
 * Serializable patient thank-you note. Equality and hash use id alone, and thanksshow is the only
 * field that can be changed.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;

/**
 * 患者的评价（感谢信）
 */
public class JudgeMsg implements Serializable {
	private static final long serialVersionUID = 1993L;

	private int id;

	/**
	 * 患者用户名
	 */
	private String username;

	/**
	 * 患者手机号
	 */
	private String cellphone;

	/**
	 * 评价内容
	 */
	private String content;

	/**
	 * 评价时间
	 */
	private String create_time;

	/**
	 * 审核结果 1通过 2未通过，其余为未审核
	 */
	private String thanksshow;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * The review code is text, so compare with "1" or "2" as strings.
	 */
	public String getThanksshow() {
		return thanksshow;
	}

	public void setThanksshow(String thanksshow) {
		this.thanksshow = thanksshow;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test lets a subclass instance with the same id compare equal.
		return o instanceof JudgeMsg && ((JudgeMsg) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
