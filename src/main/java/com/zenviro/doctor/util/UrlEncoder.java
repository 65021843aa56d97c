package com.zenviro.doctor.util;

import android.text.TextUtils;

public class UrlEncoder {
	/**
	 * 按UTF-8编码字符串，空串返回""
	 */
	public static String encodeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		} else {
			return a.a.a.a_2.a(url, "UTF-8");
		}
	}
}
