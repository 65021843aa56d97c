/*
 * Carries one patient appointment request: who asked, the requested date and time, the condition
 * and diagnosis, attached images, the confirm state and the two reply texts. Fields are read
 * through getters only. Identity rests on the numeric id alone, so two requests with the same id
 * count as equal whatever their other fields hold.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 预约申请 (患者的预约请求)
 */
public class Reserve implements Serializable {
	/**
	 * The fixed value keeps earlier serialized requests readable after compatible changes to the
	 * class. Serializing also needs the img list and its elements to be serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ID
	 */
	private int id;

	/**
	 * 患者用户ID
	 */
	private String userid;

	/**
	 * 头像
	 */
	private String avator;

	/**
	 * 真实姓名
	 */
	private String realname;

	/**
	 * 性别 1男 2女
	 */
	private int gender;

	/**
	 * 年龄
	 */
	private int age;

	/**
	 * 预约日期
	 */
	private String scheduledata;

	/**
	 * 预约时间
	 */
	private String requesttime;

	/**
	 * 病情描述
	 */
	private String medicaldesc;

	/**
	 * 诊断结果
	 */
	private String diagnosisresult;

	/**
	 * 预约类型 1门诊 其它电话
	 */
	private int type;

	/**
	 * 确认状态 0未确认 1同意 2拒绝
	 */
	private int confirm;

	/**
	 * 图片
	 */
	private List<Image> img;

	/**
	 * 同意时发给患者的短信
	 */
	private String agreecontext;

	/**
	 * 拒绝时发给患者的短信
	 */
	private String disagreecontext;

	//获取ID
	public int getId() {
		return id;
	}
	//获取患者用户ID
	public String getUserid() {
		return userid;
	}
	//获取头像
	public String getAvator() {
		return avator;
	}
	//获取真实姓名
	public String getRealname() {
		return realname;
	}
	//获取性别
	public int getGender() {
		return gender;
	}
	//获取年龄
	public int getAge() {
		return age;
	}
	//获取预约日期
	public String getScheduledata() {
		return scheduledata;
	}
	//获取预约时间
	public String getRequesttime() {
		return requesttime;
	}
	//获取病情描述
	public String getMedicaldesc() {
		return medicaldesc;
	}
	//获取诊断结果
	public String getDiagnosisresult() {
		return diagnosisresult;
	}
	//获取预约类型
	public int getType() {
		return type;
	}
	//获取确认状态
	public int getConfirm() {
		return confirm;
	}
	//获取图片
	public List<Image> getImg() {
		return img;
	}
	//获取同意短信
	public String getAgreecontext() {
		return agreecontext;
	}
	//获取拒绝短信
	public String getDisagreecontext() {
		return disagreecontext;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from id alone, matching equals: id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This compares exact classes, so an instance of a subclass never equals a Reserve, even
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		Reserve other = (Reserve) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
