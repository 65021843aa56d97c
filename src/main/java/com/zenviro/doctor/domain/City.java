/*
 * Holds provinces, each with its cities, and finds positions by name: both lookups scan in order
 * and return the first index whose name equals the argument, or -1 when none does.
 */
package com.zenviro.doctor.domain;

import java.util.List;

public class City
{
	public List<ProvinceItem> citylist;

	public int getProvincePositionByName(String pName)
	{
		for (int i = 0; i < citylist.size(); i++)
		{
			if(citylist.get(i).p.equals(pName))
				return i;
		}
		return -1;
	}

	public class ProvinceItem
	{
		/**
		 * 省份名称
		 */
		public String p;
		public List<CityItem> c;

		public int getCityPositionByName(String cName)
		{
			for (int i = 0; i < c.size(); i++)
			{
				if(c.get(i).n.equals(cName))
					return i;
			}
			return -1;
		}
	}

	public class CityItem
	{
		/**
		 * 城市名称
		 */
		public String n;
	}
}
