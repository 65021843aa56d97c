/*
 * Patient subclass adding a diagnosis result and a time string, both stored and returned
 * unchanged; all other state and behavior come from Patient.
 */
package com.zenviro.doctor.domain;

/**
 * 待看患者
 * 
 */
public class NewPatient extends Patient
{

	private static final long serialVersionUID = 1L;

	private String diagnosis_results;

	private String time;

	public String getDiagnosis_results()
	{
		return diagnosis_results;
	}

	public void setDiagnosis_results(String diagnosis_results)
	{
		this.diagnosis_results = diagnosis_results;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

}
