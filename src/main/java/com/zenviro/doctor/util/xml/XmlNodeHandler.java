/*
 * A callback pair that a parser uses to learn which tags to read and to deliver each tag's text.
 */
package com.zenviro.doctor.util.xml;

/**
 * XmlBinder 解析时的回调：getNodes() 列出要取文本的标签，setParamater() 接收每个标签的文本
 */
public interface XmlNodeHandler
{
	public String[] getNodes();

	public void setParamater(String tag, String text);
}
