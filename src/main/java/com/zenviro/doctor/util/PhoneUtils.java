/*
 * Validates phone, ID card and user name text against whole-string regular expressions; null
 * always fails.
 */
package com.zenviro.doctor.util;

import java.util.regex.Pattern;

/**
 * 手机号、身份证号、用户名的格式校验
 */
public class PhoneUtils {

	/**
	 * 手机号码：1 开头的 11 位数字
	 */
	public static boolean isPhoneNumber(String text) {
		// The second digit must be 3 to 9, so 12000000000 fails while 13000000000 passes.
		return text != null && Pattern.matches("^1[3-9]\\d{9}$", text);
	}

	/**
	 * 身份证号：15 位数字，或 17 位数字加一位数字或 X
	 */
	public static boolean isIdCard(String text) {
		return text != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", text);
	}

	/**
	 * 用户名：字母、数字或下划线，共 4 到 16 位
	 */
	public static boolean isValidUserName(String text) {
		return text != null && Pattern.matches("^[a-zA-Z0-9_]{4,16}$", text);
	}
}
