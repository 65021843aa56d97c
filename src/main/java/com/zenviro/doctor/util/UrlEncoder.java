/*
 * URL-encodes a string in UTF-8 form encoding. Null or empty input gives "", and the input comes
 * back unchanged if UTF-8 is unsupported.
 */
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
			try {
				// Example: "a b&c" becomes "a+b%26c", since spaces turn into plus signs in this
				// encoding.
				return java.net.URLEncoder.encode(url, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				return url;
			}
		}
	}
}
