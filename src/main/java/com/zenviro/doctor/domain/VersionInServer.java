/*
 * Collects the server's version record while XML is parsed. getNodes names the three tags to read,
 * and the parser hands each tag's text to setParamater, which stores it in the matching field.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.xml.XmlNodeHandler;

/**
 * 服务器上的版本信息（doctor.xml）：版本号、更新说明、安装包地址
 */
public class VersionInServer implements XmlNodeHandler
{
	private String versionCode;

	private String desc;

	private String url;

	@Override
	public String[] getNodes()
	{
		return new String[] { "versionCode", "desc", "url" };
	}

	@Override
	public void setParamater(String tag, String text)
	{
		// Tags other than these three are ignored. A repeated tag overwrites the earlier text, and
		// a tag never seen leaves its field null.
		if ("versionCode".equals(tag))
		{
			versionCode = text;
		}
		else if ("desc".equals(tag))
		{
			desc = text;
		}
		else if ("url".equals(tag))
		{
			url = text;
		}
	}

	public String getVersionCode()
	{
		return versionCode;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getUrl()
	{
		return url;
	}
}
