/*
 * Redirects hard-coded addresses to an overriding base taken from a system property, keeping their
 * path and query.
 */
package com.zenviro.doctor.util;

/**
 * The one place that reads the server setting: the system property "zenviro.server" (a base such as
 * http://127.0.0.1:8765). When it is set, every address written in the code goes to that base with the
 * same path and query; unset, addresses stay as written.
 */
public class ServerAddress {
	public static String resolve(String url) {
		String base = System.getProperty("zenviro.server");
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		// An address without a scheme separator is returned as written, even when a base is set.
		if (start < 0) {
			return url;
		}
		return base.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
	}
}
