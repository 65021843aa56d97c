/*
 * Holds the personal details found for a registered user (name, gender code, birth date, ID card
 * number and age), all kept as strings and exposed through getters only.
 */
package com.zenviro.doctor.domain;

/**
 * 已注册用户信息 (按手机号查到的)
 */
public class RegInfo {

	/**
	 * 真实姓名
	 */
	private String realname;

	/**
	 * 性别 "1"男 "2"女
	 */
	private String gender;

	/**
	 * 出生日期
	 */
	private String birday;

	/**
	 * 身份证号
	 */
	private String idcard;

	/**
	 * 年龄
	 */
	private String age;

	//获取真实姓名
	public String getRealname() {
		return realname;
	}

	//获取性别
	public String getGender() {
		return gender;
	}

	//获取出生日期
	public String getBirday() {
		return birday;
	}

	//获取身份证号
	public String getIdcard() {
		return idcard;
	}

	//获取年龄
	public String getAge() {
		return age;
	}

}
