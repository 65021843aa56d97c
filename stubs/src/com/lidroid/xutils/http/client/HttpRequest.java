// Stands in for xUtils' HttpRequest (not served by a registry): only its HttpMethod enum is used, to
// choose the method for HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST exists here; xUtils also lists GET, PUT, DELETE and others.
		 */
		POST
	}
}
