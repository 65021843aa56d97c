/*
 * Feeds an XML stream to a handler: parse walks pull-parser events, remembers the name of the most
 * recent open tag, and passes each text event under a tag listed in handler.getNodes() to
 * handler.setParamater as name and text. One static parser, built once at class load, serves every
 * call, so calls must not overlap.
 */
package com.zenviro.doctor.util.xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlBinder
{
	private static String encoding = "utf-8";

	public static XmlPullParser parser;
	static
	{
		try
		{
			parser = XmlPullParserFactory.newInstance().newPullParser();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passes the text of every element whose tag is listed in handler.getNodes() to the handler.
	 */
	public static <T extends XmlNodeHandler> void parse(InputStream is, T handler) throws Exception
	{
		parser.setInput(is, encoding);
		int eventType = parser.getEventType();
		
		String propertyName = null;
		
		String[] nodes=handler.getNodes();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.COMMENT:
				case XmlPullParser.IGNORABLE_WHITESPACE:
				case XmlPullParser.PROCESSING_INSTRUCTION:
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.END_TAG:
					// Cleared on close, so text that follows a child's end tag, such as the y in
					// <a><b>x</b>y</a>, is not reported.
					propertyName = null;
					break;

				case XmlPullParser.START_TAG:
					propertyName = parser.getName();
					break;

				case XmlPullParser.TEXT:
					for (int i = 0; i < nodes.length; i++)
					{
						if(nodes[i].equals(propertyName))
						{
							handler.setParamater(propertyName, parser.getText());
						}
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
	}
}
