/*
 * Serializable account holding a balance and a BankCard reference.
 */
package com.zenviro.doctor.domain;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyAccount implements Serializable
{

	private static final long serialVersionUID = -7914435718113214589L;

	private double balance;

	private BankCard bankcard;

	public double getBalance()
	{
		// Rounds through text: 3.14159 formats as "3.14" and parses back to 3.14; Locale.US fixes
		// the decimal point so Double.valueOf can read the result.
		return Double.valueOf(new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US)).format(balance));
	}

	public void setBalance(double balance)
	{
		this.balance = balance;
	}

	public BankCard getBankcard()
	{
		return bankcard;
	}

	public void setBankcard(BankCard bankcard)
	{
		this.bankcard = bankcard;
	}

}
