/*
 * Holds one backup consultation place as an id and a content text. Equality and hashing use the id
 * alone, so two entries with the same id but different content count as equal.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * 会诊备用地点
 */
public class ReservesAddress implements Serializable {
	private static final long serialVersionUID = 7745L;
	/**
	 * ID
	 */
	private int id;

	/**
	 * 内容
	 */
	private String content;
	//获取ID
	public int getId() {
		return id;
	}
	//设置ID
	public void setId(int id) {
		this.id = id;
	}
	//获取内容
	public String getContent() {
		// Content is stored raw and decoded on every read.
		return StringUtils.decode(content);
	}
	//设置内容
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 7 the hash is 31 * 1 + 7 = 38, which matches equals comparing ids only.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReservesAddress other = (ReservesAddress) obj;
		if (id != other.id)
			return false;
		return true;
	}

	

}
