/*
 * Groups a doctor's profile sections: one WorkingPosition plus lists of WorkBackground,
 * SocialPositions and Territory entries. Each getter returns the reference last passed to its
 * setter, so every section is null until set.
 */
package com.zenviro.doctor.domain;

import java.util.List;

public class DocIntroduce
{
	private WorkingPosition workingPosition;

	private List<WorkBackground> workbackground;

	private List<SocialPositions> socialPositions;

	private List<Territory> territory;

	public WorkingPosition getWorkingPosition()
	{
		return workingPosition;
	}

	public void setWorkingPosition(WorkingPosition workingPosition)
	{
		this.workingPosition = workingPosition;
	}

	/**
	 * The returned list is the stored one itself, so changes made to it show in this object.
	 */
	public List<WorkBackground> getWorkbackground()
	{
		return workbackground;
	}

	public void setWorkbackground(List<WorkBackground> workbackground)
	{
		this.workbackground = workbackground;
	}

	public List<SocialPositions> getSocialPositions()
	{
		return socialPositions;
	}

	public void setSocialPositions(List<SocialPositions> socialPositions)
	{
		this.socialPositions = socialPositions;
	}

	public List<Territory> getTerritory()
	{
		return territory;
	}

	public void setTerritory(List<Territory> territory)
	{
		this.territory = territory;
	}

}
