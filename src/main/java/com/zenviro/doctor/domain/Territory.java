package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * 会诊地点
 */
public class Territory implements Serializable {
	/**
	 * Changing this makes previously serialized territories fail to deserialize.
	 */
	private static final long serialVersionUID = 11707L;

	/**
	 * ID
	 */
	private int terrtitleid;

	/**
	 * 内容
	 */
	private String terrtitle;

	//获取会诊地点名称
	public String getTerrtitle() {
		// The title is stored raw and decoded on each read.
		return StringUtils.decode(terrtitle);
	}
	//设置会诊地点名称
	public void setTerrtitle(String terrtitle) {
		this.terrtitle = terrtitle;
	}
	//获取会诊地点ID
	public int getTerrtitleid() {
		return terrtitleid;
	}
	//设置会诊地点ID
	public void setTerrtitleid(int terrtitleid) {
		this.terrtitleid = terrtitleid;
	}
	
}
