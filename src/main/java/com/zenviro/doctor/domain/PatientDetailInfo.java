package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * Patient detail record. Only from, city, diagnosisresults, name, pro and realname go through
 * StringUtils.decode on read. Every other getter returns the stored value unchanged, and every
 * setter stores what it receives.
 */
public class PatientDetailInfo implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 458L;
	private String name;
	private String gender;
	private String age;
	private String birthday;
	private String idcard;
	private String cellphone;
	/**
	 * gid, userid, type and relationid read as 0 until set.
	 */
	private int gid;
	private int userid;
	private String groupname;
	private String from;
	private int type;
	private String city;
	private int relationid;
	private String diagnosisresults;
	private String recordnumber;
	private String realname;
	private String pro;
	private String bednumber;
	private String diagnosistime;
	private String avator;
	/**
	 * The vital signs below are plain strings, so no unit, format or numeric range is enforced
	 * here, and null or empty pass through as given.
	 */
	private String personheight; //身高
	private String personweight; //体重
	private String systolicpressure; //收缩压
	private String diastolic; //舒张压
	private String blood_sugar;  //血糖
	//获取身高
	public String getPersonheight() {
		return personheight;
	}
	//设置身高
	public void setPersonheight(String personheight) {
		this.personheight = personheight;
	}
	//获取体重
	public String getPersonweight() {
		return personweight;
	}
	//设置体重
	public void setPersonweight(String personweight) {
		this.personweight = personweight;
	}
	//获取收缩压
	public String getSystolicpressure() {
		return systolicpressure;
	}
	//设置收缩压
	public void setSystolicpressure(String systolicpressure) {
		this.systolicpressure = systolicpressure;
	}
	//获取舒张压
	public String getDiastolic() {
		return diastolic;
	}
	//设置舒张压
	public void setDiastolic(String diastolic) {
		this.diastolic = diastolic;
	}
	//获取血糖
	public String getBlood_sugar() {
		return blood_sugar;
	}
	//设置血糖
	public void setBlood_sugar(String blood_sugar) {
		this.blood_sugar = blood_sugar;
	}
	//获取生日
	public String getBirthday() {
		return birthday;
	}
	//设置生日
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	//获取病人关系id
	public int getRelationid() {
		return relationid;
	}
	//设置病人关系id
	public void setRelationid(int relationid) {
		this.relationid = relationid;
	}
	//获取用户id
	public int getUserid() {
		return userid;
	}
	//设置用户id
	public void setUserid(int userid) {
		this.userid = userid;
	}
	//获取身份证
	public String getIdcard() {
		return idcard;
	}
	//设置身份证
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	//获取分组名称
	public String getGroupname() {
		return groupname;
	}
	//设置分组名称
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	//获取来源
	public String getFrom() {
		// The field keeps the raw value and decoding runs on each read, so getFrom after
		// setFrom need not return the same string.
		return StringUtils.decode(from);
	}
	//设置来源
	public void setFrom(String from) {
		this.from = from;
	}
	//获取类型
	public int getType() {
		return type;
	}
	//设置类型
	public void setType(int type) {
		this.type = type;
	}
	//获取城市
	public String getCity() {
		return StringUtils.decode(city);
	}
	//设置城市
	public void setCity(String city) {
		this.city = city;
	}
	//获取诊断结果
	public String getDiagnosisresults() {
		return StringUtils.decode(diagnosisresults);
	}
	//设置诊断结果
	public void setDiagnosisresults(String diagnosisresults) {
		this.diagnosisresults = diagnosisresults;
	}
	//获取病历号
	public String getRecordnumber() {
		return recordnumber;
	}
	//设置病历号
	public void setRecordnumber(String recordnumber) {
		this.recordnumber = recordnumber;
	}
	//获取电话号码
	public String getCellphone() {
		return cellphone;
	}
	//设置电话号码
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	//获取病人姓名
	public String getName() {
		return StringUtils.decode(name);
	}
	//设置病人姓名
	public void setName(String name) {
		this.name = name;
	}
	//获取年龄
	public String getAge() {
		return age;
	}
	//设置年龄
	public void setAge(String age) {
		this.age = age;
	}
	//获取分组id
	public int getGid() {
		return gid;
	}
	//设置分组id
	public void setGid(int gid) {
		this.gid = gid;
	}
	//获取省份
	public String getPro() {
		return StringUtils.decode(pro);
	}
	//设置省份
	public void setPro(String pro) {
		this.pro = pro;
	}
	//获取性别
	public String getGender() {
		return gender;
	}
	//设置性别
	public void setGender(String gender) {
		this.gender = gender;
	}
	//获取真实姓名
	public String getRealname() {
		return StringUtils.decode(realname);
	}
	//设置真实姓名
	public void setRealname(String realname) {
		this.realname = realname;
	}
	//获取床位号
	public String getBednumber() {
		return bednumber;
	}
	//设置床位号
	public void setBednumber(String bednumber) {
		this.bednumber = bednumber;
	}
	//获取诊断时间
	public String getDiagnosistime() {
		return diagnosistime;
	}
	//设置诊断时间
	public void setDiagnosistime(String diagnosistime) {
		this.diagnosistime = diagnosistime;
	}
	
	//获取病人头像
	public String getAvator() {
		return avator;
	}
	//设置病人头像
	public void setAvator(String avator) {
		this.avator = avator;
	}
	
	
	
}
