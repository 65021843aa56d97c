/*
 * Serializable holder for a bank card's bank, branch, card number and cardholder; setters store
 * values as given, and three of the four getters pass their field through StringUtils.nullToEmpty
 * before returning it.
 */
package com.zenviro.doctor.domain;

import com.zenviro.doctor.util.StringUtils;

import java.io.Serializable;

/**
 * 银行卡信息会包装到 MyAccount 类中
 * 
 */
public class BankCard implements Serializable
{

	private static final long serialVersionUID = -1032974487365664586L;

	/**
	 * 银行
	 */
	private String bank;

	/**
	 * 支行
	 */
	private String branches;

	/**
	 * 卡号
	 */
	private String cardid;

	/**
	 * 持卡人
	 */
	private String cardpeople;

	public String getBank()
	{
		return StringUtils.nullToEmpty(bank);
	}

	public void setBank(String bank)
	{
		this.bank = bank;
	}

	public String getBranches()
	{
		return StringUtils.nullToEmpty(branches);
	}

	public void setBranches(String branches)
	{
		this.branches = branches;
	}

	/**
	 * Unlike the other getters this returns the field untouched, so a card number that was never
	 * set comes back as null.
	 */
	public String getCardid()
	{
		return cardid;
	}

	public void setCardid(String cardid)
	{
		this.cardid = cardid;
	}

	public String getCardpeople()
	{
		return StringUtils.nullToEmpty(cardpeople);
	}

	public void setCardpeople(String cardpeople)
	{
		this.cardpeople = cardpeople;
	}

}
