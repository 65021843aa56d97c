/*
 * Serializable chat-list entry for one conversation partner with id, names, avatar, latest message
 * and time, a new-message count and two 0/1 flags. Equality depends on the id alone, and
 * getNewMessage turns any stored message that is not a String into the fixed text "图片".
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

public class ChatMessage implements Serializable
{

	private static final long serialVersionUID = -23591015117482353L;

	private int id;

	private String realname;

	/**
	 * 最新聊天时间
	 */

	private String newTime;

	/**
	 * 聊天中的昵称
	 */

	private String nickname;

	/**
	 * 新消息
	 */
	private Object newMessage;

	/**
	 * 新消息数
	 */
	private int newMsgCount;

	/**
	 * 是否离线消息 0否1是
	 */
	private int olmold;

	/**
	 * 用户头像
	 */
	private String avator;

	/**
	 * 是否在列表显示0否1是
	 */
	private int chattshow;

	public String getRealname()
	{
		return StringUtils.nullToEmpty(realname);
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getNewTime()
	{
		return newTime;
	}

	public void setNewTime(String newTime)
	{
		this.newTime = newTime;
	}

	public String getNickname()
	{
		return StringUtils.nullToEmpty(nickname);
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	/**
	 * Because null also fails the instanceof test, a message never set or set to null reads as
	 * "图片", not as an empty string; a stored string such as "hi" comes back as "hi".
	 */
	public String getNewMessage()
	{
		return newMessage instanceof String ? StringUtils.nullToEmpty((String) newMessage) : "图片";
	}

	public void setNewMessage(String newMessage)
	{
		this.newMessage = newMessage;
	}

	public int getNewMsgCount()
	{
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount)
	{
		this.newMsgCount = newMsgCount;
	}

	public int getOlmold()
	{
		return olmold;
	}

	public void setOlmold(int olmold)
	{
		this.olmold = olmold;
	}

	public String getAvator()
	{
		return avator;
	}

	public void setAvator(String avator)
	{
		this.avator = avator;
	}

	public int getChattshow()
	{
		return chattshow;
	}

	public void setChattshow(int chattshow)
	{
		this.chattshow = chattshow;
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares ids only, so two entries with the same id but different counts or times still
		// match.
		return o != null && o instanceof ChatMessage && ((ChatMessage) o).getId() == getId();
	}
}
