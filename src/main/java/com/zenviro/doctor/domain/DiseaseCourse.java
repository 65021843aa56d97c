/*
 * Serializable record of one disease-course entry: times, description, a status int and its record
 * images, identified by id for hashing and equality.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiseaseCourse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String createtime, medicaltime, medicaldesc;

	/**
	 * 疾病历程id
	 */
	private int id;

	/**
	 * 疾病状态
	 */
	private int medicatype;

	/**
	 * 列表
	 */
	private List<MedicalRecordImage> img = new ArrayList<MedicalRecordImage>();

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public String getMedicaltime()
	{
		return medicaltime;
	}

	public void setMedicaltime(String medicaltime)
	{
		this.medicaltime = medicaltime;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getMedicaldesc()
	{
		return medicaldesc;
	}

	public void setMedicaldesc(String medicaldesc)
	{
		this.medicaldesc = medicaldesc;
	}

	public int getMedicatype()
	{
		return medicatype;
	}

	public void setMedicatype(int medicatype)
	{
		this.medicatype = medicatype;
	}

	/**
	 * Starts as an empty ArrayList, so items can be added without a null check unless setImg was
	 * given null.
	 */
	public List<MedicalRecordImage> getImg()
	{
		return img;
	}

	public void setImg(List<MedicalRecordImage> img)
	{
		this.img = img;
	}

	/**
	 * Built from id only so it agrees with equals; id 7 gives 38, and distinct ids always give
	 * distinct values.
	 */
	@Override
	public int hashCode()
	{
		return id + 31;
	}

	/**
	 * The getClass comparison means an instance of a subclass never equals a plain DiseaseCourse,
	 * even with the same id.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiseaseCourse other = (DiseaseCourse) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
