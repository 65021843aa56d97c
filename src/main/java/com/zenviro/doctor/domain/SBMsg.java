package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.util.List;

public class SBMsg {

	/**
	 * 用户id
	 */
	private String userid;

	/**
	 * 类型：0 − 在线信息；1 − 音频文件；2 − 视频文件
	 */
	private String type;
	
	/**
	 * 是否已加锁 0：未加锁 1：已加锁
	 */
	private int lock;

	/**
	 * 获取用户ID，为空时返回1
	 */
	public int getUserid() {
		// A null userid yields 1, and a non-numeric string throws NumberFormatException.
		return userid!=null?Integer.parseInt(userid):1;
	}
	
	/**
	 * 获取加锁 0：未加锁 1：已加锁
	 */
	public int getLock() {
		// Any stored value other than 1 reads as 0, so 2 gives 0.
		return lock==1?lock:0;
	}
	
	/**
	 * 设置加锁 0：未加锁 1：已加锁
	 */
	public void setLock(int lock) {
		this.lock = lock;
	}

	/**
	 * 设置用户ID
	 * @param userid
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * 获取类型：0 − 在线信息；1 − 音频文件；2 − 视频文件，其他值按1处理
	 */
	public int getType() {
		// Only the exact strings "0", "1" and "2" are parsed, so parseInt never sees other input.
		// null, "3" or " 1" all read as 1.
		return "0".equals(type) || "1".equals(type) || "2".equals(type)?Integer.parseInt(type):1;
	}

	/**
	 * 设置类型：0 − 在线信息；1 − 音频文件；2 − 视频文件
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 医生ID
	 */
	private String docid;

	/**
	 * 医生姓名
	 */
	private String docname;

	/**
	 * 医生头像
	 */
	private String docavator;
	
	/**
	 * ID
	 */
	private int id;
	
	/**
	 * 是否由本地添加的信息。1 − 是；2 − 否
	 */
	private int send;
	
	/**
	 * 发送时间
	 */
	private String olsendtime;
	
	/**
	 * 发送内容
	 */
	private String olmessage;

	/**
	 * 图片列表
	 */
	private List<String> olresource;

	/**
	 * 消息类型 0－在线信息、1－文件
	 */
	private int olmold;
	
	private int msgid;
	
	/**
	 * 获取医生ID
	 */
	public String getDocid() {
		return docid;
	}
	
	/**
	 * 设置医生ID
	 * @param docid
	 */
	public void setDocid(String docid) {
		this.docid = docid;
	}

	/**
	 * 获取医生姓名
	 */
	public String getDocname() {
		return StringUtils.decode(docname);
	}
	
	/**
	 * 设置医生姓名
	 * @param docname
	 */
	public void setDocname(String docname) {
		this.docname = docname;
	}

	/**
	 * 获取医生头像
	 */
	public String getDocavator() {
		return docavator;
	}
	
	/**
	 * 设置医生头像
	 * @param docavator
	 */
	public void setDocavator(String docavator) {
		this.docavator = docavator;
	}
	
	/**
	 * 获取ID
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * 设置ID
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取是否由本地添加的信息。1 − 是；2 − 否
	 */
	public int getSend() {
		return send;
	}

	/**
	 * 设置是否由本地添加的信息。1 − 是；2 − 否
	 * @param send
	 */
	public void setSend(int send) {
		this.send = send;
	}
	
	/**
	 * 获取发送时间
	 */
	public String getOlsendtime() {
		return olsendtime;
	}

	/**
	 * 设置发送时间
	 * @param olsendtime
	 */
	public void setOlsendtime(String olsendtime) {
		this.olsendtime = olsendtime;
	}
	
	/**
	 * 获取发送内容
	 */
	public String getOlmessage() {
		return StringUtils.decode(olmessage);
	}

	/**
	 * 获取未经处理的原始发送内容
	 */
	public String getOlmessageNotDecodeURL() {
		// Returns the stored text without StringUtils.decode, unlike getOlmessage.
		return olmessage;
	}
	
	/**
	 * 设置发送内容
	 * @param olmessage
	 */
	public void setOlmessage(String olmessage) {
		this.olmessage = olmessage;
	}
	
	/**
	 * 获取图片列表
	 */
	public List<String> getOlresource() {
		// This is the stored list itself, so changes made through it affect this message.
		return olresource;
	}
	
	/**
	 * 设置图片列表
	 * @param olresource
	 */
	public void setOlresource(List<String> olresource) {
		this.olresource = olresource;
	}

	/**
	 * 获取消息类型
	 */
	public int getOlmold() {
		return olmold;
	}
	
	/**
	 * 设置消息类型
	 * @param olmold
	 */
	public void setOlmold(int olmold) {
		this.olmold = olmold;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null && o instanceof SBMsg) {
			SBMsg msg = (SBMsg)o;
			// Messages are equal when their ids match, and otherwise when their send times match.
			if (msg.getId() == this.getId()) {
				isEquals = true;
			} else {
				// When the ids differ, two messages with the same (set) send time count as equal.
				if (msg.getOlsendtime() != null && msg.getOlsendtime().equals(this.getOlsendtime())) {
					isEquals = true;
				}
			} 
		}
		return isEquals;
	}
}
